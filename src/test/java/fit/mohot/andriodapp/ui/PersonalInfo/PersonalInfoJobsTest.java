/*
 * Covers the personal info screens reached from the app's last tab: basic info edits, body data
 * with its histories, and the three health questionnaires. Each test creates a user, logs in
 * through AppDriver, starts MainActivity, opens the page and waits for the page to show the user's
 * data. It then taps through the app's dialogs and checks the result both on screen and with
 * direct server calls made under the user's token. Fragments are found by walking the fragment
 * tree for a resumed instance, and dialogs are driven through ShadowDialog's latest dialog by
 * matching button labels.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.MyData.MyDataMainFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition.ConditionTypeAFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition.ConditionTypeBFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition.ConditionTypeCFragment;

/** Personal info reached from the "me" tab: basic info edits, body data and the health questionnaires. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoJobsTest {

    /** "edit" opens the basic info of the user; the weight button opens the body data page. */
    @Test
    public void meTabOpensPersonalInfoPages() {
        // AppDriver.newUser is expected to return the email, id and token the assertions below
        // read.
        JsonObject user = AppDriver.newUser("Pia", 0);
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        View me = meTab(main);

        me.findViewById(R.id.edit_tv).performClick();
        Activity info = AppDriver.follow(main);
        View basic = page(info, BasicInfoFragment.class);
        // The basic info page has loaded once its email field shows the user's email.
        AppDriver.waitUntil(() -> user.get("email").getAsString().equals(text(basic, R.id.email_tv)));
        assertEquals("Pia", text(basic, R.id.name_tv));

        me.findViewById(R.id.goto_body_weight_bt).performClick();
        Activity body = AppDriver.follow(main);
        // The body data activity opens on its second page, index 1, so the test waits for that
        // page to become current.
        AppDriver.waitUntil(() -> ((ViewPager) body.findViewById(R.id.guide_viewPager)).getCurrentItem() == 1);
        View bodyPage = page(body, BodyInfoFragment.class);
        // A new user's weight reads 70 kg once the body page has loaded.
        AppDriver.waitUntil(() -> "70 kg".equals(text(bodyPage, R.id.weight_tv)));
    }

    /** Nickname, title and introduction are saved on the server. */
    @Test
    public void editNameTitleIntro() {
        JsonObject user = AppDriver.newUser("Nat", 0);
        View basic = basicInfo(user);

        basic.findViewById(R.id.name_tv).performClick();
        ((EditText) dialog().findViewById(R.id.edit_et)).setText("Natalie");
        // Each editor is confirmed with the platform's OK label.
        click(dialog(), ok());
        // A new user's title and introduction are empty; their editors are tapped, so they must still take room.
        assertTrue(basic.findViewById(R.id.title_tv).getWidth() > 0);
        assertTrue(basic.findViewById(R.id.intro_tv).getWidth() > 0);
        basic.findViewById(R.id.title_tv).performClick();
        ((EditText) dialog().findViewById(R.id.edit_et)).setText("Runner");
        click(dialog(), ok());
        basic.findViewById(R.id.intro_tv).performClick();
        ((EditText) dialog().findViewById(R.id.intro_edit)).setText("Hello there");
        // The introduction dialog uses intro_edit and is confirmed with the app's complete label
        // instead of OK.
        click(dialog(), string(R.string.complete));

        // Waits for the last save to reach the server and for both edited texts to show on the
        // page.
        AppDriver.waitUntil(() -> "Hello there".equals(profile(user).get("intro").getAsString())
                && "Natalie".equals(text(basic, R.id.name_tv)) && "Runner".equals(text(basic, R.id.title_tv)));
        assertEquals("Natalie", profile(user).get("userName").getAsString());
        assertEquals("Runner", profile(user).get("userTitle").getAsString());
        // The saved name must also reach the user data the application object keeps.
        assertEquals("Natalie", NorneTroApplication.getUserData().userName);
    }

    /** Gender, birthday, trainer or trainee, and unit system are saved on the server. */
    @Test
    public void editGenderBirthdayTypeAndSystem() {
        JsonObject user = AppDriver.newUser("Gil", 0);
        View basic = basicInfo(user);

        basic.findViewById(R.id.gender_tv).performClick();
        // Wheel position 1 of the gender dialog is female, which the server stores as "f".
        pickWheel(1);
        AppDriver.waitUntil(() -> "f".equals(profile(user).get("gender").getAsString()));

        basic.findViewById(R.id.birthday_tv).performClick();
        // DatePicker months count from zero, so month 4 is shown as 05 in the birthday text
        // checked below.
        find(dialog().getWindow().getDecorView(), DatePicker.class).updateDate(1991, 4, 12);
        click(dialog(), ok());
        AppDriver.waitUntil(() -> "1991-05-12".equals(text(basic, R.id.birthday_tv)));
        assertEquals(1991, profile(user).get("birthYear").getAsInt());

        basic.findViewById(R.id.user_type_tv).performClick();
        // Position 0 of the user type wheel is trainer, which the server stores as userType 1.
        pickWheel(0);
        AppDriver.waitUntil(() -> profile(user).get("userType").getAsInt() == 1);

        basic.findViewById(R.id.system_type_tv).performClick();
        // Position 1 of the unit wheel is the british system, stored under the same name.
        pickWheel(1);
        AppDriver.waitUntil(() -> "british_system".equals(profile(user).get("system").getAsString()));
        AppDriver.waitUntil(() -> string(R.string.british_system).equals(text(basic, R.id.system_type_tv)));
        assertEquals(string(R.string.female), text(basic, R.id.gender_tv));
        assertEquals(string(R.string.trainer), text(basic, R.id.user_type_tv));
    }

    /** Search and rank visibility are saved on the server. */
    @Test
    public void editSearchAndRankVisibility() {
        JsonObject user = AppDriver.newUser("Vis", 0);
        View basic = basicInfo(user);

        basic.findViewById(R.id.searchsetting_type2).performClick();
        // The second search option is saved as searchSetting 2, and closing the rank setting is
        // saved as rankSetting 1.
        basic.findViewById(R.id.rank_setting_close).performClick();
        AppDriver.waitUntil(() -> profile(user).get("searchSetting").getAsInt() == 2 && profile(user).get("rankSetting").getAsInt() == 1);
    }

    /** A short id is refused, a taken id shows ID_already_exist_error, a free id is saved. */
    @Test
    public void createFastSearchId() {
        JsonObject other = AppDriver.newUser("Oth", 0);
        String taken = "taken" + System.nanoTime();
        // Another user claims this id on the server first, so the same id is already taken when
        // the test user tries it.
        AppDriver.call("POST", "/users/defineid", token(other), "{\"ownerId\":\"" + id(other) + "\",\"userDefineId\":\"" + taken + "\"}");
        JsonObject user = AppDriver.newUser("Fid", 0);
        View basic = basicInfo(user);

        basic.findViewById(R.id.ID_bt).performClick();
        Dialog dialog = dialog();
        EditText field = dialog.findViewById(R.id.create_id_et);
        field.setText("abc");
        click(dialog, string(R.string.complete));
        // A three-letter id is refused on the device, so the length error is set at once without a
        // wait.
        assertEquals(string(R.string.ID_length_error), String.valueOf(field.getError()));

        field.setText(taken);
        click(dialog, string(R.string.complete));
        // The taken-id message is formatted with the id, so the expected text is built the same
        // way.
        String takenError = RuntimeEnvironment.getApplication().getString(R.string.ID_already_exist_error, taken);
        AppDriver.waitUntil(() -> takenError.equals(String.valueOf(field.getError())));

        String free = "free" + System.nanoTime();
        field.setText(free);
        click(dialog, string(R.string.complete));
        // A free id closes the dialog, and it is then saved on the server and shown on the page.
        AppDriver.waitUntil(() -> !dialog.isShowing());
        assertEquals(free, profile(user).get("userDefineId").getAsString());
        assertEquals(free, text(basic, R.id.ID_tv));
    }

    /** A wrong old password is refused with pw_input_error; the right one changes the password. */
    @Test
    public void changePassword() {
        JsonObject user = AppDriver.newUser("Pwd", 0);
        View basic = basicInfo(user);

        basic.findViewById(R.id.change_pw_tv).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.oldpw_et)).setText("wrong99");
        ((EditText) dialog.findViewById(R.id.newpw_et)).setText("newpass1");
        click(dialog, string(R.string.complete));
        AppDriver.waitUntil(() -> string(R.string.pw_input_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.oldpw_et)).setText("secret1");
        click(dialog, string(R.string.complete));
        AppDriver.waitUntil(() -> !dialog.isShowing());
        // Logging in with the new password returns the same user id, which proves the change
        // reached the server.
        JsonObject login = AppDriver.call("POST", "/users/login", null,
                "{\"email\":\"" + user.get("email").getAsString() + "\",\"password\":\"newpass1\"}");
        assertEquals(id(user), login.get("userId").getAsString());
    }

    /** A camera picture is cropped and uploaded as the profile photo. */
    @Test
    public void uploadProfilePhoto() throws Exception {
        JsonObject user = AppDriver.newUser("Pho", 0);
        // The camera path needs these permissions granted before the photo dialog is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View basic = basicInfo(user);
        Activity info = (Activity) basic.getContext();

        basic.findViewById(R.id.user_icon).performClick();
        click(dialog(), string(R.string.camera));
        // Choosing camera must start an image capture activity for a result.
        Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // the camera writes its picture to the file the FileProvider address names (external_app_files = the app's external files)
        List<String> path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        assertEquals("external_app_files", path.get(0));
        try (OutputStream out = new FileOutputStream(new File(info.getExternalFilesDir(null), String.join("/", path.subList(1, path.size()))))) {
            picture(out);
        }
        // Reports a successful capture back to the info activity, which then starts the crop
        // activity for a result.
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // Runs the crop activity itself and hands its result code and intent back, as the platform
        // would.
        Activity crop = AppDriver.start(cropIntent);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload is done once the server profile has an imageUrl.
        AppDriver.waitUntil(() -> profile(user).has("imageUrl"));
        String url = profile(user).get("imageUrl").getAsString();
        assertTrue(url.contains("/files/"));
        // The new URL must also reach the user data the application object keeps.
        AppDriver.waitUntil(() -> url.equals(NorneTroApplication.getUserData().imageUrl));
    }

    /** The height is saved on the server. */
    @Test
    public void editHeight() {
        JsonObject user = AppDriver.newUser("Hei", 0);
        View body = bodyInfo(user);

        body.findViewById(R.id.height_tv).performClick();
        // The height wheel starts at 130 cm, so position 50 is 180 cm.
        pickWheel(180 - 130);
        AppDriver.waitUntil(() -> "180 cm".equals(text(body, R.id.height_tv)));
        assertEquals(180, profile(user).get("height").getAsInt());
    }

    /** A weight is added to the history, and deleting it brings the earlier weight back. */
    @Test
    public void addAndDeleteWeight() {
        JsonObject user = AppDriver.newUser("Wei", 0);
        View body = bodyInfo(user);

        body.findViewById(R.id.weight_tv).performClick();
        Dialog history = dialog();
        click(history, string(R.string.add_new_weight));
        // The weight wheel starts at 40 kg, so position 32 is 72 kg.
        pickWheel(72 - 40);
        // The new weight is listed in the history dialog, and the history now holds the first 70
        // kg entry and the new one.
        AppDriver.waitUntil(() -> shown(history.getWindow().getDecorView()).contains("72 kg"));
        assertEquals("72 kg", text(body, R.id.weight_tv));
        assertEquals(72, profile(user).get("weight").getAsInt());
        assertEquals(2, history(user, "weight").size());

        // Lays out the history dialog so its row views, with their delete buttons, exist before
        // one is tapped.
        layOut(history);
        history.getWindow().getDecorView().findViewById(R.id.weight_history_delete_tv).performClick();
        click(dialog(), ok());
        // After the delete is confirmed, the page falls back to the earlier 70 kg right away,
        // while the server history is polled until one entry remains.
        assertEquals("70 kg", text(body, R.id.weight_tv));
        AppDriver.waitUntil(() -> history(user, "weight").size() == 1);
        assertEquals(70, profile(user).get("weight").getAsInt());
    }

    /** Body fat and muscle weight are added to their histories. */
    @Test
    public void addBodyFatAndMuscleWeight() {
        JsonObject user = AppDriver.newUser("Fat", 0);
        View body = bodyInfo(user);

        body.findViewById(R.id.bodyFat_tv).performClick();
        // The history dialog opens after a load, so the test waits for it before tapping the add
        // button.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(dialog(), string(R.string.add_new_body_fat));
        // The body fat wheel starts at 1 percent and the muscle weight wheel at 3 kg, so positions
        // 19 and 27 give 20% and 30 kg.
        pickWheel(20 - 1);
        AppDriver.waitUntil(() -> "20%".equals(text(body, R.id.bodyFat_tv)));

        body.findViewById(R.id.muscleWeight_tv).performClick();
        // Waits until the latest dialog is the muscle history, which is known by its add button
        // text.
        AppDriver.waitUntil(() -> shown(dialog().getWindow().getDecorView()).contains(string(R.string.add_new_muscleWeight)));
        click(dialog(), string(R.string.add_new_muscleWeight));
        pickWheel(30 - 3);
        AppDriver.waitUntil(() -> "30 kg".equals(text(body, R.id.muscleWeight_tv)));
        JsonObject bio = bio(user);
        assertEquals(20, bio.get("bodyFat").getAsInt());
        assertEquals(30, bio.get("muscleWeight").getAsInt());
        assertEquals(1, history(user, "bodyFat").size());
        assertEquals(1, history(user, "muscleWeight").size());
    }

    /** Waist and hips are saved on the server and the waist-hip ratio follows them. */
    @Test
    public void editCircumferencesShowsWaistHipRatio() {
        JsonObject user = AppDriver.newUser("Cir", 0);
        View body = bodyInfo(user);

        body.findViewById(R.id.waistLine_tv).performClick();
        // Both circumference wheels start at 10 cm, so positions 60 and 85 give 70 and 95 cm.
        pickWheel(70 - 10);
        AppDriver.waitUntil(() -> bio(user).get("waistLine").getAsInt() == 70);
        body.findViewById(R.id.hips_tv).performClick();
        pickWheel(95 - 10);
        AppDriver.waitUntil(() -> bio(user).get("hips").getAsInt() == 95);
        // 70 / 95 = 0.7368..., shown with two decimals as 0.74.
        AppDriver.waitUntil(() -> "0.74".equals(text(body, R.id.waistHipRatio_tv)));
        assertEquals("70 cm", text(body, R.id.waistLine_tv));
    }

    /** Questionnaire A answers are saved as ticked, and q7 raises the warning to the highest level. */
    @Test
    public void questionnaireA() {
        JsonObject user = AppDriver.newUser("Qa", 0);
        // Answers are stored as a list of strings, one per question; here only q2 is ticked before
        // the page opens.
        setAnswers(user, "a", "[\"0\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]");
        Activity info = condition(user);
        View page = page(info, ConditionTypeAFragment.class);
        // The page has loaded once q2 is ticked and the BMI field shows 22.86.
        AppDriver.waitUntil(() -> ((CheckBox) page.findViewById(R.id.typeA_q2_cb)).isChecked() && "22.86".equals(text(page, R.id.bmi_tv)));

        page.findViewById(R.id.typeA_q1_cb).performClick();
        page.findViewById(R.id.typeA_q7_cb).performClick();
        // Ticking q1 and q7 sets list entries 0 and 6 to "1", and q2 stays "1".
        AppDriver.waitUntil(() -> answers(user, "a").toString().equals("[\"1\",\"1\",\"0\",\"0\",\"0\",\"0\",\"1\",\"0\",\"0\"]"));
        assertEquals(string(R.string.type_A_level3), text(page, R.id.type_a_warn_tv));
    }

    /** Questionnaire B saves the tapped option of each question. */
    @Test
    public void questionnaireB() {
        JsonObject user = AppDriver.newUser("Qb", 0);
        setAnswers(user, "b", "[\"2\",\"0\",\"0\",\"0\"]");
        Activity info = condition(user);
        // Questionnaire A is the page shown first; the radio_b button switches to B.
        page(info, BodyConditionFragment.class).findViewById(R.id.radio_b).performClick();
        View page = page(info, ConditionTypeBFragment.class);
        // The stored "2" for the first question shows as that question's second option being
        // checked.
        AppDriver.waitUntil(() -> ((RadioButton) page.findViewById(R.id.title1_item2_rb)).isChecked());

        // Tapping the third option of question 2 stores "3" as the second answer.
        page.findViewById(R.id.title2_item3_rb).performClick();
        AppDriver.waitUntil(() -> answers(user, "b").toString().equals("[\"2\",\"3\",\"0\",\"0\"]"));
    }

    /** Questionnaire C saves the tapped answers and the memo with the Save button. */
    @Test
    public void questionnaireC() {
        JsonObject user = AppDriver.newUser("Qc", 0);
        // 28 answers, the first "1" and the rest "0", followed by the memo as entry 28.
        StringBuilder c = new StringBuilder("[\"1\"");
        for (int i = 1; i < 28; i++) {
            c.append(",\"0\"");
        }
        setAnswers(user, "c", c.append(",\"old memo\"]").toString());
        Activity info = condition(user);
        page(info, BodyConditionFragment.class).findViewById(R.id.radio_c).performClick();
        View page = page(info, ConditionTypeCFragment.class);
        AppDriver.waitUntil(() -> "old memo".equals(((EditText) page.findViewById(R.id.memo_et)).getText().toString()));

        // Lays the screen out so the segment control has a width for the tap position.
        layOut(info);
        // Index 2 of q2's control is saved as "2" in entry 1, as the assertions below show.
        tapSegment(page.findViewById(R.id.type_c_q2_sc), 2);
        ((EditText) page.findViewById(R.id.memo_et)).setText("Knee pain");
        page.findViewById(R.id.savebt).performClick();
        // Saving shows the complete toast, and the stored list must then hold the new q2 answer
        // and memo.
        AppDriver.waitUntil(() -> string(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        JsonArray saved = answers(user, "c");
        assertEquals("1", saved.get(0).getAsString());
        assertEquals("2", saved.get(1).getAsString());
        assertEquals("Knee pain", saved.get(28).getAsString());
    }

    // ------------------------------------------------------------------ the app's screens

    private static View meTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(4).performClick();
        // The fifth tab holds MyDataMainFragment, which is only found once it is resumed and has a
        // view.
        AppDriver.waitUntil(() -> fragment(main, MyDataMainFragment.class) != null);
        return fragment(main, MyDataMainFragment.class).getView();
    }

    /** Basic info of the logged-in user, opened from the "me" tab's edit button, once its data is shown. */
    private static View basicInfo(JsonObject user) {
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.edit_tv).performClick();
        // follow yields the activity the edit tap started, and page waits for its basic info
        // fragment.
        View basic = page(AppDriver.follow(main), BasicInfoFragment.class);
        AppDriver.waitUntil(() -> user.get("email").getAsString().equals(text(basic, R.id.email_tv)));
        return basic;
    }

    /** Body data of the logged-in user, opened from the "me" tab's weight button, once its data is shown. */
    private static View bodyInfo(JsonObject user) {
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.goto_body_weight_bt).performClick();
        View body = page(AppDriver.follow(main), BodyInfoFragment.class);
        // Waits for both the weight and the body fat fields, so every body value has loaded before
        // the test taps.
        AppDriver.waitUntil(() -> "70 kg".equals(text(body, R.id.weight_tv)) && "0%".equals(text(body, R.id.bodyFat_tv)));
        return body;
    }

    private static Activity condition(JsonObject user) {
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        meTab(main).findViewById(R.id.goto_body_condition_bt).performClick();
        return AppDriver.follow(main);
    }

    private static View page(Activity activity, Class<? extends Fragment> type) {
        // page waits until such a fragment is resumed and then returns its view; it never returns
        // null.
        AppDriver.waitUntil(() -> fragment(activity, type) != null);
        return fragment(activity, type).getView();
    }

    private static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
        // Searches every top-level fragment of the activity and, through resumed, their children.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            Fragment found = resumed(f, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Fragment resumed(Fragment f, Class<? extends Fragment> type) {
        // Matches only a fragment that is resumed and has a view, so pages of a pager that are not
        // in front are skipped.
        if (type.isInstance(f) && f.isResumed() && f.getView() != null) {
            return f;
        }
        // Child fragments are visited only for fragments that are added.
        if (f.isAdded()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                Fragment found = resumed(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog dialog() {
        // Waits until a dialog is showing and returns the latest one, which may be a dialog opened
        // by the last tap.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the latest wheel dialog's first wheel to the position and confirms. */
    private static void pickWheel(int position) {
        Dialog dialog = dialog();
        // Sets the first WheelView found in the dialog to the position, then confirms with OK.
        find(dialog.getWindow().getDecorView(), WheelView.class).setSelection(position);
        // A wait whose condition holds at once, placed so the new selection settles before OK is
        // tapped.
        AppDriver.waitUntil(() -> true);
        click(dialog, ok());
    }

    private static void click(Dialog dialog, String text) {
        View view = withText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            // The failure lists every text in the dialog, which shows the labels that were
            // available.
            throw new AssertionError("no \"" + text + "\" in " + shown(dialog.getWindow().getDecorView()));
        }
        view.performClick();
        // Same one-pass wait after the tap, so work started by the tap can begin before the next
        // step.
        AppDriver.waitUntil(() -> true);
    }

    private static View withText(View view, String text) {
        // Needs exact text equality and a click listener; unlike the business card helper it does
        // not skip hidden views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first view of the type in depth-first order, with no visibility check.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        // Collects every TextView text in the tree, one per line in depth-first order; used for
        // assertions and error messages.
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

    private static void layOut(Dialog dialog) {
        layOut(dialog.getWindow().getDecorView());
    }

    private static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    private static void layOut(View root) {
        // Fixes the width at 480 and lets the height grow up to 800, then lays the tree out at the
        // measured height, so a dialog keeps its own height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    private static void tapSegment(SegmentControl control, int index) {
        // Treats the control as five equal segments and taps the middle of one; index 2 gives x at
        // 2.5 / 5, half the width.
        float x = control.getWidth() * (index + 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make up one tap.
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** A picture, as the camera writes it. */
    private static void picture(OutputStream out) {
        // A 40 by 30 red JPEG, written where the camera intent asked for its output.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String ok() {
        return string(android.R.string.ok);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ------------------------------------------------------------------ the server, as another client sees it

    private static JsonObject profile(JsonObject user) {
        // Reads the user's profile as the server stores it, under userData.
        return AppDriver.call("GET", "/users/" + id(user), token(user), null).getAsJsonObject("userData");
    }

    private static JsonObject bio(JsonObject user) {
        // The current body values, under userBio.
        return AppDriver.call("POST", "/props/now", token(user), "{\"ownerId\":\"" + id(user) + "\"}").getAsJsonObject("userBio");
    }

    private static JsonArray history(JsonObject user, String prop) {
        // Every stored entry for one property, such as weight, under allProp.
        return AppDriver.call("POST", "/props/history", token(user), "{\"ownerId\":\"" + id(user) + "\",\"propName\":\"" + prop + "\"}").getAsJsonArray("allProp");
    }

    private static void setAnswers(JsonObject user, String type, String list) {
        // Stores a questionnaire's answers directly; list must already be a JSON array in text
        // form.
        AppDriver.call("POST", "/users/qa", token(user), "{\"ownerId\":\"" + id(user) + "\",\"qaType\":\"" + type + "\",\"qaTypeData\":" + list + "}");
    }

    private static JsonArray answers(JsonObject user, String type) {
        JsonObject data = AppDriver.call("POST", "/users/qa/get", token(user), "{\"ownerId\":\"" + id(user) + "\",\"qaType\":\"" + type + "\"}").getAsJsonObject("userData");
        // A user with no saved answers yields an empty array instead of a missing field.
        return data.has("qaData") ? data.getAsJsonArray("qaData") : new JsonArray();
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }
}
