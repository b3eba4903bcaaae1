/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonObject;

/**
 * Sign-up, log-in (e-mail and password, or Facebook openId), token refresh, password reset and
 * change, push tokens, and the serial-number check (always refused).
 */
final class AccountRoutes {
    /** Error codes the app's screens test: sign-up 1 = the user exists; log-in above 100 = wrong password. */
    static final int USER_EXISTS = 1;
    static final int NO_SUCH_USER = 2;
    static final int WRONG_PASSWORD = 101;

    private AccountRoutes() {
    }

    static void register(Router r, Store store) {
        r.open("POST", "/users/signup", req -> {
            String email = Store.lower(req.s("email")).trim();
            String openId = req.s("openId");
            if (email.isEmpty() && J.blank(openId)) {
                throw new ApiError(400, "email missing");
            }
            if (store.byEmail(email) != null || store.byOpenId(openId) != null) {
                throw new ApiError(USER_EXISTS, "user already exists");
            }
            Store.Account a = new Store.Account();
            a.id = Store.newId();
            a.email = email.isEmpty() ? null : email;
            a.passwordHash = J.blank(req.s("password")) ? null : Store.hash(req.s("password"));
            a.openId = J.blank(openId) ? null : openId;
            a.userName = req.s("userName");
            a.birthYear = req.i("birthYear");
            a.deviceType = req.s("deviceType");
            a.language = req.i("language");
            a.createDTUTC = Store.now();
            store.accounts.put(a.id, a);
            return session(store, a, store.issueToken(a));
        });

        r.open("POST", "/users/login", req -> {
            Store.Account a;
            if (!J.blank(req.s("openId"))) {
                a = store.byOpenId(req.s("openId"));
                if (a == null) {
                    throw new ApiError(NO_SUCH_USER, "no user with this Facebook id");
                }
            } else {
                a = store.byEmail(req.s("email"));
                if (a == null) {
                    throw new ApiError(NO_SUCH_USER, "no user with this e-mail");
                }
                if (a.passwordHash == null || req.s("password") == null || !a.passwordHash.equals(Store.hash(req.s("password")))) {
                    throw new ApiError(WRONG_PASSWORD, "wrong password");
                }
            }
            store.locate(a, req.d("lat"), req.d("lng"));
            return session(store, a, store.issueToken(a));
        });

        r.open("POST", "/users/refreshtoken", req -> {
            Store.Account a = store.find(req.s("ownerId"));
            String oldToken = req.s("oldToken");
            if (a == null || oldToken == null || !a.id.equals(store.tokens.get(oldToken))) {
                throw new ApiError(401, "token expired");
            }
            store.locate(a, req.d("lat"), req.d("lng"));
            if (!J.blank(req.s("country"))) {
                a.country = req.s("country");
            }
            JsonObject o = session(store, a, store.issueToken(a));
            J.put(o, "androidVersion", store.androidVersion);
            J.put(o, "force", store.force);
            o.add("sponsorMap", store.sponsorMap.deepCopy());
            return o;
        });

        // The app counts any reply to this request as done, so an unknown address is refused
        // with an HTTP error.
        r.open("POST", "/users/reset", req -> {
            Store.Account a = store.byEmail(req.s("email"));
            if (a == null) {
                throw new ApiError(NO_SUCH_USER, "no user with this e-mail", 404);
            }
            a.resetCode = Store.newId();
            JsonObject o = J.obj();
            J.put(o, "email", a.email);
            return o;
        });

        r.add("POST", "/users/password", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            if (a.passwordHash == null || req.s("oldPassword") == null || !a.passwordHash.equals(Store.hash(req.s("oldPassword")))) {
                throw new ApiError(WRONG_PASSWORD, "wrong password");
            }
            a.passwordHash = Store.hash(req.need("newPassword"));
            return J.obj();
        });

        r.add("POST", "/users/fcmtoken", req -> {
            Store.Account a = store.need(req.need("ownerId"));
            String t = req.need("fcmToken");
            if (!a.fcmTokens.contains(t)) {
                a.fcmTokens.add(t);
            }
            return J.obj();
        });

        // Serial-number redemption is a licence check: the stand-in never grants it.
        r.add("POST", "/users/sno", req -> {
            throw new ApiError(403, "serial number refused");
        });
    }

    /**
     * What log-in, sign-up and refresh answer: the signed-in user as the app keeps it, with the
     * token and the catalogue's action links.
     */
    static JsonObject session(Store store, Store.Account a, String token) {
        JsonObject o = J.obj();
        J.put(o, "token", token);
        J.put(o, "userId", a.id);
        J.put(o, "id", a.id);
        J.put(o, "userName", a.userName);
        J.put(o, "userTitle", a.userTitle);
        J.put(o, "userDefineId", a.userDefineId);
        J.put(o, "email", a.email);
        J.put(o, "gender", a.gender);
        J.put(o, "imageUrl", a.imageUrl);
        J.put(o, "backgroundUrl", a.backgroundUrl);
        J.put(o, "subType", a.subType);
        J.put(o, "system", a.system);
        J.put(o, "userType", a.userType);
        J.put(o, "height", a.height);
        J.put(o, "weight", a.weight);
        J.put(o, "birthYear", a.birthYear);
        J.put(o, "openId", a.openId);
        J.put(o, "userPurchase", a.userPurchase);
        J.put(o, "wsOwn", store.finishedSheetsOf(a.id).size());
        o.add("actiontourl", store.catalog.actionToUrl());
        return o;
    }
}
