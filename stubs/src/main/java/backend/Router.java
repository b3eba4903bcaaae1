/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Method and path to handler. Path patterns are split at "/"; a part in braces ("{id}") takes any
 * one part of the path. When several routes fit, the one with fewer such parts wins, so
 * "/worksheets/day" goes before "/worksheets/{id}".
 */
final class Router {
    interface Handler {
        JsonObject handle(Req req);
    }

    static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        /** Served without an access token. */
        final boolean open;
        final int wildcards;

        Route(String method, String pattern, Handler handler, boolean open) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
            this.open = open;
            int n = 0;
            for (String p : parts) {
                if (p.startsWith("{")) {
                    n++;
                }
            }
            this.wildcards = n;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, false));
    }

    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, true));
    }

    /**
     * The best route for the request, its path parameters put into params; null if none fits.
     */
    Route find(String method, String path, Map<String, String> params) {
        String[] parts = split(path);
        Route best = null;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < parts.length && fits; i++) {
                fits = r.parts[i].startsWith("{") || r.parts[i].equals(parts[i]);
            }
            if (fits && (best == null || r.wildcards < best.wildcards)) {
                best = r;
            }
        }
        if (best != null) {
            for (int i = 0; i < parts.length; i++) {
                if (best.parts[i].startsWith("{")) {
                    params.put(best.parts[i].substring(1, best.parts[i].length() - 1), decode(parts[i]));
                }
            }
        }
        return best;
    }

    private static String decode(String part) {
        try {
            return URLDecoder.decode(part, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return part;
        }
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                out.add(p);
            }
        }
        return out.toArray(new String[0]);
    }
}
