// Stand-in for the Facebook SDK's LoginResult (com.facebook.login), given to the sign-in callbacks of
// LoginActivity and RegisterActivity (getAccessToken); not the real library.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
