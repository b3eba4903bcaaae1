package fit.mohot.andriodapp.model;

/**
 * A coach or a student in the pickers; isCheck marks it selected.
 */
public class Coach {
    public String id;
    public String userName;
    public String imageUrl;
    public boolean isCheck;
}
