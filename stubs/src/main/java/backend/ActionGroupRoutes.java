/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Action groups (one action of a work sheet with its sets): create, update, remove, tag, and the
 * user's action history built from them.
 */
final class ActionGroupRoutes {
    private ActionGroupRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/actiongroups", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            String by = J.blank(req.s("createBy")) ? req.user.id : req.s("createBy");
            JsonObject g = store.newGroup(ws, req.need("nornetroActionId"), by, req.a("actionDataFN"), req.a("actionDataTG"));
            if (req.s("tagName") != null) {
                JsonObject tag = J.obj();
                J.put(tag, "tagName", req.s("tagName"));
                tag.addProperty("tagColor", req.i("tagColor"));
                g.add("tag", tag);
                if (!J.blank(req.s("tagName"))) {
                    List<JsonObject> tags = new ArrayList<>();
                    tags.add(tag);
                    Store.addTags(ws, tags);
                }
            }
            ws.addProperty("modifyDTUTC", Store.now());
            JsonObject o = J.obj();
            o.add("actionGroup", store.groupJson(g));
            J.put(o, "userId", J.str(ws, "ownerId"));
            return o;
        });

        r.add("POST", "/actiongroups/update", req -> {
            JsonObject g = store.needGroup(req.need("actionGroupId"));
            for (String k : new String[]{"actionDataFN", "actionDataTG"}) {
                JsonArray sets = req.a(k);
                if (sets != null) {
                    g.add("_" + k, sets.deepCopy());
                }
            }
            g.addProperty("aTag", req.i("aTag"));
            g.addProperty("agState", req.i("agState"));
            g.addProperty("modifyDTUTC", Store.now());
            Store.sumGroup(g);
            JsonObject ws = store.ws(J.str(g, "workSheetId"));
            if (ws != null) {
                ws.addProperty("modifyDTUTC", Store.now());
            }
            JsonObject o = J.obj();
            o.add("actionGroup", store.groupJson(g));
            return o;
        });

        r.add("DELETE", "/actiongroups/{id}", req -> {
            store.needGroup(req.p("id"));
            store.actionGroups.remove(req.p("id"));
            return J.obj();
        });

        r.add("POST", "/actiongroups/tag", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            JsonObject tag = J.obj();
            J.put(tag, "tagName", req.s("tagName"));
            tag.addProperty("tagColor", req.i("tagColor"));
            for (String id : req.list("updateIds")) {
                JsonObject g = store.actionGroups.get(id);
                if (g != null && J.str(ws, "id").equals(J.str(g, "workSheetId"))) {
                    g.add("tag", tag.deepCopy());
                    g.addProperty("modifyDTUTC", Store.now());
                }
            }
            if (!J.blank(req.s("tagName"))) {
                List<JsonObject> tags = new ArrayList<>();
                tags.add(tag);
                Store.addTags(ws, tags);
            }
            JsonObject o = J.obj();
            o.add("tags", J.arr(ws, "tags").deepCopy());
            return o;
        });

        // The distinct actions the user has done, each as its latest group: favourites first, then
        // the most recent. mhData has each action's last set.
        r.add("POST", "/actiongroups/history", req -> {
            String owner = req.need("ownerId");
            List<JsonObject> latest = latestPerAction(store, owner);
            Set<String> fav = store.favouriteActions.getOrDefault(owner, new LinkedHashSet<>());
            latest.sort(Comparator.comparing((JsonObject g) -> fav.contains(J.str(g, "nornetroActionId")) ? 0 : 1));
            List<JsonObject> page = Store.page(latest, req.i("skip"), req.i("limit"));
            JsonArray agData = new JsonArray();
            JsonObject mhData = J.obj();
            for (JsonObject g : page) {
                agData.add(store.groupJson(g));
                JsonArray sets = J.arr(g, "_actionDataFN");
                if (sets != null && sets.size() > 0) {
                    mhData.add(J.str(g, "nornetroActionId"), sets.get(sets.size() - 1).deepCopy());
                }
            }
            JsonObject o = J.obj();
            o.add("agData", agData);
            o.add("mhData", mhData);
            o.addProperty("total", latest.size());
            return o;
        });

        r.add("POST", "/actiongroups/history/total", req -> {
            JsonObject o = J.obj();
            o.addProperty("total", latestPerAction(store, req.need("ownerId")).size());
            return o;
        });

        r.add("POST", "/actiongroups/history/action", req -> {
            List<JsonObject> groups = groupsOfAction(store, req.need("ownerId"), req.need("nornetroActionId"));
            JsonArray agData = new JsonArray();
            for (JsonObject g : Store.page(groups, req.i("skip"), req.i("limit"))) {
                agData.add(store.groupJson(g));
            }
            JsonObject o = J.obj();
            o.add("agData", agData);
            return o;
        });

        // The last time the user did the action: its date and sets, e.g.
        // "2024-05-01: 10 reps x 40 kg, 8 reps x 45 kg".
        r.add("POST", "/actiongroups/summary", req -> {
            List<JsonObject> groups = groupsOfAction(store, req.need("ownerId"), req.need("nornetroActionId"));
            JsonObject o = J.obj();
            if (!groups.isEmpty()) {
                JsonObject g = groups.get(0);
                List<String> sets = new ArrayList<>();
                for (JsonObject d : J.objects(J.arr(g, "_actionDataFN"))) {
                    List<String> parts = new ArrayList<>();
                    addPart(parts, d, "operation", "operationUnit");
                    addPart(parts, d, "load", "loadUnit");
                    addPart(parts, d, "duration", "durationUnit");
                    if (!parts.isEmpty()) {
                        sets.add(String.join(" x ", parts));
                    }
                }
                JsonObject ws = store.ws(J.str(g, "workSheetId"));
                o.addProperty("summary", J.str(ws, "scheduleDate") + ": " + String.join(", ", sets));
            }
            return o;
        });
    }

    /** The user's groups of one action in non-template sheets, the latest first. */
    static List<JsonObject> groupsOfAction(Store store, String ownerId, String actionId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : ownGroups(store, ownerId)) {
            if (actionId.equals(J.str(g, "nornetroActionId"))) {
                out.add(g);
            }
        }
        return out;
    }

    private static List<JsonObject> latestPerAction(Store store, String ownerId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject g : ownGroups(store, ownerId)) {
            latest.putIfAbsent(J.str(g, "nornetroActionId"), g);
        }
        return new ArrayList<>(latest.values());
    }

    /** Groups in the user's non-template sheets, by sheet date and last change, latest first. */
    private static List<JsonObject> ownGroups(Store store, String ownerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.actionGroups.values()) {
            JsonObject ws = store.ws(J.str(g, "workSheetId"));
            if (ws != null && !Store.isTemplate(ws) && ownerId.equals(J.str(ws, "ownerId")) && J.str(g, "nornetroActionId") != null) {
                out.add(g);
            }
        }
        out.sort(Comparator.comparing((JsonObject g) -> String.valueOf(J.str(store.ws(J.str(g, "workSheetId")), "scheduleDate")))
                .thenComparingLong(g -> J.lng(g, "modifyDTUTC")).reversed());
        return out;
    }

    private static void addPart(List<String> parts, JsonObject set, String value, String unit) {
        String u = J.str(set, unit);
        if (!J.blank(u)) {
            parts.add(BigDecimal.valueOf(J.dbl(set, value)).stripTrailingZeros().toPlainString() + " " + u);
        }
    }
}
