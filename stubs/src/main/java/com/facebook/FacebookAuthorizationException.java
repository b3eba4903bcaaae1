// Stand-in for the Facebook SDK's FacebookAuthorizationException (com.facebook), tested for by
// LoginActivity and RegisterActivity; not the real library. The stand-in LoginManager reports a
// sign-in it cannot authorize (an unreadable facebook.account setting) with it.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
