package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * An edited comment: its text and the action groups attached to it.
 */
public class UpdateCommentData implements Serializable {
    public String commentId;
    public String commentText;
    public List<ActionGroup> moreAG;
    public List<ActionGroup> actionGroupList;
}
