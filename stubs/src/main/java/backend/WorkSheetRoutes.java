/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Work sheets (the curricula on the calendar) and templates: create, read by id, day, month and
 * range, edit, copy, move, delete, sign, merge, tags, sync target, energy values, action group
 * order, and likes.
 */
final class WorkSheetRoutes {
    /** Fields of a sheet the app sets; everything else is the server's. */
    private static final String[] EDITABLE = {"title", "note", "color", "scheduleDate", "scheduleAt", "coach",
            "keyword", "videoUrl", "shareImageUrl", "system"};

    private WorkSheetRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/worksheets", req -> create(store, req, false));
        r.add("POST", "/worksheets/templates", req -> create(store, req, true));

        r.add("GET", "/worksheets/{id}", req -> {
            JsonObject ws = store.ws(req.p("id"));
            JsonObject o = J.obj();
            JsonArray list = new JsonArray();
            if (ws != null) {
                list.add(store.wsJson(ws));
                J.put(o, "userId", J.str(ws, "ownerId"));
            }
            o.add("workSheets", list);
            return o;
        });

        // The caller only tells a reply from a failed request, so refusals are HTTP errors.
        r.add("PUT", "/worksheets/{id}", req -> {
            JsonObject ws = store.ws(req.p("id"));
            if (ws == null) {
                throw new ApiError(404, "no such work sheet", 404);
            }
            JsonObject data = req.o("workSheetData");
            if (data == null) {
                throw new ApiError(400, "workSheetData missing", 400);
            }
            Set<String> before = Store.coachesOfSheet(ws);
            apply(ws, data);
            ws.addProperty("modifyDTUTC", Store.now());
            notifyHelpCoaches(store, ws, before, req.user.id);
            return one("workSheet", store.wsJson(ws));
        });

        r.add("POST", "/worksheets/details", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : req.list("workSheetIds")) {
                if (store.ws(id) != null) {
                    list.add(store.ws(id));
                }
            }
            return sheets(store, list);
        });

        r.add("GET", "/worksheets/day", req -> {
            String owner = required(req.q("ownerId"), "ownerId");
            String day = day(req).toString();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ws : store.workSheets.values()) {
                if (!Store.isTemplate(ws) && owner.equals(J.str(ws, "ownerId")) && day.equals(J.str(ws, "scheduleDate"))) {
                    list.add(ws);
                }
            }
            list.sort(Comparator.comparing(ws -> String.valueOf(J.str(ws, "scheduleAt"))));
            JsonObject o = sheets(store, list);
            J.put(o, "userId", owner);
            return o;
        });

        r.add("GET", "/worksheets/day/students", req -> {
            String coach = required(req.q("coachId"), "coachId");
            String day = day(req).toString();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ws : store.workSheets.values()) {
                if (!Store.isTemplate(ws) && day.equals(J.str(ws, "scheduleDate")) && coachedBy(store, ws, coach)) {
                    list.add(ws);
                }
            }
            list.sort(Comparator.comparing(ws -> String.valueOf(J.str(ws, "scheduleAt"))));
            JsonObject o = sheets(store, list);
            J.put(o, "userId", coach);
            return o;
        });

        // The month's sheets of a user, and the coaches of those sheets.
        r.add("GET", "/worksheets/month", req -> {
            String owner = required(req.q("ownerId"), "ownerId");
            YearMonth month = month(req);
            List<JsonObject> list = new ArrayList<>();
            Set<String> coaches = new LinkedHashSet<>();
            for (JsonObject ws : store.workSheets.values()) {
                if (!Store.isTemplate(ws) && owner.equals(J.str(ws, "ownerId")) && inMonth(ws, month)) {
                    list.add(ws);
                    coaches.addAll(Store.coachesOfSheet(ws));
                }
            }
            coaches.remove(owner);
            list.sort(Comparator.comparing(ws -> J.str(ws, "scheduleDate") + J.str(ws, "scheduleAt")));
            JsonObject o = sheets(store, list);
            o.add("coachs", coachList(store, coaches));
            return o;
        });

        // The month's sheets of a coach's students, and those students.
        r.add("GET", "/worksheets/month/students", req -> {
            String coach = required(req.q("coachId"), "coachId");
            YearMonth month = month(req);
            List<JsonObject> list = new ArrayList<>();
            Set<String> students = new LinkedHashSet<>();
            for (JsonObject ws : store.workSheets.values()) {
                if (!Store.isTemplate(ws) && inMonth(ws, month) && coachedBy(store, ws, coach)) {
                    list.add(ws);
                    students.add(J.str(ws, "ownerId"));
                }
            }
            list.sort(Comparator.comparing(ws -> J.str(ws, "scheduleDate") + J.str(ws, "scheduleAt")));
            JsonObject o = sheets(store, list);
            o.add("students", coachList(store, students));
            return o;
        });

        // The dates from fromDate to toDate that have a sheet: of ownerId, or else coached by coachId.
        r.add("POST", "/worksheets/existdates", req -> {
            LocalDate from = Store.date(req.s("fromDate"));
            LocalDate to = Store.date(req.s("toDate"));
            if (from == null || to == null) {
                throw new ApiError(400, "fromDate and toDate must be yyyy-MM-dd");
            }
            String owner = req.s("ownerId");
            String coach = req.s("coachId");
            Set<String> dates = new TreeSet<>();
            for (JsonObject ws : store.workSheets.values()) {
                LocalDate d = Store.date(J.str(ws, "scheduleDate"));
                if (Store.isTemplate(ws) || d == null || d.isBefore(from) || d.isAfter(to)) {
                    continue;
                }
                if (!J.blank(owner) ? owner.equals(J.str(ws, "ownerId")) : !J.blank(coach) && coachedBy(store, ws, coach)) {
                    dates.add(d.toString());
                }
            }
            JsonObject o = J.obj();
            o.add("existDate", J.texts(dates));
            return o;
        });

        // The finished sheets of each of the inday days that end on day/month/year, by date.
        r.add("POST", "/worksheets/since", req -> {
            String owner = req.need("ownerId");
            int inday = req.i("inday");
            if (inday <= 0) {
                throw new ApiError(400, "inday must be above 0");
            }
            LocalDate end = dateOf(req.i("year"), req.i("month"), req.i("day"));
            Map<String, JsonArray> byDay = new TreeMap<>();
            for (int i = inday - 1; i >= 0; i--) {
                byDay.put(end.minusDays(i).toString(), new JsonArray());
            }
            for (JsonObject ws : store.finishedSheetsOf(owner)) {
                JsonArray day = byDay.get(J.str(ws, "scheduleDate"));
                if (day != null) {
                    day.add(store.wsJson(ws));
                }
            }
            JsonObject group = J.obj();
            for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
                group.add(e.getKey(), e.getValue());
            }
            JsonObject o = J.obj();
            o.add("groupWS", group);
            return o;
        });

        r.add("POST", "/worksheets/finished", req -> {
            List<JsonObject> list = store.finishedSheetsOf(req.need("ownerId"));
            list.sort(Store.NEWEST_FIRST);
            return sheets(store, Store.page(list, req.i("skip"), req.i("limit")));
        });

        // The latest finished sheets of everyone who shows in the rank, and the user's own.
        r.add("POST", "/worksheets/latestfinished", req -> {
            String me = req.s("ownerId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ws : store.workSheets.values()) {
                Store.Account owner = store.find(J.str(ws, "ownerId"));
                if (owner != null && !owner.virtual && !Store.isTemplate(ws) && Store.isFinished(ws)
                        && (owner.rankSetting == 0 || owner.id.equals(me))) {
                    list.add(ws);
                }
            }
            list.sort(Comparator.comparingLong((JsonObject ws) -> J.lng(ws, "modifyDTUTC")).reversed());
            return sheets(store, Store.page(list, 0, RankRoutes.TOP));
        });

        r.add("POST", "/worksheets/copy", req -> {
            JsonObject src = store.needWs(req.need("workSheetId"));
            LocalDate date = Store.date(req.s("toDate"));
            if (date == null) {
                throw new ApiError(400, "toDate must be yyyy-MM-dd");
            }
            Store.Account to = store.need(J.blank(req.s("toOwnerId")) ? req.need("ownerId") : req.s("toOwnerId"));
            String by = J.blank(req.s("createBy")) ? req.user.id : req.s("createBy");
            JsonObject copy = store.copySheet(src, to.id, by, date.toString());
            copy.addProperty("workSheetType", to.id.equals(by) ? "Self" : "Coach");
            copy.addProperty("coach", by);
            copy.add("helpCoach", new JsonArray());
            return one("workSheet", store.wsJson(copy));
        });

        r.add("POST", "/worksheets/move", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            LocalDate date = Store.date(req.s("toDate"));
            if (date == null) {
                throw new ApiError(400, "toDate must be yyyy-MM-dd");
            }
            ws.addProperty("scheduleDate", date.toString());
            ws.addProperty("modifyDTUTC", Store.now());
            return one("workSheet", store.wsJson(ws));
        });

        r.add("POST", "/worksheets/delete", req -> {
            store.needWs(req.need("workSheetId"));
            store.deleteSheet(req.s("workSheetId"));
            return J.obj();
        });

        // Signing finishes the sheet. The owner hears of it when someone else signs; the coaches
        // when the owner signs.
        r.add("POST", "/worksheets/sign", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            String signer = J.blank(req.s("signId")) ? req.user.id : req.s("signId");
            ws.addProperty("finished", 1);
            ws.addProperty("signId", signer);
            if (req.o("engVal") != null) {
                ws.add("engVal", req.o("engVal").deepCopy());
            }
            ws.addProperty("modifyDTUTC", Store.now());
            String owner = J.str(ws, "ownerId");
            Store.Account from = store.find(signer);
            if (!signer.equals(owner)) {
                store.notify(owner, Store.WSDONE, "NOTIFY_WS_SIGNED", signer, null, payload(ws, from));
            } else {
                Set<String> coaches = Store.coachesOfSheet(ws);
                for (Store.Account c : store.coachesOf(owner)) {
                    coaches.add(c.id);
                }
                coaches.remove(owner);
                for (String c : coaches) {
                    store.notify(c, Store.COMMENT, "NOTIFY_WS_SIGNED_TOF", signer, null, payload(ws, from));
                }
            }
            return one("workSheet", store.wsJson(ws));
        });

        r.add("POST", "/worksheets/engval", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            if (req.o("engVal") != null) {
                ws.add("engVal", req.o("engVal").deepCopy());
            } else {
                ws.remove("engVal");
            }
            ws.addProperty("modifyDTUTC", Store.now());
            return J.obj();
        });

        // The action groups of sworkSheetId are copied to the end of mworkSheetId.
        r.add("POST", "/worksheets/merge", req -> {
            JsonObject main = store.needWs(req.need("mworkSheetId"));
            JsonObject src = store.needWs(req.need("sworkSheetId"));
            int index = 0;
            for (JsonObject g : store.groupsOf(J.str(main, "id"))) {
                index = Math.max(index, J.integer(g, "displayIndex") + 1);
            }
            for (JsonObject g : store.groupsOf(J.str(src, "id"))) {
                store.copyGroup(g, main, req.user.id).addProperty("displayIndex", index++);
            }
            Store.addTags(main, J.objects(J.arr(src, "tags")));
            main.addProperty("modifyDTUTC", Store.now());
            JsonObject o = J.obj();
            JsonArray list = new JsonArray();
            list.add(store.wsJson(main));
            o.add("workSheets", list);
            return o;
        });

        r.add("POST", "/worksheets/synctarget", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            ws.addProperty("synchEnable", req.i("synchEnable"));
            J.put(ws, "modifyBy", req.s("modifyBy"));
            return J.obj();
        });

        r.add("POST", "/worksheets/tags", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            ws.add("tags", new JsonArray());
            Store.addTags(ws, J.objects(req.a("tags")));
            JsonObject o = J.obj();
            o.add("tags", J.arr(ws, "tags").deepCopy());
            return o;
        });

        r.add("POST", "/worksheets/tags/add", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            Store.addTags(ws, J.objects(req.a("tags")));
            JsonObject o = J.obj();
            o.add("tags", J.arr(ws, "tags").deepCopy());
            return o;
        });

        // The sheet's groups as the app holds them: sets, state, tag and order.
        r.add("POST", "/worksheets/actiongroups", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            int index = 0;
            for (JsonObject in : J.objects(req.a("actionGroups"))) {
                JsonObject g = store.actionGroups.get(J.str(in, "id"));
                if (g == null || !J.str(ws, "id").equals(J.str(g, "workSheetId"))) {
                    continue;
                }
                for (String k : new String[]{"_actionDataFN", "_actionDataTG", "tag"}) {
                    JsonElement v = J.get(in, k);
                    if (v != null) {
                        g.add(k, v.deepCopy());
                    }
                }
                g.addProperty("agState", J.integer(in, "agState"));
                g.addProperty("aTag", J.integer(in, "aTag"));
                g.addProperty("displayIndex", index++);
                g.addProperty("modifyDTUTC", Store.now());
                Store.sumGroup(g);
            }
            ws.addProperty("modifyDTUTC", Store.now());
            JsonObject o = J.obj();
            J.put(o, "userId", J.str(ws, "ownerId"));
            return o;
        });

        r.add("POST", "/worksheets/actiongroups/order", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            int index = 0;
            for (String id : req.list("actionGroupIds")) {
                JsonObject g = store.actionGroups.get(id);
                if (g != null && J.str(ws, "id").equals(J.str(g, "workSheetId"))) {
                    g.addProperty("displayIndex", index++);
                }
            }
            return J.obj();
        });

        // mode: "myown" the user's templates, "mycopy" templates copied to the user, "offical"
        // the data file's templates. keyword: any of its words in title, keyword or note.
        r.add("POST", "/worksheets/templates/search", req -> {
            String owner = req.need("ownerId");
            String mode = req.s("mode") == null ? "myown" : req.s("mode");
            String[] words = Store.lower(req.s("keyword")).trim().split("[\\s,，]+");
            List<JsonObject> list = new ArrayList<>();
            Set<String> authors = new LinkedHashSet<>();
            for (JsonObject ws : store.workSheets.values()) {
                if (!Store.isTemplate(ws)) {
                    continue;
                }
                boolean copied = J.str(ws, "copiedFrom") != null;
                boolean fits;
                switch (mode) {
                    case "mycopy":
                        fits = owner.equals(J.str(ws, "ownerId")) && copied;
                        break;
                    case "offical":
                        fits = Store.SYSTEM_USER.equals(J.str(ws, "ownerId"));
                        break;
                    default:
                        fits = owner.equals(J.str(ws, "ownerId")) && !copied;
                }
                if (fits && matches(ws, words)) {
                    list.add(ws);
                    if (!J.blank(J.str(ws, "coach"))) {
                        authors.add(J.str(ws, "coach"));
                    }
                }
            }
            list.sort(Comparator.comparingLong((JsonObject ws) -> J.lng(ws, "createDTUTC")).reversed());
            JsonObject o = sheets(store, list);
            J.put(o, "userId", owner);
            o.add("coachs", coachList(store, authors));
            return o;
        });

        r.add("POST", "/worksheets/templates/copy", req -> {
            JsonObject src = store.needWs(req.need("workSheetId"));
            if (!Store.isTemplate(src)) {
                throw new ApiError(400, "not a template");
            }
            String by = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
            List<JsonObject> copies = new ArrayList<>();
            for (String to : req.list("toOwnerIds")) {
                Store.Account target = store.need(to);
                JsonObject copy = store.copySheet(src, target.id, by, null);
                copy.addProperty("workSheetType", "Template");
                copy.addProperty("copiedFrom", J.str(src, "id"));
                copies.add(copy);
            }
            return sheets(store, copies);
        });

        r.add("POST", "/worksheets/likes", req -> {
            JsonObject ws = store.needWs(req.need("wsId"));
            String liker = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
            List<String> likers = J.strings(ws, "tumbUpUserIds");
            if (!likers.contains(liker)) {
                likers.add(liker);
            }
            ws.add("tumbUpUserIds", J.texts(likers));
            JsonObject o = J.obj();
            o.addProperty("total", likers.size());
            return o;
        });

        r.add("POST", "/worksheets/likes/users", req -> {
            JsonObject ws = store.needWs(req.need("wsId"));
            JsonObject o = J.obj();
            o.add("tumbUpUserData", store.wsJson(ws).get("tumbUpUserData"));
            return o;
        });
    }

    private static JsonObject create(Store store, Req req, boolean template) {
        JsonObject in = req.body();
        JsonObject ws = J.obj();
        ws.addProperty("id", Store.newId());
        String by = J.blank(J.str(in, "createBy")) ? req.user.id : J.str(in, "createBy");
        String owner = J.blank(J.str(in, "ownerId")) ? by : J.str(in, "ownerId");
        store.need(owner);
        ws.addProperty("ownerId", owner);
        ws.addProperty("createBy", by);
        apply(ws, in);
        if (template) {
            ws.addProperty("workSheetType", "Template");
            if (J.str(ws, "scheduleDate") == null) {
                ws.addProperty("scheduleDate", "1970-01-01");
            }
        } else {
            J.put(ws, "workSheetType", J.blank(J.str(in, "workSheetType")) ? "Self" : J.str(in, "workSheetType"));
            if (Store.date(J.str(ws, "scheduleDate")) == null) {
                throw new ApiError(400, "scheduleDate must be yyyy-MM-dd");
            }
        }
        if (J.str(ws, "coach") == null) {
            ws.addProperty("coach", by);
        }
        if (J.str(ws, "color") == null) {
            ws.addProperty("color", "1");
        }
        ws.addProperty("finished", 0);
        ws.add("tumbUpUserIds", new JsonArray());
        ws.addProperty("createDTUTC", Store.now());
        ws.addProperty("modifyDTUTC", Store.now());
        store.workSheets.put(J.str(ws, "id"), ws);
        if (!template) {
            if ("Self".equals(J.str(ws, "workSheetType"))) {
                for (Store.Account c : store.coachesOf(owner)) {
                    if (!c.id.equals(by)) {
                        store.notify(c.id, Store.WSDONE, "NOTIFY_WS_NEWSELF", owner, null, payload(ws, store.find(owner)));
                    }
                }
            }
            notifyHelpCoaches(store, ws, new LinkedHashSet<>(), by);
        }
        JsonObject out = store.wsJson(ws);
        JsonObject o = one("workSheet", out);
        JsonArray list = new JsonArray();
        list.add(out.deepCopy());
        o.add("workSheets", list);
        return o;
    }

    /** Copies the fields the app may set from in to ws. */
    private static void apply(JsonObject ws, JsonObject in) {
        for (String k : EDITABLE) {
            String v = J.str(in, k);
            if (v != null) {
                ws.addProperty(k, v);
            }
        }
        if (J.arr(in, "helpCoach") != null) {
            ws.add("helpCoach", J.texts(J.strings(in, "helpCoach")));
        } else if (J.arr(ws, "helpCoach") == null) {
            ws.add("helpCoach", new JsonArray());
        }
        if (J.arr(in, "tags") != null) {
            ws.add("tags", new JsonArray());
            Store.addTags(ws, J.objects(J.arr(in, "tags")));
        } else if (J.arr(ws, "tags") == null) {
            ws.add("tags", new JsonArray());
        }
        if (J.child(in, "engVal") != null) {
            ws.add("engVal", J.child(in, "engVal").deepCopy());
        }
    }

    /** Tells the help coaches added since before that they help on the sheet. */
    private static void notifyHelpCoaches(Store store, JsonObject ws, Set<String> before, String by) {
        for (String c : J.strings(ws, "helpCoach")) {
            if (!before.contains(c) && !c.equals(by) && store.find(c) != null) {
                store.notify(c, Store.WSDONE, "NOTIFY_WSADD_HELPCOACH", by, null, payload(ws, store.find(by)));
            }
        }
    }

    /** What the work-sheet notices show: the sheet, its date and picture, and who acted. */
    static JsonObject payload(JsonObject ws, Store.Account from) {
        JsonObject p = J.obj();
        J.put(p, "workSheetId", J.str(ws, "id"));
        J.put(p, "scheduleDate", J.str(ws, "scheduleDate"));
        J.put(p, "shareImageUrl", J.str(ws, "shareImageUrl"));
        J.put(p, "userName", from == null ? null : from.userName);
        return p;
    }

    /** Whether coachId coaches the sheet: it is on the sheet, or the owner is the coach's student. */
    static boolean coachedBy(Store store, JsonObject ws, String coachId) {
        String owner = J.str(ws, "ownerId");
        return owner != null && !owner.equals(coachId)
                && (Store.coachesOfSheet(ws).contains(coachId) || store.isCoachOf(coachId, owner));
    }

    private static boolean matches(JsonObject ws, String[] words) {
        String text = Store.lower(J.str(ws, "title")) + " " + Store.lower(J.str(ws, "keyword")) + " " + Store.lower(J.str(ws, "note"));
        boolean any = false;
        for (String w : words) {
            if (!w.isEmpty()) {
                any = true;
                if (text.contains(w)) {
                    return true;
                }
            }
        }
        return !any;
    }

    private static JsonArray coachList(Store store, Set<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            Store.Account a = store.find(id);
            if (a != null) {
                JsonObject c = J.obj();
                J.put(c, "id", a.id);
                J.put(c, "userName", a.userName);
                J.put(c, "imageUrl", a.imageUrl);
                out.add(c);
            }
        }
        return out;
    }

    static JsonObject sheets(Store store, List<JsonObject> list) {
        JsonObject o = J.obj();
        o.add("workSheets", store.wsArray(list));
        return o;
    }

    private static JsonObject one(String key, JsonObject value) {
        JsonObject o = J.obj();
        o.add(key, value);
        return o;
    }

    private static String required(String value, String name) {
        if (J.blank(value)) {
            throw new ApiError(400, name + " missing");
        }
        return value;
    }

    private static LocalDate day(Req req) {
        return dateOf(req.qInt("year", 0), req.qInt("month", 0), req.qInt("day", 0));
    }

    private static YearMonth month(Req req) {
        try {
            return YearMonth.of(req.qInt("year", 0), req.qInt("month", 0));
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "no such month");
        }
    }

    private static LocalDate dateOf(int year, int month, int day) {
        try {
            return LocalDate.of(year, month, day);
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "no such date");
        }
    }

    private static boolean inMonth(JsonObject ws, YearMonth month) {
        LocalDate d = Store.date(J.str(ws, "scheduleDate"));
        return d != null && YearMonth.from(d).equals(month);
    }
}
