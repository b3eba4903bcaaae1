package fit.mohot.andriodapp.model;

/**
 * The err object of a server reply.
 */
public class ErrorObject {
    public int code;
    public String message;
}
