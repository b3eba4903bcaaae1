/*
 * Checks the notice centre and the settings notice pages end to end. Each test has other users act
 * on the server through AppDriver, with a tag from System.nanoTime appended to names and texts so
 * that rows from other runs do not match. It then logs a fresh user in and opens the notices from
 * MainActivity's menu or from the me tab's settings entry. A page is picked with tab, its list is
 * fetched with list, and the test waits for a row found by RankJobsTest.row before tapping it.
 * Outcomes are checked through toasts, dialogs, the intents that screens start, and a second query
 * to the server.
 */
package fit.mohot.andriodapp.ui.MyData.Notice;

import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.id;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.menu;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.row;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;

/** The notice centre (MainActivity's notice menu) and the settings notice pages, from what other users did. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * Gives me one or more pending invitations of each kind (friend, coach, student, merge of a
     * virtual student, coach recommendation), then answers each one from the invite list.
     */
    @Test
    public void invitationsAreAnswered() {
        // Up to five digits from the nano clock, added to every name so that this run's rows can
        // be told apart from any others on the server.
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        JsonObject wendy = AppDriver.newUser("Wendy" + tag, 0);
        JsonObject xavier = AppDriver.newUser("Xavier" + tag, 1);
        JsonObject yara = AppDriver.newUser("Yara" + tag, 0);
        JsonObject zack = AppDriver.newUser("Zack" + tag, 1);
        JsonObject abe = AppDriver.newUser("Abe" + tag, 1);
        JsonObject bo = AppDriver.newUser("Bo" + tag, 1);
        JsonObject cy = AppDriver.newUser("Cy" + tag, 1);
        // Wendy's friend request carries a greeting, which is later checked to leave along with
        // her row.
        AppDriver.call("POST", "/relations/request/buddy", token(wendy), "{\"myOwnerId\":\"" + id(wendy) + "\",\"buddyOwnerId\":\"" + id(me) + "\",\"userMessage\":\"Hi" + tag + "\"}");
        // Xavier asks for me as his student; Yara, below, asks for me as her coach.
        AppDriver.call("POST", "/relations/request/student", token(xavier), "{\"myOwnerId\":\"" + id(xavier) + "\",\"studentOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/request/coach", token(yara), "{\"myOwnerId\":\"" + id(yara) + "\",\"coachOwnerId\":\"" + id(me) + "\"}");
        // Zack makes a virtual student and asks to merge it into me; Bo does the same below,
        // giving two merge invitations.
        String vs = AppDriver.call("POST", "/vstudents", token(zack), "{\"coachOwnerId\":\"" + id(zack) + "\",\"userName\":\"Vs" + tag + "\"}")
                .get("userId").getAsString();
        AppDriver.call("POST", "/vstudents/merge", token(zack), "{\"coachOwnerId\":\"" + id(zack) + "\",\"vOwnerId\":\"" + vs + "\",\"rOwnerId\":\"" + id(me) + "\"}");
        String boVs = AppDriver.call("POST", "/vstudents", token(bo), "{\"coachOwnerId\":\"" + id(bo) + "\",\"userName\":\"Vb" + tag + "\"}")
                .get("userId").getAsString();
        AppDriver.call("POST", "/vstudents/merge", token(bo), "{\"coachOwnerId\":\"" + id(bo) + "\",\"vOwnerId\":\"" + boVs + "\",\"rOwnerId\":\"" + id(me) + "\"}");
        // Xavier recommends two coaches, Cy and Abe, to me as his student.
        AppDriver.call("POST", "/recommends", token(xavier), "{\"myOwnerId\":\"" + id(xavier) + "\",\"myRecomamndCoachId\":\"" + id(cy) + "\",\"myStudentId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/recommends", token(xavier), "{\"myOwnerId\":\"" + id(xavier) + "\",\"myRecomamndCoachId\":\"" + id(abe) + "\",\"myStudentId\":\"" + id(me) + "\"}");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        menu(main, R.id.menu_notice);
        AppCompatActivity notices = AppDriver.follow(main);
        RecyclerView invites = list(notices, InviteFragment.class);
        // Waits for Abe's row to be bound before answering, because answer looks each row up at
        // once.
        AppDriver.waitUntil(() -> row(invites, R.id.user_name_tv, "Abe" + tag) != null);

        // Answers go one at a time, each waiting for its row to leave the list; accepting a merge
        // toasts Merged.
        answer(invites, "Zack" + tag, R.id.agree_button, "Merged");
        answer(invites, "Wendy" + tag, R.id.agree_button, "You are now Wendy" + tag + "'s Friend");
        assertFalse(texts(invites).contains("Hi" + tag));    // her greeting goes with her row
        answer(invites, "Xavier" + tag, R.id.agree_button, "You are now Xavier" + tag + "'s Student");
        // Declining gives the same toast whatever the kind of invitation.
        answer(invites, "Yara" + tag, R.id.disagree_button, "Invitation declined");
        answer(invites, "Abe" + tag, R.id.agree_button, "You are now Abe" + tag + "'s Student");
        answer(invites, "Bo" + tag, R.id.disagree_button, "Invitation declined");
        answer(invites, "Cy" + tag, R.id.disagree_button, "Invitation declined");

        // Server check: my coaches include Xavier (accepted as his student), Zack (merge accepted)
        // and Abe (recommendation accepted), but not Bo or Cy, whose invitations were declined.
        JsonObject relations = AppDriver.call("POST", "/relations/mine", token(me), "{\"myOwnerId\":\"" + id(me) + "\"}");
        String mine = relations.toString();
        String coaches = relations.get("allMyCoach").toString();
        assertTrue(coaches.contains("Xavier" + tag) && coaches.contains("Zack" + tag) && coaches.contains("Abe" + tag));
        assertFalse(coaches.contains("Bo" + tag) || coaches.contains("Cy" + tag));
        // Wendy appears somewhere in my relations after her request was accepted; Yara appears
        // nowhere after hers was declined.
        assertTrue(mine.contains("Wendy" + tag));
        assertFalse(mine.contains("Yara" + tag));
        // Every invitation was answered, so the server's invite notification list is empty.
        assertEquals(0, AppDriver.call("GET", "/notifications/invite?skip=0&limit=20", token(me), null).getAsJsonArray("notifs").size());
    }

    /**
     * A coach on the free plan with four virtual students can accept one real student, reaching
     * five; the next acceptance opens the upgrade dialog instead.
     */
    @Test
    public void acceptingAStudentBeyondTheFreePlanOpensTheUpgradeDialogInstead() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 1);
        // Four virtual students; with Gil that makes five, so accepting Hal would make six.
        for (int i = 0; i < 4; i++) {
            AppDriver.call("POST", "/vstudents", token(me), "{\"coachOwnerId\":\"" + id(me) + "\",\"userName\":\"V" + i + "\"}");
        }
        JsonObject gil = AppDriver.newUser("Gil" + tag, 0);
        JsonObject hal = AppDriver.newUser("Hal" + tag, 0);
        AppDriver.call("POST", "/relations/request/coach", token(gil), "{\"myOwnerId\":\"" + id(gil) + "\",\"coachOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/request/coach", token(hal), "{\"myOwnerId\":\"" + id(hal) + "\",\"coachOwnerId\":\"" + id(me) + "\"}");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        menu(main, R.id.menu_notice);
        AppCompatActivity notices = AppDriver.follow(main);
        RecyclerView invites = list(notices, InviteFragment.class);
        AppDriver.waitUntil(() -> row(invites, R.id.user_name_tv, "Gil" + tag) != null);
        long settle = System.currentTimeMillis() + 1000;    // the student count comes in its own reply
        // Waits by the wall clock: the condition only becomes true once the second has passed.
        AppDriver.waitUntil(() -> System.currentTimeMillis() > settle);
        answer(invites, "Gil" + tag, R.id.agree_button, "You are now Gil" + tag + "'s Trainer");

        // Tapped directly rather than through answer, because this row must stay in the list.
        row(invites, R.id.user_name_tv, "Hal" + tag).findViewById(R.id.agree_button).performClick();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog text states the five-student limit.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your plan allows 5 students."));
        // Hal's invitation is still pending on the server, and only Gil became a student.
        assertEquals(1, AppDriver.call("GET", "/notifications/invite?skip=0&limit=20", token(me), null).getAsJsonArray("notifs").size());
        String students = AppDriver.call("POST", "/relations/mine", token(me), "{\"myOwnerId\":\"" + id(me) + "\"}").get("allMyRStudent").toString();
        assertTrue(students.contains("Gil" + tag) && !students.contains("Hal" + tag));
    }

    @Test
    public void commentNoticesOpenTheGuestBookAndTheSheetsComments() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        JsonObject rita = AppDriver.newUser("Rita" + tag, 0);
        String ws = sheet(me, me, "Me legs");
        AppDriver.call("POST", "/comments/worksheet", token(rita), "{\"ownerId\":\"" + id(rita) + "\",\"toUserId\":\"" + id(me)
                + "\",\"workSheetId\":\"" + ws + "\",\"commentText\":\"Nice squats\"}");
        AppDriver.call("POST", "/comments/user", token(rita), "{\"ownerId\":\"" + id(rita) + "\",\"toUserId\":\"" + id(me)
                + "\",\"commentText\":\"Hello from Rita\"}");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        menu(main, R.id.menu_notice);
        AppCompatActivity notices = AppDriver.follow(main);
        // Tab 1 of the notice centre is the message page.
        tab(notices, 1);
        RecyclerView messages = list(notices, MessageNoticeFragment.class);
        // The notice text carries the date in LocalDate's ISO form, matching the sheet created
        // today.
        String onSheet = "Rita" + tag + " commented on the curriculum of " + LocalDate.now();
        AppDriver.waitUntil(() -> row(messages, R.id.notice_type_tv, onSheet) != null);

        // The guest book notice opens a screen that shows Rita's message.
        row(messages, R.id.notice_type_tv, "Rita" + tag + " left you a message").performClick();
        Activity book = AppDriver.follow(notices);
        AppDriver.waitUntil(() -> AppDriver.visibleText(book).contains("Hello from Rita"));
        // Closes the guest book, so that the next started activity checked is the one from the
        // sheet notice.
        book.finish();

        row(messages, R.id.notice_type_tv, onSheet).performClick();
        // Peeks first so the intent stays queued, then takes it; only the intent is checked, and
        // the activity is never started.
        AppDriver.waitUntil(() -> shadowOf(notices).peekNextStartedActivity() != null);
        Intent comments = shadowOf(notices).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The sheet id travels as a SendToCommendActivityData under the COMMEND_DATA extra.
        assertEquals(ws, ((SendToCommendActivityData) comments.getSerializableExtra("COMMEND_DATA")).workSheetId);
    }

    @Test
    public void workSheetNoticesOpenTheSheet() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 1);
        JsonObject bea = AppDriver.newUser("Bea" + tag, 0);
        JsonObject carl = AppDriver.newUser("Carl" + tag, 1);
        // Bea asks me to be her coach, and the confirm call, with Bea's id as myOwnerId and type
        // REQUEST_AS_STUDENT, accepts it.
        AppDriver.call("POST", "/relations/request/coach", token(bea), "{\"myOwnerId\":\"" + id(bea) + "\",\"coachOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/confirm", token(me), "{\"myOwnerId\":\"" + id(bea) + "\",\"otherOwnerId\":\"" + id(me)
                + "\",\"type\":\"REQUEST_AS_STUDENT\",\"state\":\"yes\"}");
        // Bea makes a sheet of her own, which gives me a curriculum notice.
        String ws = sheet(bea, bea, "Bea plan");
        // Carl's sheet names me in helpCoach, which gives the assistant coach notice.
        AppDriver.call("POST", "/worksheets", token(carl), "{\"ownerId\":\"" + id(carl) + "\",\"scheduleDate\":\"" + LocalDate.now()
                + "\",\"helpCoach\":[\"" + id(me) + "\"]}");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        menu(main, R.id.menu_notice);
        AppCompatActivity notices = AppDriver.follow(main);
        // Tab 2 of the notice centre is the curriculum page.
        tab(notices, 2);
        RecyclerView course = list(notices, CourseNoticeFragment.class);
        String newSelf = "Bea" + tag + " created a curriculum for " + LocalDate.now();
        AppDriver.waitUntil(() -> row(course, R.id.notice_type_tv, newSelf) != null);
        // Both notices are listed; only the one for Bea's sheet is opened.
        assertTrue(row(course, R.id.notice_type_tv, "Carl" + tag + " added you as assistant coach on " + LocalDate.now()) != null);

        row(course, R.id.notice_type_tv, newSelf).performClick();
        AppDriver.waitUntil(() -> shadowOf(notices).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(notices).getNextStartedActivity();
        assertEquals(ActionGroupActivity.class.getName(), sheet.getComponent().getClassName());
        // The intent carries the sheet as CurriculumData under CURRICULUM_DATA, holding the id of
        // Bea's sheet.
        assertEquals(ws, ((CurriculumData) sheet.getSerializableExtra("CURRICULUM_DATA")).workSheet.id);
    }

    @Test
    public void systemAnnouncementsOpenTheirLinks() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        // One announcement carries a web link under url, and the other a store link under market.
        announce("Gym closed " + tag, "\"url\":\"http://127.0.0.1:18080/files/closed.html\"");
        announce("New version " + tag, "\"market\":\"market://details?id=fit.mohot.andriodapp\"");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        menu(main, R.id.menu_notice);
        AppCompatActivity notices = AppDriver.follow(main);
        // Tab 3 of the notice centre is the system page.
        tab(notices, 3);
        RecyclerView system = list(notices, SystemNoticeFragment.class);
        AppDriver.waitUntil(() -> row(system, R.id.notice_type_tv, "Gym closed " + tag) != null);

        row(system, R.id.notice_type_tv, "Gym closed " + tag).performClick();
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A url link opens WebViewActivity with the address in the URL extra.
        assertEquals("http://127.0.0.1:18080/files/closed.html", web.getStringExtra("URL"));
        row(system, R.id.notice_type_tv, "New version " + tag).performClick();
        // A market link is sent as the intent's data instead.
        assertEquals("market://details?id=fit.mohot.andriodapp", shadowOf(notices).getNextStartedActivity().getDataString());

        // Back from the first tab, the page's new view shows the rows again.
        tab(notices, 0);
        tab(notices, 3);
        // Fetched afresh, because the RecyclerView found earlier belonged to the page's previous
        // view.
        RecyclerView again = list(notices, SystemNoticeFragment.class);
        AppDriver.waitUntil(() -> row(again, R.id.notice_type_tv, "Gym closed " + tag) != null);
    }

    /**
     * Settings shows the same notice pages in a different order: curricula at index 0 and system
     * at index 2, not 3.
     */
    @Test
    public void settingsShowTheNoticePagesUnderTheirLabels() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        JsonObject dora = AppDriver.newUser("Dora" + tag, 0);
        String ws = sheet(me, me, "Me arms");
        // Dora signs my sheet, which shows up as a finished curriculum notice.
        AppDriver.call("POST", "/worksheets/sign", token(dora), "{\"workSheetId\":\"" + ws + "\",\"signId\":\"" + id(dora) + "\"}");
        announce("Holiday hours " + tag, "\"url\":\"http://127.0.0.1:18080/files/hours.html\"");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(4).performClick();
        // Waits until the me tab, opened by the tap above, has put its settings entry in the view
        // tree.
        AppDriver.waitUntil(() -> main.findViewById(R.id.setting_tv) != null);
        main.findViewById(R.id.setting_tv).performClick();
        AppCompatActivity settings = AppDriver.follow(main);
        ViewGroup tabs = settings.findViewById(R.id.guide_indicator);
        assertEquals("Curricula", ((TextView) tabs.getChildAt(0)).getText().toString());
        RecyclerView course = list(settings, CourseNoticeFragment.class);
        // The curriculum page is the first tab and is shown without a tap.
        AppDriver.waitUntil(() -> row(course, R.id.notice_type_tv, "The curriculum of " + LocalDate.now() + " was finished") != null);

        assertEquals("System", ((TextView) tabs.getChildAt(2)).getText().toString());
        tab(settings, 2);
        RecyclerView system = list(settings, SystemNoticeFragment.class);
        AppDriver.waitUntil(() -> row(system, R.id.notice_type_tv, "Holiday hours " + tag) != null);
    }

    /** A work sheet of today for owner, made by by; returns its id. */
    private static String sheet(JsonObject owner, JsonObject by, String title) {
        // The sheet is given to owner, while the request is sent with by's token; the workSheet.id
        // from the reply is returned.
        return AppDriver.call("POST", "/worksheets", token(by), "{\"ownerId\":\"" + id(owner) + "\",\"scheduleDate\":\"" + LocalDate.now()
                + "\",\"title\":\"" + title + "\"}").getAsJsonObject("workSheet").get("id").getAsString();
    }

    /** The operator announces to every user. */
    private static void announce(String body, String link) {
        // Each call creates a new Operator user; body and link are spliced into the JSON text as
        // they are, so link must be a complete quoted key and value.
        JsonObject operator = AppDriver.newUser("Operator", 0);
        AppDriver.call("POST", "/notifications/system", token(operator), "{\"body\":\"" + body + "\"," + link + "}");
    }

    /** Taps the tab at position of the activity's tab row. */
    private static void tab(AppCompatActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.guide_indicator)).getChildAt(position).performClick();
        // The condition holds at once, so the wait ends at its first check.
        AppDriver.waitUntil(() -> true);
    }

    /** Sees the invitation's two buttons (worded, apart from its texts), taps one, waits for its toast and for the row to go. */
    private static void answer(RecyclerView invites, String from, int button, String toast) {
        // from must name a row that is currently bound, or the lookups below fail.
        View row = row(invites, R.id.user_name_tv, from);
        TextView agree = row.findViewById(R.id.agree_button);
        TextView disagree = row.findViewById(R.id.disagree_button);
        // Both button labels, joined by one space.
        assertEquals("Accept Decline", agree.getText() + " " + disagree.getText());
        // Layout check: Accept starts to the right of the block holding the invite type, Decline
        // starts to the right of Accept, and Decline ends inside the row.
        assertTrue(agree.getLeft() > ((View) row.findViewById(R.id.invite_type_tv).getParent()).getRight()
                && disagree.getLeft() > agree.getRight() && disagree.getRight() <= row.getWidth());
        row.findViewById(button).performClick();
        // Waits until the answered row has left the list, then expects the toast for this answer.
        AppDriver.waitUntil(() -> row(invites, R.id.user_name_tv, from) == null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < invites.getChildCount(); i++) {    // the rows that stay can still be answered
            assertTrue(invites.getChildAt(i).findViewById(R.id.agree_button).isEnabled());
        }
    }

    /**
     * Depth-first text of every TextView under the view, one per line; a view that is neither a
     * TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The list of the notice page shown by the given fragment class, once its view exists. */
    static RecyclerView list(AppCompatActivity activity, Class<? extends Fragment> page) {
        // A one-element array carries the view out of the lambda, which may only capture
        // effectively final locals; if several fragments of the class have views, the last one in
        // the manager's list wins.
        View[] view = new View[1];
        AppDriver.waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        // Each notice page's list has the id swipe_target.
        return view[0].findViewById(R.id.swipe_target);
    }
}
