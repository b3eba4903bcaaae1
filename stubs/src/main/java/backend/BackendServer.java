/*
 * Stand-in for the app's backend server, used by the phone app's DownloadTask and UploadTask
 * (through the util/SendData* request classes and UpData); not the real server. It keeps
 * everything in memory, answers on 127.0.0.1 (port 18080 by default), and is built on the JDK's
 * com.sun.net.httpserver and Gson. The action catalogue comes from backend/actions.json.
 *
 * Start: BackendServer.start(port) (tests), or main() with an optional port. Stop: stop().
 * The operator's side (Java calls): setAndroidVersion, setSponsors (both sent with each token
 * refresh), fcmTokens (the push tokens a user registered).
 *
 * Replies under /api are {"response": {...}}; a refused request is {"response": {"err": {code,
 * message}}} with HTTP 200, except where the caller can only tell success from a failed request
 * (PUT, uploads, /users/reset), which get an HTTP error. Every /api route but those marked "open" needs
 * ?access_token= with a token from sign-up, log-in or refresh.
 *
 * Route table (R.string.api = http://127.0.0.1:18080/api)           DownloadTask / UploadTask
 *   POST   /users/signup                       open                  signUp
 *   POST   /users/login                        open                  login
 *   POST   /users/refreshtoken                 open (oldToken)       reflashToken
 *   POST   /users/reset                        open                  reset
 *   POST   /users/password                                           changePassword
 *   POST   /users/fcmtoken                                           addUserFCMToken
 *   POST   /users/sno                          always refused        verifyUserSNO
 *   GET    /users/{id}                                               getUserData
 *   PUT    /users/{id}                                               putUserData
 *   POST   /users/update                                             updateUserData
 *   POST   /users/defineid                                           addUserDefineId
 *   GET    /users/{id}/stat?myUserId=                                getUserStat
 *   POST   /users/qa/get                                             getUserQA
 *   POST   /users/qa                                                 setUserQA
 *   POST   /props/now                                                getAllPropNow
 *   POST   /props/history                                            getPropHistory
 *   DELETE /props/{propId}?ownerId=                                  removeProp
 *   POST   /users/search                                             findBuddy
 *   POST   /users/near                                               findNear
 *   POST   /users/ff                                                 findMyFF
 *   POST   /users/facebook                                           checkFBUsersInNornetro
 *   POST   /users/coaches/recommend                                  getRecommendCoach
 *   POST   /worksheets                                               createNewWorkSheet
 *   POST   /worksheets/templates                                     createNewTemplateWS
 *   GET    /worksheets/{id}                                          getWorkSheetDetail
 *   PUT    /worksheets/{id}                                          upLoadWorkSheet
 *   POST   /worksheets/details                                       getWorkSheetsDetail
 *   GET    /worksheets/day?ownerId=&day=&month=&year=                getDayWorkSheetDetail
 *   GET    /worksheets/day/students?coachId=&day=&month=&year=       getDayWorkSheetDetailOfMyStudent
 *   GET    /worksheets/month?ownerId=&month=&year=                   getMonthWorkSheet
 *   GET    /worksheets/month/students?coachId=&month=&year=          getMonthWorkSheetOfMyStudents
 *   POST   /worksheets/existdates                                    checkWorkSheetCountFromTo
 *   POST   /worksheets/since                                         getWorkSheetSince
 *   POST   /worksheets/finished                                      getWorkSheetFinishedList
 *   POST   /worksheets/latestfinished                                getLatestFinishedWSUserWithAD
 *   POST   /worksheets/copy                                          copyWorkSheet
 *   POST   /worksheets/move                                          moveWorkSheet
 *   POST   /worksheets/delete                                        deleteWorkSheet
 *   POST   /worksheets/sign                                          signWorkSheet
 *   POST   /worksheets/engval                                        updateWorkSheetEngVal
 *   POST   /worksheets/merge                                         mergeWorkSheet
 *   POST   /worksheets/synctarget                                    updateSyncWorkSheetTarget
 *   POST   /worksheets/tags                                          updateTags
 *   POST   /worksheets/tags/add                                      addNewTags
 *   POST   /worksheets/actiongroups                                  updateActionGroupsInWS
 *   POST   /worksheets/actiongroups/order                            setActionGroupsDisplayIndexInWS
 *   POST   /worksheets/templates/search                              getMyWorkSheetTemplate
 *   POST   /worksheets/templates/copy                                copyWorkSheetTemplate
 *   POST   /worksheets/likes                                         addWSTU
 *   POST   /worksheets/likes/users                                   getWSTUWithUserData
 *   POST   /actiongroups                                             actionGroupCreateActions
 *   POST   /actiongroups/update                                      actionGroupUpdateAction
 *   DELETE /actiongroups/{id}?workSheetId=&ownerId=                  actionGroupRemoveActions
 *   POST   /actiongroups/tag                                         tagActionGroups
 *   POST   /actiongroups/history                                     getActionHistoryList
 *   POST   /actiongroups/history/total                               getActionHistoryTotal
 *   POST   /actiongroups/history/action                              getMyAGHistoryListOfNornetroId
 *   POST   /actiongroups/summary                                     getMyAGSummaryOfNornetroId
 *   GET    /systemkv                           open                  getSystemKV
 *   POST   /actions/search                                           searchKey
 *   POST   /actions/detail                                           getNornetroActionData
 *   POST   /actions/favorites/add                                    addNornetroIdAsFavorite
 *   POST   /actions/favorites/remove                                 removeNornetroIdAsFavorite
 *   POST   /qrcodes/query                                            queryByQrCode
 *   POST   /comments/worksheet                                       addNewCommentToWS
 *   GET    /comments/worksheet/{workSheetId}                         getCommentsInWS
 *   POST   /comments/user                                            addNewCommentToUser
 *   GET    /comments/user/{ownerId}?myUserId=                        getCommentsInUser
 *   POST   /comments/hide                                            hideComment
 *   POST   /comments/update                                          updateComment2
 *   POST   /relations/request/buddy                                  requestAsBuddy
 *   POST   /relations/request/coach                                  requestAsCoach
 *   POST   /relations/request/student                                requestAsStudent
 *   POST   /relations/confirm                                        confirmMyRelation
 *   POST   /relations/remove                                         removeMyRelation
 *   POST   /relations/mine                                           getMyBuddy
 *   GET    /relations/isstudent?userId=                              isUserMyStudent
 *   POST   /relations/favorites/add                                  addBuddyToFavorite
 *   POST   /relations/favorites/remove                               removeBuddyFromFavorite
 *   POST   /vstudents                                                coachCreateVUser
 *   POST   /vstudents/remove                                         removeVStudent
 *   POST   /vstudents/merge                                          requestMergeVS
 *   POST   /vstudents/merge/accept                                   acceptMerge
 *   POST   /vstudents/merge/cancel/coach                             cancelMergeByCoach
 *   POST   /vstudents/merge/cancel/user                              cancelMergeByRUser
 *   POST   /recommends                                               recommandCoachToStudent
 *   POST   /recommends/confirm                                       confirmCoachToStudentRecommand
 *   POST   /notifications/check                                      checkNotifiaction2
 *   GET    /notifications/invite?skip=&limit=                        getMyNotification
 *   GET    /notifications/comment?skip=&limit=                       getCommentNotification
 *   GET    /notifications/wsdone?skip=&limit=                        getWsdoneNotification
 *   GET    /notifications/system?skip=&limit=                        getSystemNotification
 *   POST   /notifications/system               the operator's side: an announcement to every user
 *   POST   /walls                                                    getWalls
 *   POST   /walls/news                         the operator's side: a news item for every wall
 *   POST   /ranks/weekly                                             getRankUserWeeklyWorkData
 *   POST   /purchases                                                addPurchase
 *   POST   /subscriptions                                            addSubscription
 *   POST   /purchases/orders                                         getMyPurchaseOrders
 *   POST   /s3storages/{container}/upload?ownerId=&fileUsage=[&workSheetId=]   UploadTask
 *   GET    /files/{name}                       (not under /api)      the uploaded files
 * U-Gym machine (R.string.ugym_api = http://127.0.0.1:18080/ugym), no token:
 *   GET    /machines/register?machineId=                             machineRegister
 *   GET    /machines/{id}/close                                      workoutForceClose
 *   GET    /machines/{id}/sets?since=                                workoutOutputLimitTime
 *   POST   /machines/{id}/sets                 the machine's side: posts a set (or an array)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;

    private final Gson gson = new Gson();
    private final Store store = new Store(Catalog.load());
    private final Router api = new Router();
    private final Router ugym = new Router();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final int port;

    private BackendServer(int port) throws IOException {
        AccountRoutes.register(api, store);
        UserRoutes.register(api, store);
        WorkSheetRoutes.register(api, store);
        ActionGroupRoutes.register(api, store);
        CatalogRoutes.register(api, store);
        CommentRoutes.register(api, store);
        RelationRoutes.register(api, store);
        NoticeRoutes.register(api, store);
        RankRoutes.register(api, store);
        PurchaseRoutes.register(api, store);
        FileRoutes.register(api, store);
        UGymRoutes.register(ugym, store);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api", ex -> serve(ex, "/api", api, true));
        server.createContext("/ugym", ex -> serve(ex, "/ugym", ugym, false));
        server.createContext("/files", this::file);
        server.setExecutor(executor);
        this.port = server.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return port;
    }

    /**
     * The operator's side: the newest app version the token refresh announces ("" for none) and
     * whether updating is forced (1) or may be put off (0).
     */
    public void setAndroidVersion(String version, int force) {
        synchronized (store) {
            store.androidVersion = version;
            store.force = force;
        }
    }

    /**
     * The operator's side: the sponsors the token refresh hands out for a placement (e.g.
     * loginAlert, loginAD), a JSON array of {sponsorName, sponsorText, sponsorImgUrl, sponsorUrl,
     * status}; null removes the placement.
     */
    public void setSponsors(String placement, String sponsorsJson) {
        synchronized (store) {
            store.sponsorMap.remove(placement);
            if (sponsorsJson != null) {
                store.sponsorMap.add(placement, JsonParser.parseString(sponsorsJson).getAsJsonArray());
            }
        }
    }

    /** The operator's side: the push tokens a user's devices registered. */
    public java.util.List<String> fcmTokens(String userId) {
        synchronized (store) {
            Store.Account a = store.find(userId);
            return a == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<>(a.fcmTokens);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/api");
    }

    /**
     * Runs the route for the request. Under /api the handler's object is sent as "response";
     * under /ugym it is the reply itself, with ErrPairs added.
     */
    private void serve(HttpExchange ex, String prefix, Router router, boolean isApi) throws IOException {
        String method = ex.getRequestMethod();
        try {
            String path = ex.getRequestURI().getRawPath().substring(prefix.length());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            JsonElement json = null;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                json = JsonParser.parseString(text);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req req = new Req(method, path, query, json, raw, contentType,
                    "http://" + (host != null ? host : "127.0.0.1:" + port));
            Router.Route route = router.find(method, path, req.params);
            if (route == null) {
                throw new ApiError(404, "no route " + method + " " + path, 404);
            }
            JsonObject result;
            synchronized (store) {
                if (!route.open) {
                    req.user = store.byToken(query.get("access_token"));
                    if (req.user == null) {
                        throw new ApiError(401, "invalid access token");
                    }
                }
                result = route.handler.handle(req);
            }
            send(ex, 200, isApi ? wrap(result) : ugymReply(result, 0, ""));
        } catch (ApiError e) {
            int status = e.status != 200 ? e.status : httpErrors(ex, method, prefix) ? 400 : 200;
            if (isApi) {
                JsonObject err = new JsonObject();
                err.addProperty("code", e.code);
                err.addProperty("message", e.getMessage());
                JsonObject response = new JsonObject();
                response.add("err", err);
                send(ex, status, wrap(response));
            } else {
                send(ex, status, ugymReply(new JsonObject(), e.code, e.getMessage()));
            }
        } catch (JsonParseException | IllegalStateException e) {
            send(ex, 400, wrap(errorOf(400, "bad request: " + e.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, wrap(errorOf(500, String.valueOf(e))));
        }
    }

    /**
     * PUT replies and uploads reach the app's callbacks only as success or failure, so a refusal
     * there is an HTTP error.
     */
    private static boolean httpErrors(HttpExchange ex, String method, String prefix) {
        return "PUT".equals(method) || ex.getRequestURI().getRawPath().startsWith(prefix + "/s3storages/");
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/files/") ? path.substring("/files/".length()) : "";
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(name);
        }
        if (!"GET".equals(ex.getRequestMethod()) || f == null) {
            send(ex, 404, wrap(errorOf(404, "no such file")));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        ex.sendResponseHeaders(200, f.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(f.data);
        }
    }

    private static JsonObject wrap(JsonObject response) {
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o;
    }

    private static JsonObject errorOf(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("err", err);
        return response;
    }

    private static JsonObject ugymReply(JsonObject reply, int code, String message) {
        JsonObject pair = new JsonObject();
        pair.addProperty("ErrCode", code);
        pair.addProperty("ErrMsg", message);
        JsonArray pairs = new JsonArray();
        pairs.add(pair);
        reply.add("ErrPairs", pairs);
        return reply;
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
