package fit.mohot.andriodapp.IntentObject;

import java.io.Serializable;
import java.util.List;

import fit.mohot.andriodapp.model.ActionGroup;

/**
 * What the comment screen needs about the work sheet being commented on.
 */
public class SendToCommendActivityData implements Serializable {
    public String workSheetId;
    public String ownerId;
    public String createBy;
    public String date;
    public List<ActionGroup> actionGroupList;
    public List<ActionGroup> moreAG;
    public ActionGroup selectActionGroup;
}
