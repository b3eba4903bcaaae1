package fit.mohot.andriodapp.util;

/**
 * Result of a server request. The argument is whatever the sender hands over: the parsed
 * response, the server's error object, a raw string, or null on a network failure.
 */
public interface DownloadDataCallback {
    void serverRequest_Callback(Object object);
}
