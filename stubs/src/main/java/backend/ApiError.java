/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

/**
 * A refused request. The app's senders read an error from a 200 reply whose response.err is set,
 * so that is the default; routes whose callers can only tell success from a failed request (PUT,
 * the password reset) pass another HTTP status.
 */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;
    final int status;

    ApiError(int code, String message) {
        this(code, message, 200);
    }

    ApiError(int code, String message, int status) {
        super(message);
        this.code = code;
        this.status = status;
    }
}
