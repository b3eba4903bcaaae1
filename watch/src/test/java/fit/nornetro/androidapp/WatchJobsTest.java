/*
 * Robolectric tests that drive the watch app's home, work-sheet list and user-data screens. The
 * home test checks which screen each button starts and the clock text shown in ambient mode. The
 * other tests first call phoneAnswers, which registers a second Wearable client posing as the
 * phone with a canned reply. Only then do they build the screen, so its request finds a listener,
 * and run idle so the reply reaches the views. tearDown disconnects whichever client phoneAnswers
 * left in phone.
 */
package fit.nornetro.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.Function;

import fit.nornetro.andriodapp.R;
import fit.nornetro.androidapp.ui.main.MainActivity;
import fit.nornetro.androidapp.ui.userdata.UserDataActivity;
import fit.nornetro.androidapp.ui.worksheet.CurriculumActivity;

/**
 * The watch app's screens. The test plays the phone's node on the Wearable link, answering in the phone's format
 * (MyWearableListenerService: "<command>--<payload>").
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

    /**
     * Stays null in tests that never call phoneAnswers, so tearDown checks for null before
     * disconnecting.
     */
    private GoogleApiClient phone;

    /** The phone answers each request with the payload that the function gives for the request's path. */
    private void phoneAnswers(Function<String, String> payload) {
        // The overridden package name gives this client a different app identity from the watch
        // app under test.
        ContextWrapper phoneContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "fit.mohot.andriodapp";
            }
        };
        phone = new GoogleApiClient.Builder(phoneContext).addApi(Wearable.API).build();
        phone.connect();
        // Only the text before the first "--" of the request path is used as the command, and the
        // reply path is that command, "--", then the payload.
        Wearable.MessageApi.addListener(phone, (MessageApi.MessageListener) (MessageEvent event) -> {
            String command = event.getPath().split("--")[0];
            Wearable.MessageApi.sendMessage(phone, event.getSourceNodeId(), command + "--" + payload.apply(command), null);
        });
    }

    @After
    public void tearDown() {
        if (phone != null) {
            phone.disconnect();
        }
    }

    /**
     * Draining the main looper several times gives a reply posted after one pass another pass to
     * run and reach the views.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeOpensBothScreensAndShowsTheClockInAmbient() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.user_data_bt).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees the
        // intent from the second click.
        assertEquals(UserDataActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.work_sheet_bt).performClick();
        assertEquals(CurriculumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onEnterAmbient(null);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(new Date()),
                ((TextView) home.findViewById(R.id.clock)).getText().toString());
    }

    @Test
    public void todaysWorkSheetsFromThePhoneAreListed() {
        // The second title holds "--", so the list must read the payload without breaking it at
        // every "--".
        phoneAnswers(command -> "[{\"title\":\"Leg day\",\"note\":\"squats\",\"scheduleAt\":\"08:00\",\"workSheetType\":\"Self\",\"color\":\"3\",\"finished\":1},"
                + "{\"title\":\"Arms -- light\",\"note\":\"\",\"scheduleAt\":\"18:00\",\"workSheetType\":\"Self\",\"color\":\"0\",\"finished\":0}]");
        Activity screen = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.data_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Leg day", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.finish_bar_IV).getVisibility());
        // A title holding "--" and a sheet without a colour (code "0") are listed too.
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Arms -- light", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aPhoneWithNobodyLoggedInShowsNoLogin() {
        phoneAnswers(command -> "NOLOGIN");
        Activity screen = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
        idle();
        assertEquals("No Login", ((TextView) screen.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void bodyNumbersAreComputedFromThePhonesUserData() {
        // Deriving the birth year from the current year keeps the user 30 years old whenever the
        // test runs.
        int birthYear = Calendar.getInstance().get(Calendar.YEAR) - 30;
        phoneAnswers(command -> "{\"height\":170,\"weight\":65,\"gender\":\"m\",\"birthYear\":" + birthYear + "}");
        Activity screen = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        idle();
        // BMI is 65 / 1.7² = 22.49, shown to one decimal; formatting with String.format uses the
        // same default locale for the decimal mark.
        assertEquals(String.format("%.1f", 22.5), ((TextView) screen.findViewById(R.id.bmi_tv)).getText().toString());
        assertEquals("1602 k cal", ((TextView) screen.findViewById(R.id.bmr_tv)).getText().toString());
        assertEquals("1567 k cal", ((TextView) screen.findViewById(R.id.ree_tv)).getText().toString());
        // 114 and 152 are 0.6 and 0.8 of 190, which is 220 less the age of 30.
        assertEquals("114 ~ 152", ((TextView) screen.findViewById(R.id.heart_rate_tv)).getText().toString());

        // A user who never gave a gender gets the other formula.
        phone.disconnect();
        // The first client was disconnected so its listener stops replying with the gendered data;
        // phone now holds the new client, which tearDown disconnects.
        phoneAnswers(command -> "{\"height\":170,\"weight\":65,\"birthYear\":" + birthYear + "}");
        screen = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        idle();
        assertEquals("1444 k cal", ((TextView) screen.findViewById(R.id.bmr_tv)).getText().toString());
    }
}
