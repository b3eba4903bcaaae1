/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in keeps, in memory, with the lookups the routes share. Work sheets and
 * action groups are kept as the JSON the app sends (with the server's own fields added); the rest
 * are small classes. Callers hold the store's lock while they use it.
 */
final class Store {
    static final String INVITE = "invite";
    static final String COMMENT = "comment";
    static final String WSDONE = "wsdone";
    static final String SYSTEM = "system";

    /** Owner of the official templates from the data file. */
    static final String SYSTEM_USER = "system";

    static final class Account {
        String id;
        String email;
        String passwordHash;
        String openId;
        boolean virtual;
        /** For a virtual student: its coach, and the real user a merge was asked with. */
        String coachId;
        String willMergedTo;
        long createDTUTC;
        String userName;
        String userTitle;
        String userDefineId;
        String gender;
        String birthday;
        int birthYear;
        int height;
        int weight;
        String imageUrl;
        String backgroundUrl;
        String intro;
        String system;
        int userType;
        String subType = "FREE";
        int searchSetting;
        int rankSetting;
        int commentState;
        String deviceType;
        String country;
        int language;
        boolean located;
        double lat;
        double lng;
        /** bodyFat, bodyFatWeight, muscleWeight, bust, upperArm, waistLine, hips, thigh. */
        final Map<String, Integer> body = new HashMap<>();
        /** Questionnaire answers by qaType. */
        final Map<String, List<String>> qa = new HashMap<>();
        final List<String> fcmTokens = new ArrayList<>();
        final List<String> userPurchase = new ArrayList<>();
        String resetCode;
    }

    /** One recorded value of a body measure. */
    static final class Prop {
        String id;
        String ownerId;
        String name;
        int value;
        long createDTUTC;
    }

    /**
     * A buddy relation (a asked b) or a coach relation (a coaches b), pending until the other side
     * confirms.
     */
    static final class Relation {
        String id;
        String kind;
        String requesterId;
        String a;
        String b;
        boolean active;
        String message;
        long createDTUTC;
    }

    static final class Notice {
        String id;
        String toUserId;
        String category;
        String type;
        String fromUserId;
        String title;
        String body;
        JsonObject payload = new JsonObject();
        long createDTUTC;
        boolean read;
    }

    static final class Comment {
        String id;
        /** Set for a comment on a work sheet; otherwise the comment is in toUserId's guest book. */
        String workSheetId;
        String toUserId;
        String ownerId;
        String text;
        JsonArray moreAG = new JsonArray();
        long createDTUTC;
        boolean hidden;
    }

    /** A coach recommended to a student by another coach. */
    static final class Recommend {
        String id;
        String byCoachId;
        String coachId;
        String studentId;
    }

    static final class Order {
        String id;
        String ownerId;
        String kind;
        String productName;
        String store;
        String orderId;
        long orderDTUTC;
    }

    static final class StoredFile {
        String name;
        String contentType;
        byte[] data;
        String ownerId;
    }

    static final class Machine {
        String id;
        boolean open;
        long registeredAt;
        final List<JsonObject> sets = new ArrayList<>();
    }

    final Catalog catalog;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Prop> props = new ArrayList<>();
    final List<Relation> relations = new ArrayList<>();
    final Map<String, Set<String>> favouriteUsers = new HashMap<>();
    final Map<String, Set<String>> favouriteActions = new HashMap<>();
    final Map<String, JsonObject> workSheets = new LinkedHashMap<>();
    final Map<String, JsonObject> actionGroups = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    /** News items of the wall (the app's NewsData), oldest first. */
    final List<JsonObject> news = new ArrayList<>();
    final List<Recommend> recommends = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, Machine> machines = new HashMap<>();
    /**
     * What the operator set for every app that refreshes its token: the newest app version
     * (empty: no prompt), whether updating is forced (1), and the sponsors by placement.
     */
    String androidVersion = "";
    int force;
    final JsonObject sponsorMap = new JsonObject();

    Store(Catalog catalog) {
        this.catalog = catalog;
        loadOfficialTemplates();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Seconds since the epoch, as the app's *DTUTC fields count. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static LocalDate date(String yyyyMMdd) {
        if (J.blank(yyyyMMdd)) {
            return null;
        }
        try {
            return LocalDate.parse(yyyyMMdd.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    Account find(String id) {
        return id == null ? null : accounts.get(id);
    }

    Account need(String id) {
        Account a = find(id);
        if (a == null) {
            throw new ApiError(404, "no such user");
        }
        return a;
    }

    Account byEmail(String email) {
        if (J.blank(email)) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (!a.virtual && email.trim().equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account byOpenId(String openId) {
        if (J.blank(openId)) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (openId.equals(a.openId)) {
                return a;
            }
        }
        return null;
    }

    Account byToken(String token) {
        return token == null ? null : find(tokens.get(token));
    }

    String issueToken(Account a) {
        String t = newId() + newId();
        tokens.put(t, a.id);
        return t;
    }

    void locate(Account a, double lat, double lng) {
        if (lat != 0 || lng != 0) {
            a.located = true;
            a.lat = lat;
            a.lng = lng;
        }
    }

    /** Metres between two stored positions. */
    static double distance(Account x, Account y) {
        double r = 6371000;
        double dLat = Math.toRadians(y.lat - x.lat);
        double dLng = Math.toRadians(y.lng - x.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(x.lat)) * Math.cos(Math.toRadians(y.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** The fields of the app's UserData that anyone may see. */
    JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        if (a == null) {
            return o;
        }
        J.put(o, "id", a.id);
        J.put(o, "userName", a.userName);
        J.put(o, "userTitle", a.userTitle);
        J.put(o, "userDefineId", a.userDefineId);
        J.put(o, "imageUrl", a.imageUrl);
        J.put(o, "backgroundUrl", a.backgroundUrl);
        J.put(o, "gender", a.gender);
        J.put(o, "birthday", a.birthday);
        J.put(o, "birthYear", a.birthYear);
        J.put(o, "height", a.height);
        J.put(o, "weight", a.weight);
        J.put(o, "system", a.system);
        J.put(o, "userType", a.userType);
        J.put(o, "intro", a.intro);
        J.put(o, "subType", a.subType);
        J.put(o, "searchSetting", a.searchSetting);
        J.put(o, "rankSetting", a.rankSetting);
        J.put(o, "createDTUTC", a.createDTUTC);
        if (a.virtual) {
            J.put(o, "waitVS", a.willMergedTo != null ? 1 : 0);
            J.put(o, "willMergedTo", a.willMergedTo);
        }
        return o;
    }

    /** UserData as viewer sees it: with viewer's favourite mark and pending request mark. */
    JsonObject userJsonFor(Account a, String viewerId) {
        JsonObject o = userJson(a);
        if (a != null && viewerId != null) {
            o.addProperty("fav", favouriteUsers.getOrDefault(viewerId, new LinkedHashSet<>()).contains(a.id) ? 1 : 0);
            o.addProperty("wait", pendingFrom(viewerId, a.id) ? 1 : 0);
        }
        return o;
    }

    /** The whole profile, for the user's own screens. */
    JsonObject profileJson(Account a, String viewerId) {
        JsonObject o = userJsonFor(a, viewerId);
        J.put(o, "email", a.email);
        J.put(o, "commentState", a.commentState);
        o.add("weightHistory", propHistory(a.id, "weight"));
        return o;
    }

    // ------------------------------------------------------------------ body measures

    static boolean isHistoryProp(String name) {
        return "weight".equals(name) || "bodyFat".equals(name) || "bodyFatWeight".equals(name) || "muscleWeight".equals(name);
    }

    void recordProp(Account a, String name, int value) {
        Prop p = new Prop();
        p.id = newId();
        p.ownerId = a.id;
        p.name = name;
        p.value = value;
        p.createDTUTC = now();
        props.add(p);
    }

    /** The recorded values of one measure, newest first, as the app's WeightHistory. */
    JsonArray propHistory(String ownerId, String name) {
        List<Prop> list = new ArrayList<>();
        for (Prop p : props) {
            if (p.ownerId.equals(ownerId) && p.name.equals(name)) {
                // newest first, also among values recorded in the same second
                list.add(0, p);
            }
        }
        list.sort(Comparator.comparingLong((Prop p) -> p.createDTUTC).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Prop p = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty(p.name, p.value);
            o.addProperty("createDTUTC", p.createDTUTC);
            o.addProperty("date", java.time.Instant.ofEpochSecond(p.createDTUTC).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
            out.add(o);
        }
        return out;
    }

    /** The latest recorded value of a measure, or 0. */
    int latestProp(String ownerId, String name) {
        Prop latest = null;
        for (Prop p : props) {
            if (p.ownerId.equals(ownerId) && p.name.equals(name) && (latest == null || p.createDTUTC >= latest.createDTUTC)) {
                latest = p;
            }
        }
        return latest == null ? 0 : latest.value;
    }

    // ------------------------------------------------------------------ relations

    Relation buddyRelation(String x, String y) {
        for (Relation r : relations) {
            if ("buddy".equals(r.kind) && ((r.a.equals(x) && r.b.equals(y)) || (r.a.equals(y) && r.b.equals(x)))) {
                return r;
            }
        }
        return null;
    }

    Relation coachRelation(String coachId, String studentId) {
        for (Relation r : relations) {
            if ("coach".equals(r.kind) && r.a.equals(coachId) && r.b.equals(studentId)) {
                return r;
            }
        }
        return null;
    }

    Relation addRelation(String kind, String requesterId, String a, String b, boolean active) {
        Relation r = new Relation();
        r.id = newId();
        r.kind = kind;
        r.requesterId = requesterId;
        r.a = a;
        r.b = b;
        r.active = active;
        r.createDTUTC = now();
        relations.add(r);
        return r;
    }

    /** Makes x and y buddies unless they already are. */
    void ensureBuddies(String x, String y) {
        Relation r = buddyRelation(x, y);
        if (r == null) {
            addRelation("buddy", x, x, y, true);
        } else {
            r.active = true;
        }
    }

    boolean isBuddy(String x, String y) {
        Relation r = buddyRelation(x, y);
        return r != null && r.active;
    }

    boolean isCoachOf(String coachId, String studentId) {
        Relation r = coachRelation(coachId, studentId);
        if (r != null && r.active) {
            return true;
        }
        Account s = find(studentId);
        return s != null && s.virtual && coachId.equals(s.coachId);
    }

    /** Whether fromId has a request to toId that toId has not answered. */
    boolean pendingFrom(String fromId, String toId) {
        for (Relation r : relations) {
            if (!r.active && r.requesterId.equals(fromId) && (r.a.equals(toId) || r.b.equals(toId))) {
                return true;
            }
        }
        return false;
    }

    List<Account> buddiesOf(String id) {
        List<Account> out = new ArrayList<>();
        for (Relation r : relations) {
            if ("buddy".equals(r.kind) && r.active && (r.a.equals(id) || r.b.equals(id))) {
                addIfFound(out, r.a.equals(id) ? r.b : r.a);
            }
        }
        return out;
    }

    List<Account> coachesOf(String id) {
        List<Account> out = new ArrayList<>();
        for (Relation r : relations) {
            if ("coach".equals(r.kind) && r.active && r.b.equals(id)) {
                addIfFound(out, r.a);
            }
        }
        Account me = find(id);
        if (me != null && me.virtual) {
            addIfFound(out, me.coachId);
        }
        return out;
    }

    /** Real students of a coach. */
    List<Account> studentsOf(String id) {
        List<Account> out = new ArrayList<>();
        for (Relation r : relations) {
            if ("coach".equals(r.kind) && r.active && r.a.equals(id)) {
                addIfFound(out, r.b);
            }
        }
        return out;
    }

    List<Account> virtualStudentsOf(String coachId) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.virtual && coachId.equals(a.coachId)) {
                out.add(a);
            }
        }
        return out;
    }

    /** Buddies, coaches and students (real and virtual) of a user. */
    Set<String> connections(String id) {
        Set<String> out = new LinkedHashSet<>();
        for (Account a : buddiesOf(id)) {
            out.add(a.id);
        }
        for (Account a : coachesOf(id)) {
            out.add(a.id);
        }
        for (Account a : studentsOf(id)) {
            out.add(a.id);
        }
        for (Account a : virtualStudentsOf(id)) {
            out.add(a.id);
        }
        out.remove(id);
        return out;
    }

    /**
     * How viewer relates to other, by the names the app's business card knows: buddy,
     * buddyRequest (viewer asked), buddyWait (other asked), coach / coachRequest / coachWait
     * (other as viewer's coach), student / studentRequest / studentWait (other as viewer's
     * student), vstudent.
     */
    List<String> relationNames(String viewerId, String otherId) {
        List<String> out = new ArrayList<>();
        Relation b = buddyRelation(viewerId, otherId);
        if (b != null) {
            out.add(b.active ? "buddy" : b.requesterId.equals(viewerId) ? "buddyRequest" : "buddyWait");
        }
        Relation c = coachRelation(otherId, viewerId);
        if (c != null) {
            out.add(c.active ? "coach" : c.requesterId.equals(viewerId) ? "coachRequest" : "coachWait");
        }
        Relation s = coachRelation(viewerId, otherId);
        if (s != null) {
            out.add(s.active ? "student" : s.requesterId.equals(viewerId) ? "studentRequest" : "studentWait");
        }
        Account other = find(otherId);
        if (other != null && other.virtual && viewerId.equals(other.coachId)) {
            out.add("vstudent");
        }
        return out;
    }

    private void addIfFound(List<Account> out, String id) {
        Account a = find(id);
        if (a != null && !out.contains(a)) {
            out.add(a);
        }
    }

    // ------------------------------------------------------------------ notices

    Notice notify(String toUserId, String category, String type, String fromUserId, String title, JsonObject payload) {
        Notice n = new Notice();
        n.id = newId();
        n.toUserId = toUserId;
        n.category = category;
        n.type = type;
        n.fromUserId = fromUserId;
        n.title = title;
        n.body = title;
        if (payload != null) {
            n.payload = payload;
        }
        n.createDTUTC = now();
        notices.add(n);
        return n;
    }

    /** Drops the notices of one type to a user whose payload has the given value. */
    void removeNotices(String toUserId, String type, String payloadKey, String payloadValue) {
        for (Iterator<Notice> it = notices.iterator(); it.hasNext(); ) {
            Notice n = it.next();
            if (n.toUserId.equals(toUserId) && n.type.equals(type)
                    && (payloadKey == null || String.valueOf(payloadValue).equals(J.str(n.payload, payloadKey)))) {
                it.remove();
            }
        }
    }

    JsonObject noticeJson(Notice n) {
        JsonObject o = new JsonObject();
        J.put(o, "id", n.id);
        J.put(o, "type", n.type);
        J.put(o, "title", n.title);
        J.put(o, "body", n.body);
        J.put(o, "userIdFrom", n.fromUserId);
        o.add("userData", userJson(find(n.fromUserId)));
        o.add("payload", n.payload.deepCopy());
        o.addProperty("createDTUTC", n.createDTUTC);
        return o;
    }

    // ------------------------------------------------------------------ work sheets and groups

    JsonObject ws(String id) {
        return id == null ? null : workSheets.get(id);
    }

    JsonObject needWs(String id) {
        JsonObject ws = ws(id);
        if (ws == null) {
            throw new ApiError(404, "no such work sheet");
        }
        return ws;
    }

    static boolean isTemplate(JsonObject ws) {
        return "template".equalsIgnoreCase(J.str(ws, "workSheetType"));
    }

    static boolean isFinished(JsonObject ws) {
        return J.integer(ws, "finished") == 1;
    }

    /** Coach and help coaches of a sheet. */
    static Set<String> coachesOfSheet(JsonObject ws) {
        Set<String> out = new LinkedHashSet<>();
        if (!J.blank(J.str(ws, "coach"))) {
            out.add(J.str(ws, "coach"));
        }
        out.addAll(J.strings(ws, "helpCoach"));
        return out;
    }

    List<JsonObject> groupsOf(String workSheetId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : actionGroups.values()) {
            if (workSheetId.equals(J.str(g, "workSheetId"))) {
                out.add(g);
            }
        }
        out.sort(Comparator.comparingInt((JsonObject g) -> J.integer(g, "displayIndex")));
        return out;
    }

    JsonObject needGroup(String id) {
        JsonObject g = id == null ? null : actionGroups.get(id);
        if (g == null) {
            throw new ApiError(404, "no such action group");
        }
        return g;
    }

    /** Group totals are the sums over its finished sets. */
    static void sumGroup(JsonObject g) {
        int weight = 0;
        double calorie = 0;
        for (JsonObject d : J.objects(J.arr(g, "_actionDataFN"))) {
            weight += J.integer(d, "calWeight");
            calorie += J.dbl(d, "calCalorie");
        }
        g.addProperty("calWeight", weight);
        g.addProperty("calCalorie", calorie);
    }

    /**
     * A new action group of a sheet for a catalogue action, filled with the action's names,
     * picture and formulas, and an empty tag (the app reads every group's tag).
     */
    JsonObject newGroup(JsonObject ws, String nornetroActionId, String createBy, JsonArray fn, JsonArray tg) {
        JsonObject g = new JsonObject();
        g.addProperty("id", newId());
        g.addProperty("workSheetId", J.str(ws, "id"));
        J.put(g, "ownerId", J.str(ws, "ownerId"));
        J.put(g, "createBy", createBy);
        J.put(g, "nornetroActionId", nornetroActionId);
        JsonObject action = catalog.action(nornetroActionId);
        if (action != null) {
            for (String k : new String[]{"actionName", "actionNameEN", "actImageUrl", "actVideoUrl", "actionSummary"}) {
                J.put(g, k, J.str(action, k));
            }
            g.addProperty("formulaWeight", J.integer(action, "formulaWeight"));
            g.addProperty("formulaCalorie", J.integer(action, "formulaCalorie"));
        }
        g.add("_actionDataFN", fn != null ? fn.deepCopy() : new JsonArray());
        g.add("_actionDataTG", tg != null ? tg.deepCopy() : g.get("_actionDataFN").deepCopy());
        g.addProperty("agState", 0);
        g.addProperty("aTag", 0);
        // No tag yet: an empty one, as the app's list reads every group's tag.
        JsonObject tag = new JsonObject();
        tag.addProperty("tagName", "");
        tag.addProperty("tagColor", 0);
        g.add("tag", tag);
        int index = 0;
        for (JsonObject other : groupsOf(J.str(ws, "id"))) {
            index = Math.max(index, J.integer(other, "displayIndex") + 1);
        }
        g.addProperty("displayIndex", index);
        g.addProperty("createDTUTC", now());
        g.addProperty("modifyDTUTC", now());
        sumGroup(g);
        actionGroups.put(J.str(g, "id"), g);
        return g;
    }

    /** A copy of a group for another sheet. */
    JsonObject copyGroup(JsonObject g, JsonObject toWs, String createBy) {
        JsonObject c = g.deepCopy();
        c.addProperty("id", newId());
        c.addProperty("workSheetId", J.str(toWs, "id"));
        J.put(c, "ownerId", J.str(toWs, "ownerId"));
        J.put(c, "createBy", createBy);
        c.addProperty("agState", 0);
        c.addProperty("createDTUTC", now());
        c.addProperty("modifyDTUTC", now());
        actionGroups.put(J.str(c, "id"), c);
        return c;
    }

    JsonObject groupJson(JsonObject g) {
        JsonObject o = g.deepCopy();
        String owner = J.str(g, "ownerId");
        boolean fav = owner != null && favouriteActions.getOrDefault(owner, new LinkedHashSet<>()).contains(J.str(g, "nornetroActionId"));
        o.addProperty("fav", fav ? 1 : 0);
        return o;
    }

    /**
     * A sheet as the app reads it: the stored fields plus owner, coaches, its action groups in
     * display order, comment count and likes.
     */
    JsonObject wsJson(JsonObject ws) {
        JsonObject o = ws.deepCopy();
        String id = J.str(ws, "id");
        Account owner = find(J.str(ws, "ownerId"));
        if (owner != null) {
            o.add("ownerData", userJson(owner));
            o.addProperty("ownerWeight", owner.weight);
        }
        JsonArray coachData = new JsonArray();
        for (String c : coachesOfSheet(ws)) {
            Account a = find(c);
            if (a != null) {
                coachData.add(userJson(a));
            }
        }
        o.add("coachData", coachData);
        if (J.arr(o, "helpCoach") == null) {
            o.add("helpCoach", new JsonArray());
        } else {
            o.add("helpCoach", J.texts(J.strings(ws, "helpCoach")));
        }
        if (J.arr(o, "tags") == null) {
            o.add("tags", new JsonArray());
        }
        JsonArray groups = new JsonArray();
        for (JsonObject g : groupsOf(id)) {
            groups.add(groupJson(g));
        }
        o.add("actionGroups", groups);
        int count = 0;
        for (Comment c : comments) {
            if (!c.hidden && id.equals(c.workSheetId)) {
                count++;
            }
        }
        o.addProperty("commentCount", count);
        List<String> likers = J.strings(ws, "tumbUpUserIds");
        JsonArray likerData = new JsonArray();
        for (String l : likers) {
            Account a = find(l);
            if (a != null) {
                likerData.add(userJson(a));
            }
        }
        o.add("tumbUpUserIds", J.texts(likers));
        o.add("tumbUpUserData", likerData);
        o.addProperty("tumbUpCount", likers.size());
        return o;
    }

    JsonArray wsArray(List<JsonObject> sheets) {
        JsonArray out = new JsonArray();
        for (JsonObject ws : sheets) {
            out.add(wsJson(ws));
        }
        return out;
    }

    /** A copy of a sheet with copies of its action groups, not finished and without likes. */
    JsonObject copySheet(JsonObject src, String ownerId, String createBy, String scheduleDate) {
        JsonObject c = src.deepCopy();
        c.addProperty("id", newId());
        J.put(c, "ownerId", ownerId);
        J.put(c, "createBy", createBy);
        if (scheduleDate != null) {
            c.addProperty("scheduleDate", scheduleDate);
        }
        c.addProperty("finished", 0);
        c.remove("engVal");
        c.remove("signId");
        c.remove("shareImageUrl");
        c.add("tumbUpUserIds", new JsonArray());
        c.addProperty("createDTUTC", now());
        c.addProperty("modifyDTUTC", now());
        workSheets.put(J.str(c, "id"), c);
        for (JsonObject g : groupsOf(J.str(src, "id"))) {
            copyGroup(g, c, createBy);
        }
        return c;
    }

    void deleteSheet(String id) {
        workSheets.remove(id);
        actionGroups.values().removeIf(g -> id.equals(J.str(g, "workSheetId")));
        comments.removeIf(c -> id.equals(c.workSheetId));
    }

    /** Adds tags to a sheet's tag list, skipping those with the same name and colour. */
    static void addTags(JsonObject ws, List<JsonObject> tags) {
        JsonArray list = J.arr(ws, "tags");
        if (list == null) {
            list = new JsonArray();
            ws.add("tags", list);
        }
        for (JsonObject t : tags) {
            boolean known = false;
            for (JsonObject have : J.objects(list)) {
                known |= String.valueOf(J.str(have, "tagName")).equals(String.valueOf(J.str(t, "tagName")))
                        && J.integer(have, "tagColor") == J.integer(t, "tagColor");
            }
            if (!known) {
                JsonObject tag = new JsonObject();
                J.put(tag, "tagName", J.str(t, "tagName"));
                tag.addProperty("tagColor", J.integer(t, "tagColor"));
                list.add(tag);
            }
        }
    }

    /** Finished, non-template sheets of a user. */
    List<JsonObject> finishedSheetsOf(String ownerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ws : workSheets.values()) {
            if (ownerId.equals(J.str(ws, "ownerId")) && !isTemplate(ws) && isFinished(ws)) {
                out.add(ws);
            }
        }
        return out;
    }

    /** Newest first by date, then by time of day, then by last change. */
    static final Comparator<JsonObject> NEWEST_FIRST = Comparator
            .comparing((JsonObject ws) -> String.valueOf(J.str(ws, "scheduleDate")))
            .thenComparing(ws -> String.valueOf(J.str(ws, "scheduleAt")))
            .thenComparingLong(ws -> J.lng(ws, "modifyDTUTC"))
            .reversed();

    static <T> List<T> page(List<T> list, int skip, int limit) {
        int from = Math.max(0, Math.min(skip, list.size()));
        int to = limit > 0 ? Math.min(list.size(), from + limit) : list.size();
        return new ArrayList<>(list.subList(from, to));
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ official templates

    private void loadOfficialTemplates() {
        Account system = new Account();
        system.id = SYSTEM_USER;
        system.userName = "Official";
        system.virtual = true;
        system.createDTUTC = now();
        accounts.put(system.id, system);
        for (JsonObject t : catalog.templates) {
            JsonObject ws = new JsonObject();
            ws.addProperty("id", newId());
            ws.addProperty("ownerId", SYSTEM_USER);
            ws.addProperty("createBy", SYSTEM_USER);
            ws.addProperty("coach", SYSTEM_USER);
            ws.addProperty("workSheetType", "Template");
            ws.addProperty("scheduleDate", "1970-01-01");
            ws.addProperty("scheduleAt", "00:00");
            for (String k : new String[]{"title", "note", "keyword", "color", "system"}) {
                J.put(ws, k, J.str(t, k));
            }
            ws.addProperty("finished", 0);
            ws.add("tags", new JsonArray());
            ws.add("helpCoach", new JsonArray());
            ws.add("tumbUpUserIds", new JsonArray());
            ws.addProperty("createDTUTC", now());
            ws.addProperty("modifyDTUTC", now());
            workSheets.put(J.str(ws, "id"), ws);
            for (String actionId : J.strings(t, "actions")) {
                JsonObject action = catalog.action(actionId);
                if (action == null) {
                    continue;
                }
                JsonArray sets = new JsonArray();
                JsonObject set = new JsonObject();
                for (String k : new String[]{"operation", "load", "duration", "restTime"}) {
                    JsonElement v = action.get(k);
                    if (v != null) {
                        set.add(k, v);
                    }
                }
                for (String k : new String[]{"operationUnit", "loadUnit", "durationUnit", "wtype"}) {
                    J.put(set, k, J.str(action, k));
                }
                if (J.child(action, "muscle") != null) {
                    set.add("muscle", J.child(action, "muscle").deepCopy());
                }
                set.addProperty("rpe", 1);
                sets.add(set);
                newGroup(ws, actionId, SYSTEM_USER, sets, sets);
            }
        }
    }
}
