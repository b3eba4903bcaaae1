// Part of the stand-in for the Facebook SDK (com.facebook); not the real library. There is no Facebook
// here: the account that "signs in" and that Graph requests answer about is the one the Java system
// property facebook.account describes, read at each use, as a JSON object:
//   {"id":"1001","name":"Amy Chen","email":"amy@example.com","gender":"female","birthday":"05/20/1990",
//    "picture":"http://127.0.0.1:18080/fb/1001.jpg","friends":[{"id":"1002","name":"Bob Lin"}]}
// Only "id" is required; a field that is missing is left out of Graph answers, as Facebook leaves out
// what a user does not share. Without the property nobody is signed in to Facebook on this device.
package com.facebook.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInAccount {
    public static final String PROPERTY = "facebook.account";

    private StandInAccount() {
    }

    /** The configured account, or null when the property is not set. */
    public static JSONObject read() throws JSONException {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        JSONObject account = new JSONObject(value);
        if (account.optString("id").isEmpty()) {
            throw new JSONException(PROPERTY + " has no \"id\"");
        }
        return account;
    }
}
