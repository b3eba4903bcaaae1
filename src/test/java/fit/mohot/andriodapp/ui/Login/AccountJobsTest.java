/*
 * Drives the account screens end to end under Robolectric. Each test starts the app through
 * AppDriver, taps real views, then checks the next screen that opens and what the server reports
 * for the account afterwards. A screen opened for a result does not hand that result back by
 * itself here. The test finishes the child, passes its result to the parent through returnResult,
 * and only then reads the parent's next started activity. Facebook sign-in takes its account data
 * from JSON set in the StandInAccount.PROPERTY system property. Every tap is followed by idling
 * the main looper so that handlers and posted work run before the asserts.
 */
package fit.mohot.andriodapp.ui.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.internal.StandInAccount;
import com.google.gson.JsonObject;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.util.Helper;

/** Guide pages, log in (e-mail or Facebook), register, reset password, first-login profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs after every test, whether it passed or failed, so that neither the JSON account in the
     * system property nor the SDK's current access token from a Facebook log-in carries over into
     * the next test.
     */
    @After
    public void signOutOfFacebook() {
        System.clearProperty(StandInAccount.PROPERTY);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The intro pager must hold exactly three pages. Moving to the last one (index 2) and idling
     * lets the pager lay it out before its title is searched for. The test also expects
     * Helper.checkFirstOpen() to report true on this fresh start.
     */
    @Test
    public void guidePagesShowThreeIntroPagesAndOpenRegisterAndLogIn() {
        GuidePagesActivity guide = AppDriver.startApp();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppDriver.visibleText(guide).contains(guide.getString(R.string.intro_title1)));
        pager.setCurrentItem(2);
        idle();
        assertTrue(AppDriver.visibleText(guide).contains(guide.getString(R.string.intro_title3)));
        assertTrue(Helper.checkFirstOpen());

        // Each tap starts one screen. getNextStartedActivity removes the intent it returns, so the
        // second assert sees only the start caused by the log-in tap.
        tapCard(guide, R.id.register_btn);
        assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        tapCard(guide, R.id.login_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInWithEmailAndPasswordLandsOnMain() {
        JsonObject user = AppDriver.newUser("Lia", 0);
        GuidePagesActivity guide = AppDriver.startApp();
        LoginActivity login = open(guide, R.id.login_btn);
        // The address is padded with spaces and upper-cased, so the log-in has to tolerate both.
        // The saved keep-login e-mail must still equal the address exactly as the server issued
        // it.
        type(login, R.id.email_et, "  " + user.get("email").getAsString().toUpperCase() + " ");
        type(login, R.id.password_et, "secret1");
        click(login, R.id.login_btn);

        Activity main = AppDriver.awaitNext(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(user.get("userId").getAsString(), NorneTroApplication.getUserData().userId);
        assertEquals(user.get("email").getAsString(), Helper.getKeepLoginEmailData(login));
        // The log-in screen was opened for a result, and handing that result back must make the
        // guide pages finish.
        returnResult(guide, login);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void logInRefusesBadInputWrongPasswordAndSendsUnknownUsersToRegister() {
        JsonObject user = AppDriver.newUser("Max", 0);
        GuidePagesActivity guide = AppDriver.startApp();
        LoginActivity login = open(guide, R.id.login_btn);

        // An address without a top-level part plus an empty password fills both error labels and
        // starts no screen, so these checks happen before any request is sent.
        type(login, R.id.email_et, "max@example");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.email_error), text(login, R.id.email_error_tv));
        assertEquals(login.getString(R.string.pw_error), text(login, R.id.password_error_tv));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.email_et, user.get("email").getAsString());
        // A wrong password for an existing user shows an error dialog rather than field errors.
        // The wait is needed because the server answers asynchronously. The e-mail label reads
        // empty, so the earlier field error is cleared on the new attempt, and the screen stays
        // open.
        type(login, R.id.password_et, "secret2");
        click(login, R.id.login_btn);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains(login.getString(R.string.login_error)));
        assertEquals("", text(login, R.id.email_error_tv));
        assertFalse(login.isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        // nanoTime makes an address no account has. Trying it finishes the log-in screen with a
        // result that sends the guide pages on to registration.
        type(login, R.id.email_et, "nobody" + System.nanoTime() + "@example.com");
        click(login, R.id.login_btn);
        AppDriver.waitUntil(login::isFinishing);
        returnResult(guide, login);
        assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLogInLandsOnMainAndRefreshesThePicture() {
        String openId = "fb" + System.nanoTime();
        // The server account is created with the same openId as the JSON account set below, so the
        // Facebook log-in finds an existing user instead of going to registration.
        JsonObject user = AppDriver.call("POST", "/users/signup", null, "{\"openId\":\"" + openId
                + "\",\"email\":\"" + openId + "@example.com\",\"userName\":\"Fay\",\"birthYear\":1991}");
        // An older picture URL is stored first so that the log-in has a value to replace.
        AppDriver.call("PUT", "/users/" + user.get("userId").getAsString(), user.get("token").getAsString(),
                "{\"gender\":\"f\",\"height\":160,\"weight\":50,\"userType\":0,\"imageUrl\":\"https://scontent.fbcdn.net/old.jpg\"}");
        System.setProperty(StandInAccount.PROPERTY, "{\"id\":\"" + openId + "\",\"email\":\"" + openId
                + "@example.com\",\"picture\":\"https://scontent.fbcdn.net/new.jpg\"}");

        GuidePagesActivity guide = AppDriver.startApp();
        LoginActivity login = open(guide, R.id.login_btn);
        click(login, R.id.fb_login_bt);

        Activity main = AppDriver.awaitNext(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(user.get("userId").getAsString(), Helper.getUserID(login));
        // The profile is fetched with a second user's token and must now carry the picture from
        // the JSON account, not the one stored before.
        JsonObject other = AppDriver.newUser("Gus", 0);
        JsonObject seen = AppDriver.call("GET", "/users/" + user.get("userId").getAsString(), other.get("token").getAsString(), null);
        assertEquals("https://scontent.fbcdn.net/new.jpg", seen.getAsJsonObject("userData").get("imageUrl").getAsString());
    }

    @Test
    public void facebookRegisterFillsTheFormAndCreatesTheLinkedAccount() {
        String openId = "fb" + System.nanoTime();
        System.setProperty(StandInAccount.PROPERTY, "{\"id\":\"" + openId + "\",\"name\":\"Amy Chen\",\"email\":\"" + openId
                + "@example.com\",\"gender\":\"female\",\"birthday\":\"05/20/1990\",\"picture\":\"http://127.0.0.1:18080/files/amy.jpg\"}");
        // No server account has this openId, so the log-in screen finishes. Once handed its
        // result, the guide opens registration prefilled from the JSON: the name becomes the
        // nickname, the e-mail is locked, and the year field gets an age, the current year minus
        // 1990.
        GuidePagesActivity guide = AppDriver.startApp();
        LoginActivity login = open(guide, R.id.login_btn);
        click(login, R.id.fb_login_bt);
        AppDriver.waitUntil(login::isFinishing);
        returnResult(guide, login);

        RegisterActivity register = AppDriver.follow(guide);
        // The form fills in after the screen opens, so the test waits for the nickname to become
        // non-empty before reading the other fields.
        AppDriver.waitUntil(() -> text(register, R.id.nickname_et).length() > 0);
        assertEquals(openId + "@example.com", text(register, R.id.email_et));
        assertFalse(register.findViewById(R.id.email_et).isEnabled());
        assertEquals("Amy Chen", text(register, R.id.nickname_et));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(register, R.id.year_et));

        type(register, R.id.password_et, "secret1");
        // Creating the account without ticking the Facebook check box sets that box's error label
        // and stays on the screen. After ticking it, the same button goes on to first login.
        click(register, R.id.create_id_bt);
        assertEquals(register.getString(R.string.fb_check_box_error), text(register, R.id.fb_check_box_error_tv));
        click(register, R.id.fb_check_box);
        click(register, R.id.create_id_bt);

        FirstLoginActivity first = AppDriver.awaitNext(register);
        // The gender "female" from the JSON account preselects the female radio button on the
        // first-login screen.
        assertTrue(((android.widget.RadioButton) first.findViewById(R.id.female_rb)).isChecked());
        // A server log-in by openId alone must return the new account, and its id must be the one
        // the app saved.
        JsonObject again = AppDriver.call("POST", "/users/login", null, "{\"openId\":\"" + openId + "\"}");
        assertEquals(openId + "@example.com", again.get("email").getAsString());
        assertEquals(Helper.getUserID(register), again.get("userId").getAsString());
    }

    @Test
    public void registerCreatesTheAccountAndOpensFirstLogin() {
        String email = "bo" + System.nanoTime() + "@example.com";
        GuidePagesActivity guide = AppDriver.startApp();
        RegisterActivity register = open(guide, R.id.register_btn);
        // The address is typed in upper case, yet the server log-in below uses the lower-case
        // original and succeeds, so registration stores it in lower case.
        type(register, R.id.email_et, email.toUpperCase());
        type(register, R.id.password_et, "secret1");
        type(register, R.id.nickname_et, "Bo");
        // The year field takes an age, and the server must store birthYear as the current year
        // minus it: an age of 30 becomes the current year minus 30.
        type(register, R.id.year_et, "30");
        click(register, R.id.create_id_bt);

        FirstLoginActivity first = AppDriver.awaitNext(register);
        // The nickname reaches the first-login screen in the NAME_TAG extra.
        assertEquals("Bo", first.getIntent().getStringExtra("NAME_TAG"));
        returnResult(guide, register);
        assertTrue(guide.isFinishing());
        JsonObject loggedIn = AppDriver.call("POST", "/users/login", null,
                "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
        assertEquals(Helper.getUserID(register), loggedIn.get("userId").getAsString());
        JsonObject seen = AppDriver.call("GET", "/users/" + loggedIn.get("userId").getAsString(), loggedIn.get("token").getAsString(), null);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, seen.getAsJsonObject("userData").get("birthYear").getAsInt());
    }

    @Test
    public void registerChecksEachFieldAndRefusesAnExistingEmail() {
        JsonObject user = AppDriver.newUser("Cy", 0);
        GuidePagesActivity guide = AppDriver.startApp();
        RegisterActivity register = open(guide, R.id.register_btn);
        // Every field is wrong at once: a domain without a top-level part, a five-character
        // password, a nickname " C " with surrounding spaces, and an age of 7. Each field gets its
        // own label. The Facebook check-box label stays empty on a registration started from the
        // register button.
        type(register, R.id.email_et, "cy@example");
        type(register, R.id.password_et, "12345");
        type(register, R.id.nickname_et, " C ");
        type(register, R.id.year_et, "7");
        click(register, R.id.create_id_bt);
        assertEquals(register.getString(R.string.email_error), text(register, R.id.email_error_tv));
        assertEquals(register.getString(R.string.pw_format_error), text(register, R.id.password_error_tv));
        assertEquals(register.getString(R.string.nick_name_error), text(register, R.id.nickname_et_error_tv));
        assertEquals(register.getString(R.string.year_old_error), text(register, R.id.year_et_error_tv));
        assertEquals("", text(register, R.id.fb_check_box_error_tv));
        // An age of 101 is refused too, while 100 passes below. As far as this test goes, accepted
        // ages lie above 7 and up to 100.
        type(register, R.id.year_et, "101");
        click(register, R.id.create_id_bt);
        assertEquals(register.getString(R.string.year_old_error), text(register, R.id.year_et_error_tv));

        // Valid values (a six-character password, age 100) clear all four labels. The existing
        // user's e-mail is refused only by the server, in a dialog.
        type(register, R.id.email_et, user.get("email").getAsString());
        type(register, R.id.password_et, "123456");
        type(register, R.id.nickname_et, "Cy");
        type(register, R.id.year_et, "100");
        click(register, R.id.create_id_bt);
        assertEquals("", text(register, R.id.email_error_tv) + text(register, R.id.password_error_tv)
                + text(register, R.id.nickname_et_error_tv) + text(register, R.id.year_et_error_tv));
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains(register.getString(R.string.user_already_exist)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        returnResult(guide, register);
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordChecksTheAddressAndConfirms() {
        JsonObject user = AppDriver.newUser("Di", 0);
        GuidePagesActivity guide = AppDriver.startApp();
        LoginActivity login = open(guide, R.id.login_btn);
        click(login, R.id.reset_pw_tv);
        ForgetPassWordActivity reset = AppDriver.follow(login);

        // An address with no "@" is refused locally with the e-mail error.
        type(reset, R.id.email_et, "di.example.com");
        click(reset, R.id.reset_bt);
        assertEquals(reset.getString(R.string.email_error), text(reset, R.id.email_error_tv));

        // An unknown address passes the local check but is refused by the server. The screen shows
        // the server-error toast and keeps the input field visible.
        type(reset, R.id.email_et, "nobody" + System.nanoTime() + "@example.com");
        click(reset, R.id.reset_bt);
        AppDriver.waitUntil(() -> reset.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.email_til).getVisibility());

        // A known address hides the input, shows the completion text and relabels the button OK.
        // The next tap on that same button finishes the screen.
        type(reset, R.id.email_et, user.get("email").getAsString());
        click(reset, R.id.reset_bt);
        AppDriver.waitUntil(() -> reset.findViewById(R.id.email_til).getVisibility() == View.GONE);
        assertEquals(reset.getString(R.string.reset_pw_complete_context), text(reset, R.id.reset_pw_context_tv));
        assertEquals(reset.getString(android.R.string.ok), text(reset, R.id.reset_bt));
        click(reset, R.id.reset_bt);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void firstLoginSavesTheProfileAndOpensMain() {
        // The account is created and logged in directly on the server with no gender, height or
        // weight, and this start is expected to land on first login instead of the guide pages.
        JsonObject user = AppDriver.call("POST", "/users/signup", null, "{\"email\":\"eve" + System.nanoTime()
                + "@example.com\",\"password\":\"secret1\",\"userName\":\"Eve\",\"birthYear\":1990}");
        AppDriver.logIn(user);
        FirstLoginActivity first = AppDriver.startApp();
        assertTrue(AppDriver.visibleText(first).contains(first.getString(R.string.welcome_title, "Eve")));

        // Completing with neither height nor weight chosen only shows the height-weight toast.
        click(first, R.id.complete_bt);
        assertEquals(first.getString(R.string.height_weight_error), ShadowToast.getTextOfLatestToast());

        click(first, R.id.height_et);
        // The height wheels are confirmed at their starting position, which the test expects to
        // read 180 cm.
        confirmWheels(ShadowDialog.getLatestDialog());
        assertEquals(first.getString(R.string.cm, "180"), text(first, R.id.height_et));

        click(first, R.id.weight_et);
        Dialog weightDialog = ShadowDialog.getLatestDialog();
        ((WheelView<?>) weightDialog.findViewById(R.id.mWheelView2)).setSelection(1);
        confirmWheels(weightDialog);
        assertEquals(first.getString(R.string.lb, "110"), text(first, R.id.weight_et));
        assertEquals(Helper.cmToIn(180), text(first, R.id.height_et));

        // The trainer button is stored as userType 1. Gender was never touched and is saved as
        // "m", and the pound and inch choice is saved as british_system.
        click(first, R.id.trainer_rb);
        click(first, R.id.complete_bt);
        Activity main = AppDriver.awaitNext(first);
        assertEquals(MainActivity.class, main.getClass());
        String id = user.get("userId").getAsString();
        assertEquals(id, NorneTroApplication.getUserData().id);
        JsonObject other = AppDriver.newUser("Fin", 0);
        JsonObject seen = AppDriver.call("GET", "/users/" + id, other.get("token").getAsString(), null).getAsJsonObject("userData");
        assertEquals("m", seen.get("gender").getAsString());
        assertEquals(180, seen.get("height").getAsInt());
        assertEquals((int) Helper.lbToKg(110), seen.get("weight").getAsInt());
        assertEquals(1, seen.get("userType").getAsInt());
        assertEquals("british_system", seen.get("system").getAsString());
    }

    @Test
    public void logOutReturnsToTheLogInRegisterChooser() {
        AppDriver.logIn(AppDriver.newUser("Hal", 0));
        MainActivity main = AppDriver.startApp();
        ((ViewPager) main.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
        idle();
        click(main, R.id.logout_tv);

        // Log-out opens the log-in/register chooser, finishes main and clears the saved token and
        // user data. A later fresh start lands on the guide pages again.
        LoginRegisterActivity chooser = AppDriver.follow(main);
        assertTrue(main.isFinishing());
        assertNull(Helper.getToken(main));
        assertNull(Helper.getUserData());
        tapCard(chooser, R.id.login_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GuidePagesActivity.class, AppDriver.startApp().getClass());
    }

    /** Taps a guide-page button (a card) that starts a screen for a result and returns that screen. */
    private static <T extends Activity> T open(Activity from, int buttonId) {
        tapCard(from, buttonId);
        // AppDriver.follow returns the screen that the tap started. No result is sent back at this
        // point.
        return AppDriver.follow(from);
    }

    /** Taps the card of a ThemeColoredButton, where it takes its clicks. */
    private static void tapCard(Activity activity, int buttonId) {
        activity.findViewById(buttonId).findViewById(R.id.cardview).performClick();
        // Idling lets any work the click posted to the main looper run before the caller asserts.
        idle();
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private static void returnResult(Activity parent, Activity child) {
        // Only a finishing child's result is passed on. receiveResult matches the child's starting
        // intent to the request code the parent used and delivers the code and data to the
        // parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        // Walks the latest dialog's whole view tree and writes one line per TextView, so asserts
        // can match text whatever the dialog's layout is.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Buttons are TextView subclasses, so their labels are collected too.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lets the wheels of a wheel dialog settle, waits out the button's pause and taps OK. */
    private static void confirmWheels(Dialog dialog) {
        idle();
        // The first idle lets the wheels lay out. Advancing the looper clock by 500 ms then runs
        // the delayed work that enables the OK button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View ok = findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(android.R.string.ok));
        // If the button's pause outlasted the 500 ms, the test fails here instead of the click
        // silently doing nothing.
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
    }

    private static View findText(View view, String label) {
        // contentEquals compares the label with the view's CharSequence without converting it to a
        // String first.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no TextView in the tree carries the label, in which case the isEnabled
        // call in confirmWheels throws.
        return null;
    }
}
