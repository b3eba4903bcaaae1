package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * Reply of the Facebook Graph friends request.
 */
public class FaceBookFriendsData {
    public List<FBUser> data;

    public static class FBUser {
        public String id;
    }
}
