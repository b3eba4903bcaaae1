package fit.mohot.andriodapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fit.mohot.andriodapp.ui.Login.GuidePagesActivity;
import fit.mohot.andriodapp.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void freshInstallLandsOnGuidePages() {
        AppDriver.server();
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
        org.junit.Assert.assertNotEquals(user.get("token").getAsString(), NorneTroApplication.getUserData().token);
    }
}
