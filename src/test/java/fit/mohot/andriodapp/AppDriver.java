package fit.mohot.andriodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import fit.mohot.andriodapp.util.Helper;
import screens.Screens;

/**
 * Drives the app under Robolectric as the system would: starts the backend stand-in once, creates the activities
 * that the app starts, and lets the main looper run while the network answers.
 */
public final class AppDriver {

    private static BackendServer server;
    private static boolean servedElsewhere;

    private AppDriver() {
    }

    /** Starts the backend stand-in on loopback once per JVM; tests keep apart by signing up users of their own. */
    public static synchronized BackendServer server() {
        if (server == null && !servedElsewhere) {
            try {
                server = BackendServer.start(18080);
            } catch (java.net.BindException e) {
                // A test in another graphics mode runs in a Robolectric sandbox of its own, whose driver already serves the port.
                servedElsewhere = true;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /**
     * Sends a request to the backend stand-in as the app does, outside the app: for what a test finds already there
     * (other users, their data). Returns the reply's "response" object.
     */
    public static JsonObject call(String method, String route, String token, String json) {
        server();
        try {
            URL url = new URL("http://127.0.0.1:18080/api" + route + (token == null ? "" : (route.contains("?") ? "&" : "?") + "access_token=" + token));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("response");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A user who signed up and finished the first-login profile (a male trainee, or a trainer for userType 1). */
    public static JsonObject newUser(String name, int userType) {
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        JsonObject user = call("POST", "/users/signup", null,
                "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"userName\":\"" + name + "\",\"birthYear\":1990,\"deviceType\":\"android\",\"language\":2}");
        call("PUT", "/users/" + user.get("userId").getAsString(), user.get("token").getAsString(),
                "{\"gender\":\"m\",\"height\":175,\"weight\":70,\"userType\":" + userType + ",\"system\":\"metric_system\"}");
        user.addProperty("email", email);
        return user;
    }

    /** Keeps the user logged in on this device, as the login screen does. */
    public static void logIn(JsonObject user) {
        Helper.saveLoginData(RuntimeEnvironment.getApplication(), user.get("token").getAsString(), user.get("userId").getAsString());
        NorneTroApplication.resetUserData();
    }

    /** Starts the app from its launcher, LoadingActivity, and returns the screen it lands on (location allowed). */
    public static <T extends Activity> T startApp() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        NorneTroApplication.resetUserData();
        dropWaitingRequests();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        return awaitNext(loading);
    }

    /** What an earlier test's screens still wait for is dropped, as a new process has none of it. */
    public static void dropWaitingRequests() {
        Helper.getRequestQueue(RuntimeEnvironment.getApplication());
        Helper.removeQueue();
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads), or fails after 60 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException notYet = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // What the condition reads may not be there yet (a field the server has not stored).
                notYet = e;
            }
            if (System.currentTimeMillis() > end) {
                if (notYet != null) {
                    throw notYet;
                }
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the given one started, created and resumed with the intent that started it. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        return start(next);
    }

    /** Waits until the activity starts another one, then follows it. */
    public static <T extends Activity> T awaitNext(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** The intent as the system delivers it: passed through a Parcel, so an extra that can't be parcelled fails here. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Creates the activity that the intent names, given the intent as the system delivers it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, delivered(intent)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Presses back on a screen that warns before it leaves: the first press shows the warning toast and stays, a press
     * after the toast's time (3.5 s) shows it again, and a press while it shows leaves.
     */
    public static void backWarnsThenLeaves(Activity screen, String warning) {
        int shown = ShadowToast.shownToastCount();
        screen.onBackPressed();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        screen.onBackPressed();
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The text of every shown TextView (buttons and edit fields too), one per line. */
    public static String visibleText(Activity activity) {
        return Screens.visibleText(activity);
    }
}
