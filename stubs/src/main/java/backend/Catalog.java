/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The action catalogue, read from the data file backend/actions.json: the actions, the menus they
 * are listed in, the QR codes that name actions, and the official templates.
 */
final class Catalog {
    static final String RESOURCE = "/backend/actions.json";

    /** nornetroActionId to the action as the app's ActionObject reads it (plus its formulas). */
    final Map<String, JsonObject> actions = new LinkedHashMap<>();
    /** Upper-cased QR code text to the ids of the actions it names. */
    final Map<String, List<String>> qrcodes = new LinkedHashMap<>();
    final List<JsonObject> templates;
    private final JsonArray menus;

    private Catalog(JsonObject data) {
        for (JsonObject a : J.objects(J.arr(data, "actions"))) {
            actions.put(J.str(a, "nornetroActionId"), a);
        }
        for (JsonObject q : J.objects(J.arr(data, "qrcodes"))) {
            qrcodes.put(J.str(q, "code").toUpperCase(Locale.ROOT), J.strings(q, "actions"));
        }
        menus = J.arr(data, "menus") != null ? J.arr(data, "menus") : new JsonArray();
        templates = J.objects(J.arr(data, "templates"));
    }

    static Catalog load() {
        try (InputStream in = Catalog.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("missing " + RESOURCE + " on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new Catalog(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
    }

    /** A copy of the action, or null. */
    JsonObject action(String id) {
        JsonObject a = id == null ? null : actions.get(id);
        return a == null ? null : a.deepCopy();
    }

    /**
     * Actions whose Chinese or English name, muscle or movement type contains any of the words.
     */
    List<JsonObject> search(String keyword) {
        List<JsonObject> out = new ArrayList<>();
        if (J.blank(keyword)) {
            return out;
        }
        String[] words = keyword.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        for (JsonObject a : actions.values()) {
            StringBuilder text = new StringBuilder();
            text.append(J.str(a, "actionName")).append(' ').append(J.str(a, "actionNameEN")).append(' ').append(J.str(a, "wtype"));
            JsonObject muscle = J.child(a, "muscle");
            if (muscle != null) {
                for (String m : muscle.keySet()) {
                    text.append(' ').append(m);
                }
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (!w.isEmpty() && haystack.contains(w)) {
                    out.add(a.deepCopy());
                    break;
                }
            }
        }
        return out;
    }

    /**
     * The menu as the app keeps it: each top menu under its Chinese and its English name, holding
     * its areas by name plus "options" (name to enName, imageUrl, index); each area holds its
     * actions by name (an object with nornetroActionId) plus its own "options".
     */
    JsonObject actionMenu() {
        JsonObject menu = new JsonObject();
        for (boolean chinese : new boolean[]{true, false}) {
            for (JsonObject m : J.objects(menus)) {
                JsonObject top = new JsonObject();
                JsonObject topOptions = new JsonObject();
                for (JsonObject area : J.objects(J.arr(m, "areas"))) {
                    JsonObject areaMap = new JsonObject();
                    JsonObject areaOptions = new JsonObject();
                    for (String id : J.strings(area, "actions")) {
                        JsonObject a = actions.get(id);
                        if (a == null) {
                            continue;
                        }
                        String name = chinese ? J.str(a, "actionName") : J.str(a, "actionNameEN");
                        areaMap.add(name, a.deepCopy());
                        areaOptions.add(name, option(J.str(a, "actionNameEN"), J.str(a, "actImageUrl"), J.integer(a, "index")));
                    }
                    areaMap.add("options", areaOptions);
                    String areaName = chinese ? J.str(area, "name") : J.str(area, "enName");
                    top.add(areaName, areaMap);
                    topOptions.add(areaName, option(J.str(area, "enName"), J.str(area, "imageUrl"), J.integer(area, "index")));
                }
                top.add("options", topOptions);
                menu.add(chinese ? J.str(m, "name") : J.str(m, "enName"), top);
            }
        }
        return menu;
    }

    /**
     * nornetroActionId to {android: link} for the actions that name a link.
     */
    JsonObject actionToUrl() {
        JsonObject out = new JsonObject();
        for (JsonObject a : actions.values()) {
            String url = J.str(a, "actionUrl");
            if (!J.blank(url)) {
                JsonObject link = new JsonObject();
                link.addProperty("android", url);
                out.add(J.str(a, "nornetroActionId"), link);
            }
        }
        return out;
    }

    private static JsonElement option(String enName, String imageUrl, int index) {
        JsonObject o = new JsonObject();
        J.put(o, "enName", enName);
        J.put(o, "imageUrl", imageUrl);
        o.addProperty("index", index);
        return o;
    }
}
