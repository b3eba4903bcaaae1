package fit.mohot.andriodapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fit.mohot.andriodapp.ui.Login.GuidePagesActivity;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.util.Helper;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void freshInstallLandsOnGuidePages() {
        AppDriver.server();
        // The started intent is read straight after setup, with no wait on the looper, so this
        // path needs no network answer.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(GuidePagesActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserLandsOnMainWithRefreshedToken() {
        com.google.gson.JsonObject user = AppDriver.newUser("Ann", 0);
        AppDriver.logIn(user);
        Activity landed = AppDriver.startApp();
        assertEquals(MainActivity.class, landed.getClass());
        assertEquals(user.get("userId").getAsString(), NorneTroApplication.getUserData().userId);
        // The token must differ from the one signup returned, which shows that loading replaced it
        // with a refreshed one.
        org.junit.Assert.assertNotEquals(user.get("token").getAsString(), NorneTroApplication.getUserData().token);
        // The action map comes from the backend after landing, so the test waits for it before it
        // checks for a known code.
        AppDriver.waitUntil(() -> Helper.getActionMapStringData() != null);
        org.junit.Assert.assertTrue(Helper.getActionMapStringData().contains("NA0001"));
    }

    @Test
    public void expiredSessionLandsOnGuidePages() {
        com.google.gson.JsonObject user = AppDriver.newUser("Ben", 0);
        // An unknown token saved with a real user id stands for an expired session.
        Helper.saveLoginData(RuntimeEnvironment.getApplication(), "no-such-token", user.get("userId").getAsString());
        assertEquals(GuidePagesActivity.class, AppDriver.startApp().getClass());
    }

    @Test
    public void newerServerVersionPromptsForTheUpdate() {
        AppDriver.logIn(AppDriver.newUser("Cal", 0));
        try {
            // With the second argument 0, cancel on the prompt still lets the start go on to
            // MainActivity.
            AppDriver.server().setAndroidVersion("1.1", 0);
            Activity loading = startLoading();
            String prompt = dialogText();
            org.junit.Assert.assertTrue(prompt.contains(loading.getString(R.string.app_is_update_title)));
            org.junit.Assert.assertTrue(prompt.contains(loading.getString(R.string.app_is_update_context, "1.1")));
            tap(loading.getString(android.R.string.cancel));
            assertEquals(MainActivity.class, AppDriver.follow(loading).getClass());

            // With 1, cancel finishes LoadingActivity and starts nothing.
            AppDriver.server().setAndroidVersion("1.1", 1);
            loading = startLoading();
            tap(loading.getString(android.R.string.cancel));
            org.junit.Assert.assertTrue(loading.isFinishing());
            org.junit.Assert.assertNull(shadowOf(loading).getNextStartedActivity());

            loading = startLoading();
            // The update button opens the store page for this app's package and finishes loading.
            tap(loading.getString(R.string.app_is_update_button));
            Intent market = shadowOf(loading).getNextStartedActivity();
            assertEquals("market://details?id=" + loading.getPackageName(), market.getDataString());
            org.junit.Assert.assertTrue(loading.isFinishing());

            // Versions are compared part by part: a suffix doesn't stop the start, an older server version asks nothing.
            AppDriver.server().setAndroidVersion("1.1-beta", 0);
            // startLoading waits for a new dialog, so this line passes only if the suffixed
            // version still shows a prompt.
            startLoading();
            AppDriver.server().setAndroidVersion("0.9.9", 0);
            // startApp resets only in-memory user data, so the saved login still leads to
            // MainActivity.
            assertEquals(MainActivity.class, AppDriver.startApp().getClass());
        } finally {
            // The version is put back in finally, so a failed assertion above doesn't leave later
            // tests facing a prompt.
            AppDriver.server().setAndroidVersion("", 0);
        }
    }

    /** Starts LoadingActivity with location allowed and waits for its update prompt. */
    private static Activity startLoading() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        NorneTroApplication.resetUserData();
        // The wait below needs a dialog other than this one; otherwise a prompt left from an
        // earlier start would satisfy it at once.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return loading;
    }

    /**
     * Joins the text of each TextView in the dialog, depth first, one per line.
     */
    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        for (TextView view : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            out.append(view.getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * Clicks the first TextView whose text equals the label exactly. It then idles the main looper
     * so that the click's handlers run before the caller checks what was started.
     */
    private static void tap(String label) {
        for (TextView view : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (label.contentEquals(view.getText())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the dialog");
    }

    /**
     * Recursive and depth first: a view is listed before its children. TextView subclasses such as
     * Button count too.
     */
    private static List<TextView> textViews(View view) {
        List<TextView> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
