/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comments on work sheets and in users' guest books: add, list, hide, edit. Adding one leaves a
 * notice for the user it is addressed to.
 */
final class CommentRoutes {
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private CommentRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/comments/worksheet", req -> {
            JsonObject ws = store.needWs(req.need("workSheetId"));
            Store.Comment c = add(store, req);
            c.workSheetId = J.str(ws, "id");
            c.toUserId = req.s("toUserId");
            if (c.toUserId != null && !c.toUserId.equals(c.ownerId) && store.find(c.toUserId) != null) {
                store.notify(c.toUserId, Store.COMMENT, "NOTIFY_NEW_COMMENT", c.ownerId, null,
                        WorkSheetRoutes.payload(ws, store.find(c.ownerId)));
            }
            return J.obj();
        });

        r.add("GET", "/comments/worksheet/{id}", req -> {
            JsonArray list = new JsonArray();
            for (Store.Comment c : store.comments) {
                if (!c.hidden && req.p("id").equals(c.workSheetId)) {
                    list.add(json(store, c));
                }
            }
            JsonObject o = J.obj();
            o.add("comments", list);
            return o;
        });

        // A guest-book comment marks the book as having news (commentState) until its owner reads it.
        r.add("POST", "/comments/user", req -> {
            Store.Account to = store.need(req.need("toUserId"));
            Store.Comment c = add(store, req);
            c.toUserId = to.id;
            if (!to.id.equals(c.ownerId)) {
                to.commentState = 1;
                JsonObject payload = J.obj();
                Store.Account from = store.find(c.ownerId);
                J.put(payload, "userName", from == null ? null : from.userName);
                store.notify(to.id, Store.COMMENT, "NOTIFY_USER_COMMENT", c.ownerId, null, payload);
            }
            return J.obj();
        });

        r.add("GET", "/comments/user/{id}", req -> {
            Store.Account owner = store.need(req.p("id"));
            if (owner.id.equals(req.q("myUserId"))) {
                owner.commentState = 0;
            }
            JsonArray list = new JsonArray();
            for (Store.Comment c : store.comments) {
                if (!c.hidden && c.workSheetId == null && owner.id.equals(c.toUserId)) {
                    list.add(json(store, c));
                }
            }
            JsonObject o = J.obj();
            o.add("comments", list);
            return o;
        });

        r.add("POST", "/comments/hide", req -> {
            need(store, req.need("commentId")).hidden = true;
            return J.obj();
        });

        r.add("POST", "/comments/update", req -> {
            Store.Comment c = need(store, req.need("commentId"));
            if (req.s("commentText") != null) {
                c.text = req.s("commentText");
            }
            c.moreAG = req.a("moreAG") != null ? req.a("moreAG").deepCopy() : new JsonArray();
            return J.obj();
        });
    }

    private static Store.Comment add(Store store, Req req) {
        Store.Comment c = new Store.Comment();
        c.id = Store.newId();
        c.ownerId = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
        c.text = req.s("commentText") == null ? "" : req.s("commentText");
        if (req.a("moreAG") != null) {
            c.moreAG = req.a("moreAG").deepCopy();
        }
        c.createDTUTC = Store.now();
        store.comments.add(c);
        return c;
    }

    private static Store.Comment need(Store store, String id) {
        for (Store.Comment c : store.comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new ApiError(404, "no such comment");
    }

    /** A comment as the app's CommentData; the first link in its text becomes its mediaObj. */
    private static JsonObject json(Store store, Store.Comment c) {
        JsonObject o = J.obj();
        J.put(o, "id", c.id);
        J.put(o, "comment", c.text);
        J.put(o, "ownerId", c.ownerId);
        J.put(o, "workSheetId", c.workSheetId);
        o.addProperty("createDTUTC", c.createDTUTC);
        Store.Account author = store.find(c.ownerId);
        if (author != null) {
            J.put(o, "userName", author.userName);
            J.put(o, "userImageUrl", author.imageUrl);
        }
        o.add("moreAG", c.moreAG.deepCopy());
        Matcher m = URL.matcher(c.text);
        if (m.find()) {
            JsonObject media = J.obj();
            media.addProperty("url", m.group());
            o.add("mediaObj", media);
        }
        return o;
    }
}
