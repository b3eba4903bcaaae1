/*
 * Drives the app's me tab end to end under Robolectric, against a server reached through
 * AppDriver. Each test seeds data with AppDriver.call, logs a fresh user in and starts
 * MainActivity. It then opens the tab with meTab and taps through to the screen under test,
 * following each started activity with AppDriver.follow. Results are checked on screen through
 * view lookups and the text walkers, and on the server by querying it again with the user's token.
 * Purchases only complete while PaidStore is open, so the tests that buy open it and close it in a
 * finally block. Native graphics mode gives the member card's bitmap real pixels for the QR
 * decoder to read.
 */
package fit.mohot.andriodapp.ui.MyData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PaidStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.LoadingActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.util.Helper;

/** The "me" tab's own jobs, the member card, bills, upgrade and language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDataJobsTest {

    /** The tab shows the user's counts, defined id and plan from the server. */
    @Test
    public void meTabShowsStatsIdAndPlan() {
        // The second argument 1 is passed for every user in these tests that creates virtual
        // students.
        JsonObject coach = AppDriver.newUser("Cora", 1);
        // The nanoTime suffix makes this run's defined id differ from those of earlier runs
        // against the same server.
        AppDriver.call("POST", "/users/defineid", token(coach), "{\"ownerId\":\"" + id(coach) + "\",\"userDefineId\":\"cora-" + System.nanoTime() + "\"}");
        // One virtual student for the coach, which is what makes the student count read 1 below.
        AppDriver.call("POST", "/vstudents", token(coach), "{\"coachOwnerId\":\"" + id(coach) + "\",\"userName\":\"Vic\"}");
        AppDriver.logIn(coach);
        View me = meTab(AppDriver.startApp());

        TextView idText = me.findViewById(R.id.id_TV);
        // Waits until the id row is visible before any text on the tab is read.
        AppDriver.waitUntil(() -> idText.getVisibility() == View.VISIBLE);
        // Reads the defined id back from the server rather than rebuilding the nanoTime string, so
        // the check holds for whatever value the server stored.
        String definedId = AppDriver.call("GET", "/users/" + id(coach), token(coach), null).getAsJsonObject("userData").get("userDefineId").getAsString();
        assertEquals("ID:" + definedId, idText.getText().toString());
        assertEquals("1", text(me, R.id.student_number_TV));
        assertEquals("Cora", text(me, R.id.name_tv));
        // No purchase was made for this user, so the plan line reads Free.
        assertEquals("Plan: Free", text(me, R.id.payType_TV));
    }

    /** The member card is a QR code of "MT-" and the session token. */
    @Test
    public void memberCardEncodesToken() throws Exception {
        // Any user will do here; only the session token ends up in the card.
        AppDriver.logIn(AppDriver.newUser("Mia", 0));
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.qr_code_tv).performClick();
        Activity card = AppDriver.follow(main);

        // Takes the bitmap behind the card's image view; the casts fail if the view holds anything
        // but a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ivCode)).getDrawable()).getBitmap();
        // ARGB pixels in row-major order, one int per pixel, width times height entries, which is
        // the layout RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarises the luminance and decodes whatever barcode it finds; if none is found,
        // decode throws and the test fails, hence the throws clause.
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The payload must be the literal prefix MT- followed by the token Helper holds for the
        // logged-in session.
        assertEquals("MT-" + Helper.getToken(card), read);
    }

    /** The bill history lists the orders the server holds for the user. */
    @Test
    public void billHistoryListsOrders() {
        JsonObject user = AppDriver.newUser("Bill", 0);
        // Records a report purchase directly on the server, with no app store involved, so the
        // bill list has exactly one order to show.
        AppDriver.call("POST", "/purchases", token(user), "{\"ownerId\":\"" + id(user) + "\",\"store\":\"google\",\"receipt\":{\"sku\":\"nornetro_report\"}}");
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.bill_history_tv).performClick();
        Activity bills = AppDriver.follow(main);

        RecyclerView list = bills.findViewById(R.id.swipe_target);
        // Waits for the adapter to be set and for its count to reach exactly one.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Gives the list a 480 by 800 pixel size and lays it out; until it has a size, the
        // RecyclerView creates no row views and visibleText would find no text.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The row shows both the product id and the user's name.
        assertTrue(AppDriver.visibleText(bills).contains("nornetro_report"));
        assertTrue(AppDriver.visibleText(bills).contains("Bill"));
    }

    /**
     * A plan is only reported once the store says it is paid; then the server records the subscription and the
     * screen applies it: PRO turns its own button off, the coach plan then both.
     */
    @Test
    public void subscriptionRecordedOnlyWhenPaid() {
        JsonObject user = AppDriver.newUser("Sub", 0);
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.upgrade_tv).performClick();
        Activity upgrade = AppDriver.follow(main);

        // Tapped while the store is still closed, so this purchase must not complete.
        upgrade.findViewById(R.id.payButton2).performClick();
        // The condition holds at once, so this wait ends at its first check.
        AppDriver.waitUntil(() -> true);
        // Nothing reached the server, and the button stays usable for another try.
        assertEquals(0, orders(user).size());
        assertTrue(upgrade.findViewById(R.id.payButton2).isEnabled());

        // While open, the store reports purchases as paid; the finally block closes it even when
        // an assertion fails, so later tests start with it closed.
        PaidStore.open();
        try {
            upgrade.findViewById(R.id.payButton1).performClick();
            AppDriver.waitUntil(() -> orders(user).size() == 1);
            // payButton1 buys the PRO plan.
            assertEquals("nornetro_pro", orders(user).get(0).getAsJsonObject().get("productName").getAsString());
            assertDialogShows(upgrade.getString(R.string.up_grade_progress_pro));
            // Only the PRO button is turned off; the coach plan can still be bought.
            assertFalse(upgrade.findViewById(R.id.payButton1).isEnabled());
            assertTrue(upgrade.findViewById(R.id.payButton2).isEnabled());

            // Buying the coach plan on top of PRO adds a second order.
            upgrade.findViewById(R.id.payButton2).performClick();
            AppDriver.waitUntil(() -> orders(user).size() == 2);
        } finally {
            PaidStore.close();
        }
        // The coach plan is the nornetro_coach_2 product; the whole order list is searched rather
        // than one index.
        assertTrue(orders(user).toString().contains("nornetro_coach_2"));
        assertDialogShows(upgrade.getString(R.string.up_grade_progress_coach));
        // After the coach plan, both pay buttons are off.
        assertFalse(upgrade.findViewById(R.id.payButton2).isEnabled());
    }

    /**
     * Polls until the most recent dialog is showing and its window's text contains the given text;
     * a dialog shown earlier and since replaced does not count.
     */
    private static void assertDialogShows(String text) {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
    }

    /** The report add-on is recorded once paid, and its button is turned off. */
    @Test
    public void reportAddOnRecordedOnlyWhenPaid() {
        JsonObject user = AppDriver.newUser("Rep", 0);
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.upgrade_tv).performClick();
        Activity upgrade = AppDriver.follow(main);

        // As with the plan buttons, a tap while the store is closed must leave the server with no
        // order.
        upgrade.findViewById(R.id.reportButton).performClick();
        AppDriver.waitUntil(() -> true);
        assertEquals(0, orders(user).size());

        // Open only for the paid tap and closed in finally, as in the subscription test.
        PaidStore.open();
        try {
            upgrade.findViewById(R.id.reportButton).performClick();
            AppDriver.waitUntil(() -> orders(user).size() == 1);
        } finally {
            PaidStore.close();
        }
        assertEquals("nornetro_report", orders(user).get(0).getAsJsonObject().get("productName").getAsString());
        // The button is off, and the app's in-memory user data now lists Report among the
        // purchases.
        assertFalse(upgrade.findViewById(R.id.reportButton).isEnabled());
        assertTrue(NorneTroApplication.getUserData().userPurchase.contains("Report"));
    }

    /** A serial number is upper-cased and sent; the stand-in refuses it and the screen says so. */
    @Test
    public void serialNumberIsRefused() {
        JsonObject user = AppDriver.newUser("Sno", 0);
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.upgrade_tv).performClick();
        Activity upgrade = AppDriver.follow(main);

        EditText sn = upgrade.findViewById(R.id.sn_et);
        // Lower-case input, to show that the screen upper-cases it before sending.
        sn.setText("abc-123");
        upgrade.findViewById(R.id.sn_bt).performClick();
        // Waits for the server_error toast, which is how the refusal reaches the user.
        AppDriver.waitUntil(() -> upgrade.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // The field itself was rewritten in upper case, not only the value sent.
        assertEquals("ABC-123", sn.getText().toString());
        // A refused number leaves the upgrade screen open for another try.
        assertFalse(upgrade.isFinishing());
        // The server still has the user on the FREE subscription type.
        assertEquals("FREE", AppDriver.call("GET", "/users/" + id(user), token(user), null).get("subType").getAsString());
    }

    /** The plan notes (upgrade screen) and the about page (me tab) open in the web view. */
    @Test
    public void planNotesAndAboutOpenInWebView() {
        AppDriver.logIn(AppDriver.newUser("Web", 0));
        MainActivity main = AppDriver.startApp();
        View me = meTab(main);

        me.findViewById(R.id.about_tv).performClick();
        Activity about = AppDriver.follow(main);
        assertEquals(WebViewActivity.class, about.getClass());
        // The shadow records what was passed to loadUrl; it must be exactly the aboutURL string
        // resource.
        assertEquals(main.getString(R.string.aboutURL), shadowOf(webView(about)).getLastLoadedUrl());

        me.findViewById(R.id.upgrade_tv).performClick();
        Activity upgrade = AppDriver.follow(main);
        // The plan notes link sits on the upgrade screen, so it is followed from there and not
        // from the me tab.
        upgrade.findViewById(R.id.subscription_notes).performClick();
        Activity plan = AppDriver.follow(upgrade);
        assertEquals(main.getString(R.string.plan), shadowOf(webView(plan)).getLastLoadedUrl());
    }

    /** Picking another language stores it and restarts the app from LoadingActivity, which then shows that language. */
    @Test
    public void languageChangeRestartsApp() {
        AppDriver.logIn(AppDriver.newUser("Lang", 0));
        MainActivity main = AppDriver.startApp();
        Spinner spinner = meTab(main).findViewById(R.id.lang_spinner);
        // Position 1 is the starting selection; the last step of this test shows that it is
        // English.
        assertEquals(1, spinner.getSelectedItemPosition());

        // Selecting position 0 starts a new activity rather than relabelling the current one.
        spinner.setSelection(0);
        // Peeks so that the intent stays queued for the get on the next line.
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
        // The stored value is not the position: picking 0 stores 1 under key lang in the Language
        // preferences, and Helper reports that same 1.
        assertEquals(1, main.getSharedPreferences("Language", Context.MODE_PRIVATE).getInt("lang", -1));
        assertEquals(1, Helper.getLanguageType());
        // Starts the restart intent, which goes through LoadingActivity, and waits for the
        // MainActivity that follows it.
        MainActivity traditional = AppDriver.awaitNext(AppDriver.start(restart));
        // Position 0 gives traditional Chinese labels.
        assertEquals("帳單紀錄", text(meTab(traditional), R.id.bill_history_tv));
        assertEquals("設定", text(meTab(traditional), R.id.setting_tv));
        // Position 2 gives simplified Chinese; going back to 1 restores English.
        MainActivity simplified = restartIn(traditional, 2);
        assertEquals("账单记录", text(meTab(simplified), R.id.bill_history_tv));
        assertEquals("设置", text(meTab(simplified), R.id.setting_tv));
        assertEquals("Bill history", text(meTab(restartIn(simplified, 1)), R.id.bill_history_tv));
    }

    /**
     * Selects a language on the given activity's me tab, waits for the restart intent this queues,
     * starts it, and returns the MainActivity that follows.
     */
    private static MainActivity restartIn(MainActivity main, int position) {
        ((Spinner) meTab(main).findViewById(R.id.lang_spinner)).setSelection(position);
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return AppDriver.awaitNext(AppDriver.start(shadowOf(main).getNextStartedActivity()));
    }

    /**
     * Opens the me tab by tapping index 4, the fifth entry, of the tab row, then returns the root
     * view of the resumed MyDataMainFragment once it has one.
     */
    private static View meTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(4).performClick();
        AppDriver.waitUntil(() -> meFragment(main) != null && meFragment(main).getView() != null);
        return meFragment(main).getView();
    }

    /**
     * Only a resumed MyDataMainFragment counts, so one left over from a tab switch or a restart is
     * skipped; returns null while none is resumed.
     */
    private static Fragment meFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyDataMainFragment && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Searches the whole window, starting from the decor view; returns null if no WebView is
     * found.
     */
    private static WebView webView(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order: a direct WebView child wins, otherwise the first child group
     * that contains one supplies it.
     */
    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView under the view, depth-first, one per line; buttons are
     * TextViews too, so their labels are included.
     */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Queries the server afresh on each call, so the polling waits above see orders as they are
     * recorded.
     */
    private static JsonArray orders(JsonObject user) {
        return AppDriver.call("POST", "/purchases/orders", token(user), "{\"ownerId\":\"" + id(user) + "\"}").getAsJsonArray("orders");
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * userId and token are the two fields of AppDriver.newUser's result that the requests need.
     */
    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }
}
