/*
 * Holds app-wide state in static fields that screens read and write through static getters and
 * setters, and sets up libraries at launch. onCreate stores the instance in application and gives
 * Helper the application context before Realm and Fresco start. The user data and the action map
 * are kept in memory and loaded through Helper on the first get after the process starts or after
 * a reset. Each setter updates both the memory copy and Helper's stored copy.
 */
package fit.mohot.andriodapp;

import android.app.Application;
import android.graphics.Color;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fit.mohot.andriodapp.model.ActionMapData;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.OkHttpImagePipelineConfigFactory;
import okhttp3.OkHttpClient;

/**
 * The app's Application: keeps the state the screens share (the logged-in user, the action map, the
 * location, the sponsor data) and starts what the app needs at launch.
 */
public class NorneTroApplication extends Application {

    /**
     * The user's plan, named as the server's subType: 0 is free, 2 the most privileged.
     */
    public enum SubType {
        FREE(0), PREMIUM(1), COACH(2);

        private final int value;

        SubType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static NorneTroApplication application;
    /**
     * Lat and Lng start at 0.0 until setLat/setLng or a direct write changes them.
     */
    public static double Lat;
    public static double Lng;
    /**
     * These three maps start null, and nothing in this class fills them.
     */
    public static Map<String, List<Sponsor>> sponsorMap;
    public static Map<String, ResponseData.ActionToUrl> actiontourl;
    public static Map<String, Integer> keepActionMap;

    /**
     * Four palettes of six fixed RGB colors each.
     */
    public static int[] PEI_1_COLOR = {Color.rgb(231, 76, 60), Color.rgb(52, 152, 219), Color.rgb(46, 204, 113), Color.rgb(241, 196, 15), Color.rgb(155, 89, 182), Color.rgb(230, 126, 34)};
    public static int[] PEI_2_COLOR = {Color.rgb(26, 188, 156), Color.rgb(243, 156, 18), Color.rgb(142, 68, 173), Color.rgb(41, 128, 185), Color.rgb(192, 57, 43), Color.rgb(127, 140, 141)};
    public static int[] PEI_3_COLOR = {Color.rgb(255, 99, 132), Color.rgb(54, 162, 235), Color.rgb(255, 206, 86), Color.rgb(75, 192, 192), Color.rgb(153, 102, 255), Color.rgb(255, 159, 64)};
    public static int[] PEI_4_COLOR = {Color.rgb(0, 150, 136), Color.rgb(255, 87, 34), Color.rgb(63, 81, 181), Color.rgb(205, 220, 57), Color.rgb(233, 30, 99), Color.rgb(96, 125, 139)};

    /**
     * null means "not loaded yet", so the next getUserData asks Helper again.
     */
    private static ResponseData userData;
    private static UserData keepOwnerData;
    private static Map<String, Object> actionMap;
    /**
     * Created on the first getDefaultTracker call.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Comes before any Helper read, such as the one in getUserData.
        Helper.setContext(getApplicationContext());
        // Realm.init has to run before any Realm instance is opened.
        Realm.init(this);
        // Images load through an OkHttp-backed pipeline with its own new client.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, new OkHttpClient()).build());
    }

    /**
     * synchronized, so two threads calling at the same moment get the same tracker, named after
     * the package.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }

    /**
     * The logged-in user, read back from the USERDATA file when the process started without it.
     */
    public static ResponseData getUserData() {
        // If Helper also returns null, this check runs again on every call.
        if (userData == null) {
            userData = Helper.getUserData();
        }
        return userData;
    }

    public static void setUserData(ResponseData data) {
        userData = data;
        Helper.saveUserData(data);
    }

    public static void resetUserData() {
        // Only the memory copy is cleared, so the next getUserData reads the stored one again.
        userData = null;
    }

    public static UserData getKeepOwnerData() {
        // Kept in memory only; it is lost when the process ends.
        return keepOwnerData;
    }

    public static void setKeepOwnerData(UserData data) {
        keepOwnerData = data;
    }

    /**
     * The action menu JSON (languages, body areas, actions) as nested maps: an object with a
     * nornetroActionId is an ActionObject, and each "options" entry maps names to ActionMapData.
     */
    public static Object parseActionData(String json) {
        // The JSON must have an object at the top, or getAsJsonObject throws.
        return parseActionNode(new JsonParser().parse(json).getAsJsonObject());
    }

    private static Object parseActionNode(JsonObject object) {
        Gson gson = new Gson();
        // An object with this key becomes one whole ActionObject, and its children are not walked.
        if (object.has("nornetroActionId")) {
            return gson.fromJson(object, ActionObject.class);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Example: {"en":{"arms":{"options":{...}}}} gives map en, then map arms, then options
            // as Map<String, ActionMapData>.
            if (entry.getKey().equals("options")) {
                map.put(entry.getKey(), gson.fromJson(entry.getValue(), new TypeToken<Map<String, ActionMapData>>() {
                }.getType()));
            } else if (entry.getValue().isJsonObject()) {
                map.put(entry.getKey(), parseActionNode(entry.getValue().getAsJsonObject()));
            } else {
                // Gson reads numbers back as Double and arrays as lists.
                map.put(entry.getKey(), gson.fromJson(entry.getValue(), Object.class));
            }
        }
        return map;
    }

    public static Map<String, Object> getActionMap() {
        // If the stored top-level object has nornetroActionId, parseActionData returns an
        // ActionObject and this cast fails.
        if (actionMap == null && Helper.getActionMapStringData() != null) {
            actionMap = (Map<String, Object>) parseActionData(Helper.getActionMapStringData());
        }
        return actionMap;
    }

    public static void setActionMap(Map<String, Object> map) {
        actionMap = map;
        // Stored as JSON; after a restart getActionMap parses it again through parseActionData.
        Helper.saveActionMapStringData(new Gson().toJson(map));
    }

    public static void deleteActionMap() {
        // Clears the memory copy and the stored copy together.
        actionMap = null;
        Helper.saveActionMapStringData(null);
    }

    public static void setLat(double lat) {
        Lat = lat;
    }

    public static void setLng(double lng) {
        Lng = lng;
    }
}
