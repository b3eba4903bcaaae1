package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * Request body that adds a new action group to a work sheet.
 */
public class ActionGroupCreateActions {
    public String workSheetId;
    public String ownerId;
    public String createBy;
    public String nornetroActionId;
    public List<ActionData> actionDataTG;
    public List<ActionData> actionDataFN;
    public String tagName;
    public int tagColor;
}
