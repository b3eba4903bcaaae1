/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/**
 * The U-Gym machine's interface, under /ugym. A machine is registered by the id its QR code
 * carries, sets are posted to it (as the machine would), and the app reads back the sets since a
 * time. Replies are {ErrPairs: [{ErrCode, ErrMsg}], Obj: [...]}; ErrCode 0 is success.
 */
final class UGymRoutes {
    private UGymRoutes() {
    }

    static void register(Router r, Store store) {
        r.open("GET", "/machines/register", req -> {
            String id = req.q("machineId");
            if (J.blank(id)) {
                throw new ApiError(1, "machine id missing");
            }
            Store.Machine m = store.machines.computeIfAbsent(id, k -> {
                Store.Machine x = new Store.Machine();
                x.id = k;
                return x;
            });
            m.open = true;
            m.registeredAt = Store.now();
            return J.obj();
        });

        r.open("GET", "/machines/{id}/close", req -> {
            machine(store, req.p("id")).open = false;
            return J.obj();
        });

        // since: epoch seconds, or "yyyy-MM-dd HH:mm:ss" in this machine's time zone. A set counts
        // from its EndTime (its StartTime if it has none).
        r.open("GET", "/machines/{id}/sets", req -> {
            Store.Machine m = machine(store, req.p("id"));
            long since = seconds(req.q("since"));
            JsonArray list = new JsonArray();
            for (JsonObject set : m.sets) {
                String t = J.str(set, "EndTime") != null ? J.str(set, "EndTime") : J.str(set, "StartTime");
                if (t == null || setTime(t) >= since) {
                    list.add(set.deepCopy());
                }
            }
            JsonObject o = J.obj();
            o.add("Obj", list);
            return o;
        });

        // The machine's side: one set object, or an array of them.
        r.open("POST", "/machines/{id}/sets", req -> {
            Store.Machine m = store.machines.computeIfAbsent(req.p("id"), k -> {
                Store.Machine x = new Store.Machine();
                x.id = k;
                return x;
            });
            if (req.json == null) {
                throw new ApiError(2, "no set posted");
            }
            if (req.json.isJsonArray()) {
                for (JsonElement e : req.json.getAsJsonArray()) {
                    if (e.isJsonObject()) {
                        m.sets.add(e.getAsJsonObject().deepCopy());
                    }
                }
            } else if (req.json.isJsonObject()) {
                m.sets.add(req.json.getAsJsonObject().deepCopy());
            }
            return J.obj();
        });
    }

    private static Store.Machine machine(Store store, String id) {
        Store.Machine m = id == null ? null : store.machines.get(id);
        if (m == null) {
            throw new ApiError(3, "machine not registered");
        }
        return m;
    }

    /** A set's time in epoch seconds; one that cannot be read counts as now. */
    private static long setTime(String time) {
        try {
            return seconds(time);
        } catch (ApiError e) {
            return Store.now();
        }
    }

    private static long seconds(String time) {
        if (J.blank(time)) {
            return 0;
        }
        String t = time.trim();
        if (t.chars().allMatch(Character::isDigit)) {
            return Long.parseLong(t);
        }
        try {
            return LocalDateTime.parse(t.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (DateTimeParseException e) {
            throw new ApiError(4, "bad time " + time);
        }
    }
}
