package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * Request body of a new comment on a work sheet.
 */
public class AddNewCommentData {
    public String ownerId;
    public String toUserId;
    public String workSheetId;
    public String commentText;
    public List<ActionGroup> moreAG;
}
