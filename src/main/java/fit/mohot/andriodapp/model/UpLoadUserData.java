package fit.mohot.andriodapp.model;

/**
 * Request body of the first-login profile.
 */
public class UpLoadUserData {
    public String gender;
    public int height;
    public int weight;
    public int userType;
    public String imageUrl;
    public String system;
}
