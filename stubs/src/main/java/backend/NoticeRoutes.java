/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices other routes leave for a user, in four lists: invite (requests), comment (comments
 * and sheets signed by their owner), wsdone (sheets signed, new sheets, help-coach invites) and
 * system (announcements). Reading a page of a list marks those notices read.
 */
final class NoticeRoutes {
    private NoticeRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/notifications/check", req -> {
            String me = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
            int invite = 0;
            int comment = 0;
            int wsdone = 0;
            int system = 0;
            for (Store.Notice n : store.notices) {
                if (n.read || !n.toUserId.equals(me)) {
                    continue;
                }
                switch (n.category) {
                    case Store.INVITE: invite++; break;
                    case Store.COMMENT: comment++; break;
                    case Store.WSDONE: wsdone++; break;
                    default: system++;
                }
            }
            JsonObject o = J.obj();
            o.addProperty("notifCounts", invite);
            o.addProperty("comment", comment);
            o.addProperty("wsdone", wsdone);
            o.addProperty("announce", system);
            return o;
        });

        // The operator's side: an announcement (body, optional title, and a url or a market link)
        // becomes a system notice of every user there is.
        r.add("POST", "/notifications/system", req -> {
            String body = req.need("body");
            JsonObject payload = J.obj();
            J.put(payload, "url", req.s("url"));
            J.put(payload, "market", req.s("market"));
            for (Store.Account a : store.accounts.values()) {
                if (!a.virtual) {
                    store.notify(a.id, Store.SYSTEM, "ANNOUNCE", req.user.id, req.s("title"), payload.deepCopy()).body = body;
                }
            }
            return J.obj();
        });

        // category: invite, comment, wsdone or system; the token's user's notices, newest first.
        r.add("GET", "/notifications/{category}", req -> {
            String category = req.p("category");
            if (!Store.INVITE.equals(category) && !Store.COMMENT.equals(category)
                    && !Store.WSDONE.equals(category) && !Store.SYSTEM.equals(category)) {
                throw new ApiError(404, "no such notice list");
            }
            List<Store.Notice> list = new ArrayList<>();
            for (int i = store.notices.size() - 1; i >= 0; i--) {
                Store.Notice n = store.notices.get(i);
                if (n.toUserId.equals(req.user.id) && n.category.equals(category)) {
                    list.add(n);
                }
            }
            JsonArray out = new JsonArray();
            for (Store.Notice n : Store.page(list, req.qInt("skip", 0), req.qInt("limit", 0))) {
                n.read = true;
                out.add(store.noticeJson(n));
            }
            JsonObject o = J.obj();
            o.add("notifs", out);
            return o;
        });
    }
}
