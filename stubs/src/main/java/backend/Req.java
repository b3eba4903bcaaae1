/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the route handlers see it: path parameters, query, JSON body, and the account of
 * the access token (set for every route that needs one).
 */
final class Req {
    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, String> params = new HashMap<>();
    /** The parsed body: a JSON object or array, or null. */
    final JsonElement json;
    final byte[] raw;
    final String contentType;
    /** "http://host:port" as the client addressed this server. */
    final String baseUrl;
    Store.Account user;

    Req(String method, String path, Map<String, String> query, JsonElement json, byte[] raw, String contentType, String baseUrl) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.json = json;
        this.raw = raw;
        this.contentType = contentType;
        this.baseUrl = baseUrl;
    }

    JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    String p(String name) {
        return params.get(name);
    }

    String q(String name) {
        return query.get(name);
    }

    int qInt(String name, int fallback) {
        String v = query.get(name);
        if (J.blank(v)) {
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " is not a number");
        }
    }

    String s(String name) {
        return J.str(body(), name);
    }

    int i(String name) {
        return J.integer(body(), name);
    }

    double d(String name) {
        return J.dbl(body(), name);
    }

    JsonArray a(String name) {
        return J.arr(body(), name);
    }

    JsonObject o(String name) {
        return J.child(body(), name);
    }

    List<String> list(String name) {
        return J.strings(body(), name);
    }

    /** A body member that must be present. */
    String need(String name) {
        String v = s(name);
        if (J.blank(v)) {
            throw new ApiError(400, name + " missing");
        }
        return v;
    }
}
