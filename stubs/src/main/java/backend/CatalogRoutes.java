/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * The action catalogue: the action menu (system key-values), action search, one action's data,
 * favourite actions, and QR codes.
 */
final class CatalogRoutes {
    /**
     * A template's QR code: this prefix and the template's id (42 characters in all, as the app's
     * scanner expects).
     */
    static final String TEMPLATE_CODE = "NORNETRO-T";

    private CatalogRoutes() {
    }

    static void register(Router r, Store store) {
        r.open("GET", "/systemkv", req -> {
            JsonObject o = J.obj();
            o.add("actionMenu", store.catalog.actionMenu());
            return o;
        });

        r.add("POST", "/actions/search", req -> {
            JsonObject o = J.obj();
            o.add("actions", J.array(store.catalog.search(req.s("keyword"))));
            return o;
        });

        r.add("POST", "/actions/detail", req -> {
            JsonObject action = store.catalog.action(req.need("nornetroActionId"));
            if (action == null) {
                throw new ApiError(404, "no such action");
            }
            JsonObject o = J.obj();
            o.add("action", action);
            J.put(o, "userId", req.user.id);
            return o;
        });

        r.add("POST", "/actions/favorites/add", req -> {
            String owner = req.need("ownerId");
            store.favouriteActions.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(req.need("nornetroActionId"));
            return J.obj();
        });

        r.add("POST", "/actions/favorites/remove", req -> {
            String owner = req.need("ownerId");
            store.favouriteActions.computeIfAbsent(owner, k -> new LinkedHashSet<>()).remove(req.need("nornetroActionId"));
            return J.obj();
        });

        // A code of the data file names actions (type nornetroId); a template's code names that
        // template (type templateId).
        r.add("POST", "/qrcodes/query", req -> {
            String code = req.need("qrcode").trim().toUpperCase(Locale.ROOT);
            JsonObject o = J.obj();
            List<String> ids = store.catalog.qrcodes.get(code);
            if (ids != null) {
                JsonArray actions = new JsonArray();
                for (String id : ids) {
                    JsonObject a = store.catalog.action(id);
                    if (a != null) {
                        actions.add(a);
                    }
                }
                o.addProperty("type", "nornetroId");
                o.add("actions", actions);
                return o;
            }
            if (code.startsWith(TEMPLATE_CODE)) {
                JsonObject ws = store.ws(code.substring(TEMPLATE_CODE.length()).toLowerCase(Locale.ROOT));
                if (ws != null && Store.isTemplate(ws)) {
                    JsonArray list = new JsonArray();
                    list.add(store.wsJson(ws));
                    o.addProperty("type", "templateId");
                    o.add("workSheets", list);
                    return o;
                }
            }
            throw new ApiError(404, "unknown code");
        });
    }
}
