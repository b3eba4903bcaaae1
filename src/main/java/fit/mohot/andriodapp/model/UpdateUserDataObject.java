package fit.mohot.andriodapp.model;

/**
 * Request body that sets one user field: key is the field name, value its new value.
 */
public class UpdateUserDataObject {
    public String ownerId;
    public String key;
    public String value;
}
