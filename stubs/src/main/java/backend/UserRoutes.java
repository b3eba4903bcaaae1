/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User profile, body measures and their history, questionnaires, the user's statistics, and
 * finding users (by name or defined id, nearby, friends of friends, Facebook ids, coaches).
 */
final class UserRoutes {
    /** Error code the basic-info screen tests: the defined id is taken. */
    static final int DEFINE_ID_TAKEN = 105;

    private static final Set<String> TEXT_KEYS = new HashSet<>(Arrays.asList(
            "userName", "userTitle", "intro", "imageUrl", "backgroundUrl", "gender", "birthday", "system"));
    private static final Set<String> NUMBER_KEYS = new HashSet<>(Arrays.asList(
            "height", "weight", "userType", "searchSetting", "rankSetting"));
    private static final Set<String> BODY_KEYS = new HashSet<>(Arrays.asList(
            "bodyFat", "bodyFatWeight", "muscleWeight", "bust", "upperArm", "waistLine", "hips", "thigh"));

    /** How far findNear looks, in metres. */
    static final int NEAR_RADIUS = 10000;

    private UserRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("GET", "/users/{id}", req -> {
            Store.Account a = store.need(req.p("id"));
            JsonObject o = J.obj();
            o.add("userData", store.profileJson(a, req.user.id));
            J.put(o, "userId", a.id);
            J.put(o, "userName", a.userName);
            J.put(o, "email", a.email);
            J.put(o, "imageUrl", a.imageUrl);
            J.put(o, "subType", a.subType);
            return o;
        });

        // First-login profile. A refusal has to be an HTTP error: the caller takes any reply as done.
        r.add("PUT", "/users/{id}", req -> {
            Store.Account a = store.find(req.p("id"));
            if (a == null) {
                throw new ApiError(404, "no such user", 404);
            }
            if (req.s("gender") != null) {
                a.gender = req.s("gender");
            }
            if (req.i("height") > 0) {
                a.height = req.i("height");
            }
            if (req.i("weight") > 0) {
                a.weight = req.i("weight");
                store.recordProp(a, "weight", a.weight);
            }
            a.userType = req.i("userType");
            if (req.s("imageUrl") != null) {
                a.imageUrl = req.s("imageUrl");
            }
            if (req.s("system") != null) {
                a.system = req.s("system");
            }
            JsonObject o = J.obj();
            J.put(o, "userId", a.id);
            return o;
        });

        r.add("POST", "/users/update", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            String key = req.need("key");
            String value = req.s("value");
            JsonObject o = J.obj();
            if (TEXT_KEYS.contains(key)) {
                setText(a, key, value);
                J.put(o, key, value);
            } else if (NUMBER_KEYS.contains(key) || BODY_KEYS.contains(key)) {
                int n = number(value);
                setNumber(a, key, n);
                if (Store.isHistoryProp(key)) {
                    store.recordProp(a, key, n);
                    o.add("allProp", store.propHistory(a.id, key));
                }
                if (NUMBER_KEYS.contains(key)) {
                    J.put(o, key, n);
                }
            } else {
                throw new ApiError(400, "unknown key " + key);
            }
            J.put(o, "userId", a.id);
            o.add("userData", store.profileJson(a, req.user.id));
            return o;
        });

        r.add("POST", "/users/defineid", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            String id = req.need("userDefineId").trim();
            for (Store.Account other : store.accounts.values()) {
                if (other != a && id.equalsIgnoreCase(other.userDefineId)) {
                    throw new ApiError(DEFINE_ID_TAKEN, "id already taken");
                }
            }
            a.userDefineId = id;
            JsonObject o = J.obj();
            J.put(o, "userId", a.id);
            J.put(o, "userDefineId", id);
            return o;
        });

        r.add("GET", "/users/{id}/stat", req -> {
            Store.Account owner = store.need(req.p("id"));
            String viewer = J.blank(req.q("myUserId")) ? req.user.id : req.q("myUserId");
            JsonObject o = J.obj();
            JsonObject user = store.userJsonFor(owner, viewer);
            J.put(user, "commentState", owner.commentState);
            o.add("userData", user);
            J.put(o, "userId", owner.id);
            o.add("allMyCoach", users(store, store.coachesOf(owner.id), viewer));
            o.add("allMyBuddy", users(store, store.buddiesOf(owner.id), viewer));
            o.addProperty("stCount", store.studentsOf(owner.id).size() + store.virtualStudentsOf(owner.id).size());
            o.addProperty("wsOwn", store.finishedSheetsOf(owner.id).size());
            int coached = 0;
            for (JsonObject ws : store.workSheets.values()) {
                if (!Store.isTemplate(ws) && Store.isFinished(ws) && !owner.id.equals(J.str(ws, "ownerId"))
                        && Store.coachesOfSheet(ws).contains(owner.id)) {
                    coached++;
                }
            }
            o.addProperty("wsCoach", coached);
            J.put(o, "relation", store.relationNames(viewer, owner.id));
            return o;
        });

        r.add("POST", "/users/qa/get", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            JsonObject user = store.userJson(a);
            List<String> answers = a.qa.get(req.need("qaType"));
            if (answers != null) {
                J.put(user, "qaData", answers);
            }
            JsonObject o = J.obj();
            o.add("userData", user);
            return o;
        });

        r.add("POST", "/users/qa", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            a.qa.put(req.need("qaType"), req.list("qaTypeData"));
            return J.obj();
        });

        r.add("POST", "/props/now", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            JsonObject bio = J.obj();
            for (String k : BODY_KEYS) {
                bio.addProperty(k, a.body.getOrDefault(k, 0));
            }
            J.put(bio, "system", a.system);
            JsonObject o = J.obj();
            o.add("userBio", bio);
            return o;
        });

        r.add("POST", "/props/history", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            JsonObject o = J.obj();
            o.add("allProp", store.propHistory(a.id, req.need("propName")));
            return o;
        });

        // Deleting a recorded value makes the latest remaining one the current value.
        r.add("DELETE", "/props/{propId}", req -> {
            Store.Prop gone = null;
            for (Store.Prop p : store.props) {
                if (p.id.equals(req.p("propId"))) {
                    gone = p;
                }
            }
            if (gone == null) {
                throw new ApiError(404, "no such value");
            }
            store.props.remove(gone);
            Store.Account a = store.find(gone.ownerId);
            if (a != null) {
                setNumber(a, gone.name, store.latestProp(a.id, gone.name));
            }
            return J.obj();
        });

        // searchSetting: 0 anyone finds the user, 1 only by defined id, 2 nobody.
        r.add("POST", "/users/search", req -> {
            String me = req.need("ownerId");
            String text = req.s("searchString") == null ? "" : req.s("searchString").trim();
            List<Store.Account> found = new ArrayList<>();
            for (Store.Account a : store.accounts.values()) {
                if (a.virtual || a.id.equals(me) || text.isEmpty()) {
                    continue;
                }
                boolean byId = text.equalsIgnoreCase(a.userDefineId) && a.searchSetting != 2;
                boolean byName = a.searchSetting == 0 && (Store.lower(a.userName).contains(Store.lower(text))
                        || text.equalsIgnoreCase(a.email));
                if ("defineId".equals(req.s("mode")) ? byId : byId || byName) {
                    found.add(a);
                }
            }
            found.sort(Comparator.comparing(a -> Store.lower(a.userName)));
            JsonObject o = J.obj();
            o.add("userList", users(store, Store.page(found, req.i("skip"), req.i("limit")), me));
            return o;
        });

        r.add("POST", "/users/near", req -> {
            Store.Account me = store.need(req.need("ownerId"));
            store.locate(me, req.d("lat"), req.d("lng"));
            List<Store.Account> near = new ArrayList<>();
            if (me.located) {
                for (Store.Account a : store.accounts.values()) {
                    if (!a.virtual && a != me && a.located && a.searchSetting == 0 && Store.distance(me, a) <= NEAR_RADIUS) {
                        near.add(a);
                    }
                }
            }
            near.sort(Comparator.comparingDouble(a -> Store.distance(me, a)));
            JsonArray list = new JsonArray();
            for (Store.Account a : near) {
                JsonObject u = store.userJsonFor(a, me.id);
                u.addProperty("distance", (int) Math.round(Store.distance(me, a)));
                list.add(u);
            }
            JsonObject o = J.obj();
            o.add("near", list);
            return o;
        });

        // Friends of friends: buddies of the user's buddies who are not the user's buddies yet.
        r.add("POST", "/users/ff", req -> {
            String me = req.need("ownerId");
            List<Store.Account> ff = new ArrayList<>();
            for (Store.Account buddy : store.buddiesOf(me)) {
                for (Store.Account a : store.buddiesOf(buddy.id)) {
                    if (!a.id.equals(me) && !a.virtual && a.searchSetting != 2 && !store.isBuddy(me, a.id) && !ff.contains(a)) {
                        ff.add(a);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (Store.Account a : ff) {
                JsonObject u = store.userJsonFor(a, me);
                u.addProperty("cf", 1);
                list.add(u);
            }
            JsonObject o = J.obj();
            o.add("ff", list);
            return o;
        });

        r.add("POST", "/users/facebook", req -> {
            String me = req.s("ownerId");
            List<String> openIds = req.list("openIds");
            List<Store.Account> found = new ArrayList<>();
            for (Store.Account a : store.accounts.values()) {
                if (a.openId != null && openIds.contains(a.openId) && !a.id.equals(me)) {
                    found.add(a);
                }
            }
            JsonObject o = J.obj();
            o.add("userList", users(store, found, me));
            return o;
        });

        // Coaches (userType 1) the user has not as coach yet; nearest first, those without a
        // known place last with distance 0.
        r.add("POST", "/users/coaches/recommend", req -> {
            Store.Account me = store.need(req.need("ownerId"));
            store.locate(me, req.d("lat"), req.d("lng"));
            List<Store.Account> coaches = new ArrayList<>();
            for (Store.Account a : store.accounts.values()) {
                if (!a.virtual && a != me && a.userType == 1 && a.searchSetting != 2 && !store.isCoachOf(a.id, me.id)) {
                    coaches.add(a);
                }
            }
            coaches.sort(Comparator.comparingDouble(a -> me.located && a.located ? Store.distance(me, a) : Double.MAX_VALUE));
            JsonArray list = new JsonArray();
            for (Store.Account a : coaches) {
                JsonObject u = store.userJsonFor(a, me.id);
                u.addProperty("distance", me.located && a.located ? (int) Math.round(Store.distance(me, a)) : 0);
                list.add(u);
            }
            JsonObject o = J.obj();
            o.add("recommend", list);
            return o;
        });
    }

    static JsonArray users(Store store, List<Store.Account> list, String viewerId) {
        JsonArray out = new JsonArray();
        for (Store.Account a : list) {
            out.add(store.userJsonFor(a, viewerId));
        }
        return out;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "value is not a number");
        }
    }

    private static void setText(Store.Account a, String key, String value) {
        switch (key) {
            case "userName": a.userName = value; break;
            case "userTitle": a.userTitle = value; break;
            case "intro": a.intro = value; break;
            case "imageUrl": a.imageUrl = value; break;
            case "backgroundUrl": a.backgroundUrl = value; break;
            case "gender": a.gender = value; break;
            case "system": a.system = value; break;
            case "birthday":
                // The app sends yyyy-MM-dd and keeps the year as birthYear, the rest as birthday ("MM-dd").
                a.birthday = value;
                if (value != null && value.length() > 5 && value.charAt(4) == '-' && value.substring(0, 4).chars().allMatch(Character::isDigit)) {
                    a.birthYear = Integer.parseInt(value.substring(0, 4));
                    a.birthday = value.substring(5);
                }
                break;
            default:
                throw new ApiError(400, "unknown key " + key);
        }
    }

    static void setNumber(Store.Account a, String key, int n) {
        switch (key) {
            case "height": a.height = n; break;
            case "weight": a.weight = n; break;
            case "userType": a.userType = n; break;
            case "searchSetting": a.searchSetting = n; break;
            case "rankSetting": a.rankSetting = n; break;
            default: a.body.put(key, n);
        }
    }
}
