// Stand-in for the Facebook SDK's GraphResponse (com.facebook), read by the Graph callbacks of
// LoadingActivity, LoginActivity, RegisterActivity, AddFBFriendFragment and FindFBFriendActivity
// (getError, getJSONObject, getRawResponse); not the real library. The answer the stand-in GraphRequest
// made: a JSON body or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
        if (jsonObject != null) {
            rawResponse = jsonObject.toString();
        } else {
            rawResponse = "{\"error\":{\"message\":" + JSONObject.quote(error.getErrorMessage())
                    + ",\"type\":" + JSONObject.quote(error.getErrorType())
                    + ",\"code\":" + error.getErrorCode() + "}}";
        }
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
