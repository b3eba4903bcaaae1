/*
 * Checks what MainActivity does after log-in under Robolectric: tab switching and back-to-leave,
 * the notice badge, the launch dialogs driven by the server's sponsor lists, the monthly weight
 * reminder and the push-token upload. Tests set up server state through AppDriver, start the app
 * and idle the main looper. They then inspect fragments, menu icons, the latest dialog's text or
 * the intents main starts. The dialog helpers flatten the latest dialog's view tree into its
 * TextViews so that text can be read or a labelled view tapped. The badge test also reads Volley's
 * live request set by reflection, to wait until no uncancelled request is pending.
 */
package fit.mohot.andriodapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.LoadingActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.Curriculum.CurriculumMainFragment;
import fit.mohot.andriodapp.ui.Friends.FriendsMainFragment;
import fit.mohot.andriodapp.ui.MyData.MyDataMainFragment;
import fit.mohot.andriodapp.ui.MyData.Notice.NoticeMainActivity;
import fit.mohot.andriodapp.ui.News.NewFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.PersonalInfoMainActivity;
import fit.mohot.andriodapp.ui.Rank.RankMainFragment;
import fit.mohot.andriodapp.util.Helper;

/** MainActivity's tabs and press-back-twice to leave, the notice badge, the launch announcement or big ad, the weight reminder, the push token. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Test
    public void fiveTabsOpenOnTheClassTabAndTheFriendsFabShowsOnlyOnFriends() {
        AppDriver.logIn(AppDriver.newUser("Ida", 0));
        MainActivity main = AppDriver.startApp();
        ViewPager pager = main.findViewById(R.id.guide_viewPager);
        String[] titles = main.getResources().getStringArray(R.array.main_tab_name);
        Class<?>[] pages = {FriendsMainFragment.class, CurriculumMainFragment.class, RankMainFragment.class,
                NewFragment.class, MyDataMainFragment.class};
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Main opens on tab 1, so tabs are visited in the order 0, 2, 3, 4 and back to 1. At each
        // step the pager index, toolbar title, resumed menu-visible fragment and FAB visibility
        // must match, and the FAB shows only on tab 0.
        for (int i : new int[]{0, 2, 3, 4, 1}) {
            ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(i).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
            assertTrue(pages[i].getSimpleName(), showsFragment(main, pages[i]));
            assertEquals(i == 0, main.findViewById(R.id.friendActionButton).getVisibility() == View.VISIBLE);
        }
        // backWarnsThenLeaves is given the closeApp string as the warning the first back press is
        // expected to show.
        AppDriver.backWarnsThenLeaves(main, main.getString(R.string.closeApp));
    }

    @Test
    public void aFriendRequestLightsTheNoticeBadgeWhichOpensTheNoticeCentre() {
        JsonObject me = AppDriver.newUser("Jo", 0);
        JsonObject friend = AppDriver.newUser("Kim", 0);
        // The friend sends this user a buddy request on the server before the log-in, so a notice
        // is already pending when main starts checking.
        AppDriver.call("POST", "/relations/request/buddy", friend.get("token").getAsString(), "{\"myOwnerId\":\""
                + friend.get("userId").getAsString() + "\",\"buddyOwnerId\":\"" + me.get("userId").getAsString() + "\",\"userMessage\":\"hi\"}");
        AppDriver.logIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // User data is reset and waiting requests are dropped before launching, so the in-flight
        // check below sees only requests made by this launch.
        NorneTroApplication.resetUserData();
        AppDriver.dropWaitingRequests();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // LoadingActivity chooses the next screen. MainActivity is built from the intent it
        // started, so main receives whatever extras loading put there.
        AppDriver.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        // Here the server answers the first checks before the first frame builds the toolbar menu; let frames
        // run, then come back to the screen, as a user returning to the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MenuItem notice = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_notice);
        controller.pause().resume();
        // Either of the two checks lights the badge; the tap comes once both have answered, so a late one can't light it again.
        AppDriver.waitUntil(() -> iconOf(notice) == R.drawable.menu_notices_new_a && noRequestInFlight());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_notice, 0);
        idle();
        // Tapping the notice item resets the icon to the no-notice drawable and opens the notice
        // centre. The default of true in getBooleanExtra makes a missing isComment extra fail the
        // assert.
        assertEquals(R.drawable.menu_notices_no, iconOf(notice));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeMainActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.getBooleanExtra("isComment", true));
        assertEquals(NoticeMainActivity.class, AppDriver.start(opened).getClass());
    }

    @Test
    public void launchAnnouncementComesFirstThenTheBigAdUntilHiddenForThreeDays() {
        AppDriver.logIn(AppDriver.newUser("Lu", 0));
        try {
            // With both lists set, the alert comes first, shown as an emergency message with no
            // option to hide it for three days.
            AppDriver.server().setSponsors("loginAlert", "[{\"sponsorName\":\"ops\",\"sponsorText\":\"Closed on Monday\",\"status\":1}]");
            AppDriver.server().setSponsors("loginAD", "[{\"sponsorName\":\"gym\",\"sponsorImgUrl\":\"http://127.0.0.1:18080/files/ad.png\",\"sponsorUrl\":\"http://127.0.0.1:18080/\",\"status\":1}]");
            MainActivity main = AppDriver.startApp();
            String shown = dialogText();
            assertTrue(shown.contains(main.getString(R.string.emergency_message)));
            assertTrue(shown.contains("Closed on Monday"));
            assertFalse(shown.contains(main.getString(R.string.no_show_three_day)));

            // With the alert removed, the ad dialog appears with the three-day option, and tapping
            // that option closes it.
            AppDriver.server().setSponsors("loginAlert", null);
            main = AppDriver.startApp();
            assertTrue(dialogText().contains(main.getString(R.string.no_show_three_day)));
            tap(main.getString(R.string.no_show_three_day));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // A further start must create no new dialog: the latest dialog is still the same
            // object, so the ad stays hidden.
            Dialog last = ShadowDialog.getLatestDialog();
            AppDriver.startApp();
            assertTrue(last == ShadowDialog.getLatestDialog());
        } finally {
            // The server's sponsor lists and the cached sponsorMap are cleared even when an assert
            // fails, so later tests do not start with these dialogs.
            AppDriver.server().setSponsors("loginAlert", null);
            AppDriver.server().setSponsors("loginAD", null);
            NorneTroApplication.sponsorMap = null;
        }
    }

    @Test
    public void aNewMonthRemindsToRecordTheWeight() {
        JsonObject me = AppDriver.newUser("Mo", 0);
        AppDriver.logIn(me);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("material_intro_preferences", 0).edit().putBoolean("calendarView", true).apply();
        // The stored MONTH is last month, computed as (current + 11) % 12. For example, January
        // (0) gives 11, so a new month has begun since the stored one.
        app.getSharedPreferences("WeightDialogType", 0).edit()
                .putInt("MONTH", (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12).apply();
        MainActivity main = AppDriver.startApp();
        assertTrue(dialogText().contains(main.getString(R.string.show_month_weight_dialog_context)));
        // OK opens PersonalInfoMainActivity for this user with GO_TO_WEIGHT true. Restarting
        // afterwards shows no new dialog.
        tap(main.getString(android.R.string.ok));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalInfoMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(me.get("userId").getAsString(), opened.getStringExtra("OWNER_ID"));
        assertTrue(opened.getBooleanExtra("GO_TO_WEIGHT", false));
        Dialog last = ShadowDialog.getLatestDialog();
        AppDriver.startApp();
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDevicePushTokenIsSentToTheServer() {
        JsonObject me = AppDriver.newUser("Ned", 0);
        AppDriver.logIn(me);
        AppDriver.startApp();
        // The token is taken directly from the FirebaseInstanceId task's result. The wait polls
        // the server's record for this user until that token shows up, since the upload happens in
        // the background.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        AppDriver.waitUntil(() -> AppDriver.server().fcmTokens(me.get("userId").getAsString()).contains(token));
    }

    private static boolean showsFragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // ViewPager can keep neighbouring pages resumed as well, so menu visibility is what
            // singles out the page actually on screen. A view is required too.
            if (type.isInstance(f) && f.isMenuVisible() && f.isResumed() && f.getView() != null) {
                return true;
            }
        }
        return false;
    }

    private static int iconOf(MenuItem item) {
        Drawable icon = item.getIcon();
        // Maps the icon back to the drawable resource it was created from, giving 0 when the item
        // has no icon, so icons can be compared by resource id.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** No request waits for its answer (cancelled ones aren't let go once their answer's delivery went with an earlier test's looper). */
    private static boolean noRequestInFlight() {
        // Reads Volley's private set of current requests. It is locked while being iterated
        // because the queue adds and removes entries from other threads.
        Set<Request<?>> requests = ReflectionHelpers.getField(Helper.getRequestQueue(RuntimeEnvironment.getApplication()), "mCurrentRequests");
        synchronized (requests) {
            for (Request<?> request : requests) {
                // Cancelled requests are ignored, and any other request means an answer is still
                // due.
                if (!request.isCanceled()) {
                    return false;
                }
            }
            return true;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        for (TextView view : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            out.append(view.getText()).append('\n');
        }
        return out.toString();
    }

    private static void tap(String label) {
        for (TextView view : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            // Clicks the first TextView, in depth-first order, whose text equals the label, then
            // idles. If none matches, the helper fails with the label named in the error.
            if (label.contentEquals(view.getText())) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the dialog");
    }

    private static List<TextView> textViews(View view) {
        // Builds a depth-first list of every TextView under the view, buttons included, with each
        // parent placed before its children.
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
