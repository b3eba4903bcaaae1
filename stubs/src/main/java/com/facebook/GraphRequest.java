// Stand-in for the Facebook SDK's GraphRequest (com.facebook), used by LoadingActivity, LoginActivity
// and RegisterActivity (newMeRequest, "/{id}/picture") and by AddFBFriendFragment and
// FindFBFriendActivity ("/{id}/friends"); not the real library.
// There is no Facebook here: a GET is answered from the account of the facebook.account setting (see
// internal.StandInAccount) for the user of the request's token:
//   me (or /{id})           -> the "fields" parameter's fields the account has (id, name, email, gender,
//                              birthday, picture as {"data":{"url":...}}); default fields id,name
//   /{id}/picture           -> {"data":{"url":<picture>,"width":..,"height":..,"is_silhouette":false}}
//                              (width / height from the parameters); an account without picture: error
//   /{id}/friends           -> {"data":[{"id":..,"name":..},...],"summary":{"total_count":n}}
// No token, a token of another user than the account, another path or a non-GET: a Graph error.
// executeAsync works the answer out at once and calls the callback on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.StandInAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a request entirely on the device. executeAsync calls answer(), which checks the HTTP
 * method first, then the token, then that facebook.account can be read and that its id equals the
 * token's user id, and only then the path. The path loses leading slashes and is split on '/', so
 * with account id 1001 both "me" and "//1001" reach userFields. A JSONException while building an
 * answer comes back as a Graph error with code 1.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    /**
     * Unlike the SDK's executeAsync, which runs the request on a background thread and returns a
     * GraphRequestAsyncTask, this one returns nothing and builds the answer on the calling thread.
     * Only the callback is deferred by posting it to the main looper, so on the main thread it
     * runs after the current code finishes.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private static GraphResponse error(int code, String type, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }

    private GraphResponse answer() {
        if (httpMethod != HttpMethod.GET) {
            return error(100, "GraphMethodException", "Unsupported " + httpMethod.name().toLowerCase() + " request.");
        }
        if (accessToken == null) {
            return error(104, "OAuthException", "An access token is required to request this resource.");
        }
        JSONObject account;
        try {
            account = StandInAccount.read();
        } catch (JSONException e) {
            return error(190, "OAuthException", "Error validating access token: " + e.getMessage());
        }
        if (account == null || !account.optString("id").equals(accessToken.getUserId())) {
            return error(190, "OAuthException", "Error validating access token: the session is invalid.");
        }
        String id = account.optString("id");
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] parts = path.split("/");
        boolean self = parts[0].equals("me") || parts[0].equals(id);
        try {
            if (self && parts.length == 1) {
                return new GraphResponse(userFields(account), null);
            }
            if (self && parts.length == 2 && parts[1].equals("picture")) {
                return picture(account);
            }
            if (self && parts.length == 2 && parts[1].equals("friends")) {
                return friends(account);
            }
        } catch (JSONException e) {
            return error(1, "GraphMethodException", e.getMessage());
        }
        return error(100, "GraphMethodException", "Unsupported get request: " + graphPath);
    }

    private JSONObject userFields(JSONObject account) throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("picture")) {
                if (account.has("picture")) {
                    result.put("picture", pictureData(account.getString("picture"), 50, 50));
                }
            } else if (!field.equals("friends") && account.has(field)) {
                result.put(field, account.get(field));
            }
        }
        result.put("id", account.getString("id"));
        return result;
    }

    private GraphResponse picture(JSONObject account) throws JSONException {
        if (!account.has("picture")) {
            return error(100, "GraphMethodException", "This user has no profile picture here.");
        }
        int width = intParameter("width", 50);
        int height = intParameter("height", width);
        return new GraphResponse(pictureData(account.getString("picture"), width, height), null);
    }

    private static JSONObject pictureData(String url, int width, int height) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("height", height);
        data.put("is_silhouette", false);
        data.put("url", url);
        data.put("width", width);
        return new JSONObject().put("data", data);
    }

    private GraphResponse friends(JSONObject account) throws JSONException {
        JSONArray configured = account.optJSONArray("friends");
        JSONArray data = new JSONArray();
        if (configured != null) {
            for (int i = 0; i < configured.length(); i++) {
                JSONObject friend = configured.getJSONObject(i);
                JSONObject entry = new JSONObject();
                entry.put("name", friend.optString("name"));
                entry.put("id", friend.getString("id"));
                data.put(entry);
            }
        }
        JSONObject result = new JSONObject();
        result.put("data", data);
        result.put("summary", new JSONObject().put("total_count", data.length()));
        return new GraphResponse(result, null);
    }

    private int intParameter(String name, int fallback) {
        String value = parameters.getString(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
