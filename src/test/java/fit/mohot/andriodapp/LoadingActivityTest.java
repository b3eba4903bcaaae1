package fit.mohot.andriodapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fit.mohot.andriodapp.ui.Login.GuidePagesActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void freshInstallLandsOnGuidePages() {
        AppDriver.server();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(GuidePagesActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
