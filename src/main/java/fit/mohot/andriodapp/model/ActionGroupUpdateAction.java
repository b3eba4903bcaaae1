package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * Request body that updates the sets of one action group.
 */
public class ActionGroupUpdateAction {
    public String ownerId;
    public String createBy;
    public String actionGroupId;
    public int aTag;
    public int agState;
    public List<ActionData> actionDataTG;
    public List<ActionData> actionDataFN;
}
