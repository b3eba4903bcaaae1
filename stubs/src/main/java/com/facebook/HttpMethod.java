// Stand-in for the Facebook SDK's HttpMethod (com.facebook), used with GraphRequest by LoadingActivity,
// LoginActivity, RegisterActivity, AddFBFriendFragment and FindFBFriendActivity; not the real library.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
