package fit.mohot.andriodapp.model;

/**
 * A server reply: {"response": {...}}.
 */
public class ResponseHead {
    public ResponseData response;
}
