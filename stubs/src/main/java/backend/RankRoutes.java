/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The weekly rank, computed from the finished work sheets stored, and the news wall.
 */
final class RankRoutes {
    /** Length of each rank list and of the latest-finished list. */
    static final int TOP = 50;

    private RankRoutes() {
    }

    private static final class Entry {
        Store.Account user;
        int w;
        double c;
        final List<String> sheets = new ArrayList<>();
        int rank1;
        int rank2;
        int rank1B;
        int rank2B;
        int rank1G;
        int rank2G;
    }

    static void register(Router r, Store store) {
        // weekNumber / year name an ISO week; year 9999 (what the app sends) is the current week.
        // Users whose rankSetting is not 0 are left out. w is the load (calWeight) and c the
        // calories (calCalorie) of their finished sheets of that week, skipped groups not counted.
        r.add("POST", "/ranks/weekly", req -> {
            LocalDate monday = monday(req.i("year"), req.i("weekNumber"));
            LocalDate sunday = monday.plusDays(6);
            List<Entry> entries = new ArrayList<>();
            for (Store.Account a : store.accounts.values()) {
                if (a.virtual || a.rankSetting != 0) {
                    continue;
                }
                Entry e = new Entry();
                e.user = a;
                for (JsonObject ws : store.finishedSheetsOf(a.id)) {
                    LocalDate d = Store.date(J.str(ws, "scheduleDate"));
                    if (d == null || d.isBefore(monday) || d.isAfter(sunday)) {
                        continue;
                    }
                    e.sheets.add(J.str(ws, "id"));
                    for (JsonObject g : store.groupsOf(J.str(ws, "id"))) {
                        if (J.integer(g, "agState") != 1) {
                            e.w += J.integer(g, "calWeight");
                            e.c += J.dbl(g, "calCalorie");
                        }
                    }
                }
                if (!e.sheets.isEmpty()) {
                    entries.add(e);
                }
            }
            List<Entry> byW = sorted(entries, true, null);
            List<Entry> byC = sorted(entries, false, null);
            List<Entry> byWB = sorted(entries, true, "m");
            List<Entry> byCB = sorted(entries, false, "m");
            List<Entry> byWG = sorted(entries, true, "f");
            List<Entry> byCG = sorted(entries, false, "f");
            for (int i = 0; i < byW.size(); i++) byW.get(i).rank1 = i + 1;
            for (int i = 0; i < byC.size(); i++) byC.get(i).rank2 = i + 1;
            for (int i = 0; i < byWB.size(); i++) byWB.get(i).rank1B = i + 1;
            for (int i = 0; i < byCB.size(); i++) byCB.get(i).rank2B = i + 1;
            for (int i = 0; i < byWG.size(); i++) byWG.get(i).rank1G = i + 1;
            for (int i = 0; i < byCG.size(); i++) byCG.get(i).rank2G = i + 1;
            JsonObject o = J.obj();
            o.add("byWeight", json(store, byW));
            o.add("byCal", json(store, byC));
            o.add("byWeightBoy", json(store, byWB));
            o.add("byCalBoy", json(store, byCB));
            o.add("byWeightGirl", json(store, byWG));
            o.add("byCalGirl", json(store, byCG));
            String me = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
            for (Entry e : entries) {
                if (e.user.id.equals(me)) {
                    o.add("myRankByWeight", json(store, e));
                    o.add("myRankByCal", json(store, e));
                }
            }
            return o;
        });

        // The news items and the finished sheets of the user and of the people they are tied to,
        // the latest first.
        r.add("POST", "/walls", req -> {
            String me = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
            Set<String> people = store.connections(me);
            people.add(me);
            List<JsonObject> list = new ArrayList<>();
            for (String id : people) {
                for (JsonObject ws : store.finishedSheetsOf(id)) {
                    JsonObject wall = J.obj();
                    wall.addProperty("type", "workSheet");
                    wall.add("workSheet", store.wsJson(ws));
                    wall.addProperty("at", J.lng(ws, "modifyDTUTC"));
                    list.add(wall);
                }
            }
            for (JsonObject n : store.news) {
                JsonObject wall = J.obj();
                wall.addProperty("type", "news");
                wall.add("news", n.deepCopy());
                wall.addProperty("at", J.lng(n, "createDTUTC"));
                list.add(wall);
            }
            list.sort(Comparator.comparingLong((JsonObject wall) -> J.lng(wall, "at")).reversed());
            JsonArray walls = new JsonArray();
            for (JsonObject wall : Store.page(list, req.i("skip"), req.i("limit"))) {
                wall.remove("at");
                walls.add(wall);
            }
            JsonObject o = J.obj();
            o.add("walls", walls);
            return o;
        });

        // The operator's side: a news item for every wall (title, newsUrl, optional imageUrl, and
        // share 1 to offer sharing it).
        r.add("POST", "/walls/news", req -> {
            JsonObject n = J.obj();
            J.put(n, "title", req.need("title"));
            J.put(n, "newsUrl", req.need("newsUrl"));
            J.put(n, "imageUrl", req.s("imageUrl"));
            n.addProperty("share", req.i("share"));
            n.addProperty("viewCount", 0);
            n.addProperty("createDTUTC", Store.now());
            store.news.add(n);
            return J.obj();
        });
    }

    private static LocalDate monday(int year, int week) {
        if (year == 9999 || year <= 0) {
            return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        }
        try {
            return LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "no such week");
        }
    }

    private static List<Entry> sorted(List<Entry> entries, boolean byWeight, String gender) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) {
            if (gender == null || gender.equals(e.user.gender)) {
                out.add(e);
            }
        }
        out.sort(byWeight ? Comparator.comparingInt((Entry e) -> e.w).reversed() : Comparator.comparingDouble((Entry e) -> e.c).reversed());
        return out;
    }

    private static JsonArray json(Store store, List<Entry> list) {
        JsonArray out = new JsonArray();
        for (Entry e : Store.page(list, 0, TOP)) {
            out.add(json(store, e));
        }
        return out;
    }

    /** The app's RankData. */
    private static JsonObject json(Store store, Entry e) {
        JsonObject o = J.obj();
        o.add("userData", store.userJson(e.user));
        o.addProperty("w", e.w);
        o.addProperty("c", e.c);
        o.addProperty("rank1", e.rank1);
        o.addProperty("rank2", e.rank2);
        o.addProperty("rank1B", e.rank1B);
        o.addProperty("rank2B", e.rank2B);
        o.addProperty("rank1G", e.rank1G);
        o.addProperty("rank2G", e.rank2G);
        o.add("workSheetId", J.texts(e.sheets));
        return o;
    }
}
