// Stand-in for the Facebook SDK's FacebookException (com.facebook), given to the sign-in callbacks of
// LoginActivity and RegisterActivity; not the real library.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
