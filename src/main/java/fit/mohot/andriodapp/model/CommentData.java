package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * A comment on a work sheet. mediaObj is a link shown with the comment, when there is one.
 */
public class CommentData {
    public String id;
    public String workSheetId;
    public String ownerId;
    public String userName;
    public String userImageUrl;
    public String comment;
    public long createDTUTC;
    public MediaObj mediaObj;
    public List<ActionGroup> moreAG;

    public static class MediaObj {
        public String url;
        public String title;
        public String imageUrl;
    }
}
