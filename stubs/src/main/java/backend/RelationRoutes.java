/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Buddies, coaches and students: requests and their answers, removal, favourites; virtual
 * students (made by a coach) and merging one into a real user; coaches recommended to students.
 *
 * A request leaves the other user an invite notice whose type names what the requester becomes
 * for them: REQUEST_AS_BUDDY, REQUEST_AS_COACH (the requester would coach them), REQUEST_AS_STUDENT
 * (the requester would be their student); REQUEST_MERGE_VS and RECOMMAND_COACH likewise.
 */
final class RelationRoutes {
    private RelationRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/relations/request/buddy", req -> {
            String me = req.need("myOwnerId");
            String other = store.need(req.need("buddyOwnerId")).id;
            if (store.buddyRelation(me, other) == null) {
                store.addRelation("buddy", me, me, other, false).message = req.s("userMessage");
                store.notify(other, Store.INVITE, "REQUEST_AS_BUDDY", me, req.s("userMessage"), null);
            }
            return J.obj();
        });

        // I ask coachOwnerId to coach me.
        r.add("POST", "/relations/request/coach", req -> {
            String me = req.need("myOwnerId");
            String coach = store.need(req.need("coachOwnerId")).id;
            if (store.coachRelation(coach, me) == null) {
                store.addRelation("coach", me, coach, me, false).message = req.s("userMessage");
                store.notify(coach, Store.INVITE, "REQUEST_AS_STUDENT", me, req.s("userMessage"), null);
            }
            return J.obj();
        });

        // I ask studentOwnerId to be my student.
        r.add("POST", "/relations/request/student", req -> {
            String me = req.need("myOwnerId");
            String student = store.need(req.need("studentOwnerId")).id;
            if (store.coachRelation(me, student) == null) {
                store.addRelation("coach", me, me, student, false).message = req.s("userMessage");
                store.notify(student, Store.INVITE, "REQUEST_AS_COACH", me, req.s("userMessage"), null);
            }
            return J.obj();
        });

        // otherOwnerId answers (state yes / no) the request of type made by myOwnerId.
        r.add("POST", "/relations/confirm", req -> {
            String requester = req.need("myOwnerId");
            String me = req.need("otherOwnerId");
            String type = req.need("type");
            Store.Relation rel;
            switch (type) {
                case "REQUEST_AS_BUDDY":
                    rel = store.buddyRelation(requester, me);
                    break;
                case "REQUEST_AS_STUDENT":
                    rel = store.coachRelation(me, requester);
                    break;
                case "REQUEST_AS_COACH":
                    rel = store.coachRelation(requester, me);
                    break;
                default:
                    throw new ApiError(400, "unknown request type " + type);
            }
            if (rel == null || rel.active || !rel.requesterId.equals(requester)) {
                throw new ApiError(404, "no such request");
            }
            if ("yes".equals(req.s("state"))) {
                rel.active = true;
            } else {
                store.relations.remove(rel);
            }
            for (Iterator<Store.Notice> it = store.notices.iterator(); it.hasNext(); ) {
                Store.Notice n = it.next();
                if (n.toUserId.equals(me) && n.type.equals(type) && requester.equals(n.fromUserId)) {
                    it.remove();
                }
            }
            return J.obj();
        });

        // relation: buddy (ends every tie), student / coach (ends that role, they stay buddies),
        // buddyRequest / studentRequest / coachRequest (withdraws my request).
        r.add("POST", "/relations/remove", req -> {
            String me = req.need("myOwnerId");
            String other = req.need("otherOwnerId");
            String relation = req.need("relation");
            switch (relation) {
                case "buddy":
                    store.relations.removeIf(x -> x.active && (x.a.equals(me) && x.b.equals(other) || x.a.equals(other) && x.b.equals(me)));
                    store.favouriteUsers.getOrDefault(me, new LinkedHashSet<>()).remove(other);
                    break;
                case "student":
                    endRole(store, store.coachRelation(me, other), me, other);
                    break;
                case "coach":
                    endRole(store, store.coachRelation(other, me), me, other);
                    break;
                case "buddyRequest":
                    withdraw(store, store.buddyRelation(me, other), me, other, "REQUEST_AS_BUDDY");
                    break;
                case "studentRequest":
                    withdraw(store, store.coachRelation(me, other), me, other, "REQUEST_AS_COACH");
                    break;
                case "coachRequest":
                    withdraw(store, store.coachRelation(other, me), me, other, "REQUEST_AS_STUDENT");
                    break;
                default:
                    throw new ApiError(400, "unknown relation " + relation);
            }
            return J.obj();
        });

        // My real students, virtual students, coaches and buddies; requests I sent that are not
        // answered yet are listed too, with wait 1.
        r.add("POST", "/relations/mine", req -> {
            String me = req.need("myOwnerId");
            JsonArray students = new JsonArray();
            JsonArray coaches = new JsonArray();
            JsonArray buddies = new JsonArray();
            for (Store.Relation x : store.relations) {
                boolean mine = x.active || x.requesterId.equals(me);
                if (!mine) {
                    continue;
                }
                if ("buddy".equals(x.kind) && (x.a.equals(me) || x.b.equals(me))) {
                    add(store, buddies, x.a.equals(me) ? x.b : x.a, me);
                } else if ("coach".equals(x.kind) && x.a.equals(me)) {
                    add(store, students, x.b, me);
                } else if ("coach".equals(x.kind) && x.b.equals(me)) {
                    add(store, coaches, x.a, me);
                }
            }
            JsonObject o = J.obj();
            o.add("allMyRStudent", students);
            o.add("allMyVStudent", UserRoutes.users(store, store.virtualStudentsOf(me), me));
            o.add("allMyCoach", coaches);
            o.add("allMyBuddy", buddies);
            return o;
        });

        r.add("GET", "/relations/isstudent", req -> {
            String user = req.q("userId");
            JsonObject o = J.obj();
            o.addProperty("studentState", user != null && store.isCoachOf(req.user.id, user));
            J.put(o, "userId", user);
            return o;
        });

        r.add("POST", "/relations/favorites/add", req -> favourite(store, req, true));
        r.add("POST", "/relations/favorites/remove", req -> favourite(store, req, false));

        r.add("POST", "/vstudents", req -> {
            Store.Account coach = store.need(req.need("coachOwnerId"));
            Store.Account v = new Store.Account();
            v.id = Store.newId();
            v.virtual = true;
            v.coachId = coach.id;
            v.userName = req.need("userName").trim();
            v.system = coach.system;
            v.createDTUTC = Store.now();
            store.accounts.put(v.id, v);
            JsonObject o = J.obj();
            J.put(o, "userId", v.id);
            return o;
        });

        r.add("POST", "/vstudents/remove", req -> {
            Store.Account v = virtualOf(store, req.need("vOwnerId"), req.need("coachOwnerId"));
            if (v.willMergedTo != null) {
                store.removeNotices(v.willMergedTo, "REQUEST_MERGE_VS", "vStudentId", v.id);
            }
            for (JsonObject ws : new ArrayList<>(store.workSheets.values())) {
                if (v.id.equals(J.str(ws, "ownerId"))) {
                    store.deleteSheet(J.str(ws, "id"));
                }
            }
            store.props.removeIf(p -> p.ownerId.equals(v.id));
            store.accounts.remove(v.id);
            return J.obj();
        });

        // The coach asks rOwnerId to take over the virtual student's records.
        r.add("POST", "/vstudents/merge", req -> {
            String coach = req.need("coachOwnerId");
            Store.Account v = virtualOf(store, req.need("vOwnerId"), coach);
            Store.Account real = store.need(req.need("rOwnerId"));
            if (real.virtual) {
                throw new ApiError(400, "cannot merge into a virtual student");
            }
            if (v.willMergedTo != null) {
                store.removeNotices(v.willMergedTo, "REQUEST_MERGE_VS", "vStudentId", v.id);
            }
            v.willMergedTo = real.id;
            store.notify(real.id, Store.INVITE, "REQUEST_MERGE_VS", coach, null, mergePayload(v, real.id, coach));
            return J.obj();
        });

        // The real user accepts: the virtual student's sheets and measures become theirs, and the
        // coach becomes their coach.
        r.add("POST", "/vstudents/merge/accept", req -> {
            String coach = req.need("coachOwnerId");
            Store.Account v = virtualOf(store, req.need("vOwnerId"), coach);
            Store.Account real = store.need(req.need("rOwnerId"));
            if (!real.id.equals(v.willMergedTo)) {
                throw new ApiError(404, "no such merge request");
            }
            for (JsonObject ws : store.workSheets.values()) {
                if (v.id.equals(J.str(ws, "ownerId"))) {
                    ws.addProperty("ownerId", real.id);
                }
            }
            for (JsonObject g : store.actionGroups.values()) {
                if (v.id.equals(J.str(g, "ownerId"))) {
                    g.addProperty("ownerId", real.id);
                }
            }
            for (Store.Prop p : store.props) {
                if (p.ownerId.equals(v.id)) {
                    p.ownerId = real.id;
                }
            }
            Store.Relation rel = store.coachRelation(coach, real.id);
            if (rel == null) {
                store.addRelation("coach", coach, coach, real.id, true);
            } else {
                rel.active = true;
            }
            store.accounts.remove(v.id);
            store.removeNotices(real.id, "REQUEST_MERGE_VS", "vStudentId", v.id);
            return J.obj();
        });

        r.add("POST", "/vstudents/merge/cancel/coach", req -> {
            Store.Account v = virtualOf(store, req.need("vOwnerId"), req.need("coachOwnerId"));
            if (v.willMergedTo != null) {
                store.removeNotices(v.willMergedTo, "REQUEST_MERGE_VS", "vStudentId", v.id);
            }
            v.willMergedTo = null;
            return J.obj();
        });

        r.add("POST", "/vstudents/merge/cancel/user", req -> {
            String real = req.need("rOwnerId");
            String coach = req.need("coachOwnerId");
            for (Store.Account v : store.virtualStudentsOf(coach)) {
                if (real.equals(v.willMergedTo)) {
                    v.willMergedTo = null;
                    store.removeNotices(real, "REQUEST_MERGE_VS", "vStudentId", v.id);
                }
            }
            return J.obj();
        });

        // A coach recommends another coach (myRecomamndCoachId) to a student of theirs.
        r.add("POST", "/recommends", req -> {
            String by = req.need("myOwnerId");
            Store.Account coach = store.need(req.need("myRecomamndCoachId"));
            Store.Account student = store.need(req.need("myStudentId"));
            Store.Recommend rec = new Store.Recommend();
            rec.id = Store.newId();
            rec.byCoachId = by;
            rec.coachId = coach.id;
            rec.studentId = student.id;
            store.recommends.add(rec);
            JsonObject payload = J.obj();
            payload.addProperty("recommandId", rec.id);
            payload.addProperty("studentId", student.id);
            payload.addProperty("coachId", coach.id);
            Store.Account from = store.find(by);
            J.put(payload, "userName", from == null ? null : from.userName);
            store.notify(student.id, Store.INVITE, "RECOMMAND_COACH", coach.id, null, payload);
            return J.obj();
        });

        r.add("POST", "/recommends/confirm", req -> {
            Store.Recommend rec = null;
            for (Store.Recommend x : store.recommends) {
                if (x.id.equals(req.need("recommandId"))) {
                    rec = x;
                }
            }
            if (rec == null) {
                throw new ApiError(404, "no such recommendation");
            }
            if ("yes".equals(req.s("state"))) {
                Store.Relation rel = store.coachRelation(rec.coachId, rec.studentId);
                if (rel == null) {
                    store.addRelation("coach", rec.studentId, rec.coachId, rec.studentId, true);
                } else {
                    rel.active = true;
                }
            }
            store.recommends.remove(rec);
            store.removeNotices(rec.studentId, "RECOMMAND_COACH", "recommandId", rec.id);
            return J.obj();
        });
    }

    private static JsonObject favourite(Store store, Req req, boolean on) {
        String me = req.need("myOwnerId");
        Store.Account buddy = store.need(req.need("buddyOwnerId"));
        if (on) {
            store.favouriteUsers.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(buddy.id);
        } else {
            store.favouriteUsers.computeIfAbsent(me, k -> new LinkedHashSet<>()).remove(buddy.id);
        }
        JsonObject o = J.obj();
        o.add("userData", store.userJsonFor(buddy, me));
        return o;
    }

    private static void endRole(Store store, Store.Relation rel, String me, String other) {
        if (rel == null || !rel.active) {
            throw new ApiError(404, "no such relation");
        }
        store.relations.remove(rel);
        store.ensureBuddies(me, other);
    }

    private static void withdraw(Store store, Store.Relation rel, String me, String other, String noticeType) {
        if (rel == null || rel.active || !rel.requesterId.equals(me)) {
            throw new ApiError(404, "no such request");
        }
        store.relations.remove(rel);
        store.notices.removeIf(n -> n.toUserId.equals(other) && n.type.equals(noticeType) && me.equals(n.fromUserId));
    }

    private static void add(Store store, JsonArray list, String id, String viewer) {
        Store.Account a = store.find(id);
        if (a != null) {
            list.add(store.userJsonFor(a, viewer));
        }
    }

    private static Store.Account virtualOf(Store store, String vId, String coachId) {
        Store.Account v = store.find(vId);
        if (v == null || !v.virtual || !coachId.equals(v.coachId)) {
            throw new ApiError(404, "no such virtual student");
        }
        return v;
    }

    private static JsonObject mergePayload(Store.Account v, String realId, String coachId) {
        JsonObject p = J.obj();
        p.addProperty("waitVS", 1);
        p.addProperty("rStudentId", realId);
        p.addProperty("vStudentId", v.id);
        p.addProperty("coachId", coachId);
        J.put(p, "userName", v.userName);
        return p;
    }
}
