/*
 * Runs the friends-tab flows through the app's UI under Robolectric. Each test creates users on
 * the backend with AppDriver, links them by relation requests that each side confirms, logs one
 * user in and drives MainActivity. It then checks both what the screen shows and what the backend
 * now returns to the other users. The JVM system properties for location and Facebook account and
 * NorneTroApplication's static Lat/Lng are shared across tests, so they are reset before each one.
 * UI helpers lay the window out at 480×800 and search the view tree for text or types, backend
 * helpers wrap AppDriver.call with the acting user's token, and checks after a request poll with
 * AppDriver.waitUntil.
 */
package fit.mohot.andriodapp.ui.Friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddByNearFragment;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddBySuggestionFragment;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddNornetroByNearFragment;
import fit.mohot.andriodapp.ui.Friends.AddFriend.IdSearchFragment;
import fit.mohot.andriodapp.ui.Friends.AddFriend.NameAndNickFragment;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.PersonalInfoMainActivity;

/**
 * The friends tab: the list in its four groups, the add / invite screens behind its FAB and the
 * long-press menus, each run from the app's start against the backend stand-in between users that exist on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /**
     * Lat and Lng are static, so a position set by an earlier test would otherwise still be seen;
     * zeroing them and clearing both properties starts each test with no location and no Facebook
     * account.
     */
    @Before
    public void noPlaceNoFacebook() {
        System.clearProperty("location.latlng");
        System.clearProperty("facebook.account");
        NorneTroApplication.Lat = 0;
        NorneTroApplication.Lng = 0;
    }

    /**
     * Clears the properties again after each test so a location or account set inside one does not
     * reach later test classes in the same JVM.
     */
    @After
    public void clearSettings() {
        System.clearProperty("location.latlng");
        System.clearProperty("facebook.account");
    }

    @Test
    public void friendsListShowsTheFourGroupsAndStopsAtTheStudentLimit() {
        JsonObject coach = AppDriver.newUser("Cora", 1);
        JsonObject student = AppDriver.newUser("Stan", 0);
        JsonObject trainer = AppDriver.newUser("Tina", 1);
        JsonObject buddy = AppDriver.newUser("Bob", 0);
        // Cora's groups are built here: Stan becomes her student, Tina her coach and Bob her
        // buddy.
        coachOf(coach, student);
        coachOf(trainer, coach);
        befriend(coach, buddy);
        // Six virtual students are one more than the free plan's five, so child index 5 of group 1
        // is the one over the limit.
        for (int i = 1; i <= 6; i++) {
            post(coach, "/vstudents", json("coachOwnerId", id(coach), "userName", "V" + i));
        }
        // The defined id gets a nanoTime suffix so it is unique on the backend across runs.
        String defined = "cora" + System.nanoTime();
        post(coach, "/users/defineid", json("ownerId", id(coach), "userDefineId", defined));
        MainActivity main = startLoggedIn(coach);
        ExpandableListView list = friendsTab(main);

        // The header shows R.string.ID_setString formatted with the defined id.
        assertEquals(main.getString(R.string.ID_setString, defined), ((TextView) main.findViewById(R.id.open_id)).getText().toString());

        // Groups 0 to 3 hold students, virtual students, coaches and buddies; names() reads the
        // adapter's children, so it does not depend on rows being laid out.
        assertEquals("[Stan]", names(list, 0));
        assertEquals("[V1, V2, V3, V4, V5, V6]", names(list, 1));
        assertEquals("[Tina]", names(list, 2));
        assertEquals("[Bob]", names(list, 3));

        // The free plan allows 5 students: the sixth row opens the upgrade dialog, not the card.
        row(list, 1, 5).performClick();
        // No started activity is queued afterwards, which shows the over-limit row opened only the
        // dialog and not the card.
        assertTrue(text(dialog()).contains(main.getString(R.string.full_trainee_upgrade_dialog, "5")));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Row 0 is within the limit, so it opens BusinessCardActivity flagged IS_VS for a virtual
        // student.
        row(list, 1, 0).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessCardActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getBooleanExtra("IS_VS", false));

        // A buddy's card is opened with that buddy's userId as BUSINESS_CARD_ID.
        row(list, 3, 0).performClick();
        assertEquals(id(buddy), shadowOf(main).getNextStartedActivity().getStringExtra("BUSINESS_CARD_ID"));

        ((EditText) main.findViewById(R.id.search_et)).setText("tin");
        // The filter applies after the text changes, so the test polls until "tin" leaves only
        // Tina in the coach group and empties the buddy group.
        AppDriver.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(2) == 1
                && list.getExpandableListAdapter().getChildrenCount(3) == 0);
        assertEquals("[Tina]", names(list, 2));
    }

    @Test
    public void aCoachAtTheStudentLimitIsSentToUpgradeInsteadOfAddingStudents() {
        // Exactly five virtual students reach the limit, so both add-student FABs show the upgrade
        // dialog instead of starting a screen.
        JsonObject coach = AppDriver.newUser("Hal", 1);
        JsonObject buddy = AppDriver.newUser("Hank", 0);
        befriend(coach, buddy);
        for (int i = 1; i <= 5; i++) {
            post(coach, "/vstudents", json("coachOwnerId", id(coach), "userName", "H" + i));
        }
        MainActivity main = startLoggedIn(coach);
        friendsTab(main);
        String full = main.getString(R.string.full_trainee_upgrade_dialog, "5");

        main.findViewById(R.id.add_virtual_student_fab).performClick();
        assertTrue(text(dialog()).contains(full));
        // The first dialog is answered "no" so that the dialog checked next is the one the second
        // FAB opens.
        click(dialog(), main.getString(android.R.string.no));
        main.findViewById(R.id.add_real_student_fab).performClick();
        assertTrue(text(dialog()).contains(full));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Choosing upgrade starts UpGradeActivity, and the backend still lists five virtual
        // students, so nothing was added.
        click(dialog(), main.getString(R.string.go_to_upgrade_activity));
        assertEquals(UpGradeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, post(coach, "/relations/mine", json("myOwnerId", id(coach))).getAsJsonArray("allMyVStudent").size());
    }

    @Test
    public void invitingAFriendAsStudentLeavesThemARequest() {
        JsonObject coach = AppDriver.newUser("Carl", 1);
        JsonObject buddy = AppDriver.newUser("Beth", 0);
        befriend(coach, buddy);
        MainActivity main = startLoggedIn(coach);
        friendsTab(main);

        // With a buddy present, this FAB starts a screen listing friends to invite; follow returns
        // that started activity.
        main.findViewById(R.id.add_real_student_fab).performClick();
        Activity add = AppDriver.follow(main);
        assertEquals("Beth", rowText(add));
        click(add.getWindow().getDecorView(), add.getString(R.string.invite));

        // The row's label turns to invited_by_name once the request succeeds, after which Beth
        // holds a REQUEST_AS_COACH from Carl.
        AppDriver.waitUntil(() -> AppDriver.visibleText(add).contains(add.getString(R.string.invited_by_name)));
        assertNotNull(notice(buddy, "REQUEST_AS_COACH", id(coach)));
    }

    @Test
    public void removingAStudentKeepsThemAsBuddy() {
        JsonObject coach = AppDriver.newUser("Cody", 1);
        JsonObject student = AppDriver.newUser("Sue", 0);
        coachOf(coach, student);
        MainActivity main = startLoggedIn(coach);
        ExpandableListView list = friendsTab(main);

        // The long-press menu labels its entry as R.string.remove formatted with R.string.student.
        row(list, 0, 0).performLongClick();
        click(dialog(), main.getString(R.string.remove, main.getString(R.string.student)));
        View confirm = dialog();
        // The confirmation dialog's check box is ticked before OK is tapped.
        checkBox(confirm).performClick();
        click(confirm, main.getString(android.R.string.ok));

        // The removed student leaves group 0 and shows up among the buddies, and the backend,
        // asked as the student, lists no coach and the coach as a buddy.
        AppDriver.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0
                && list.getExpandableListAdapter().getChildrenCount(3) == 1);
        JsonObject seen = post(student, "/relations/mine", json("myOwnerId", id(student)));
        assertEquals(0, seen.getAsJsonArray("allMyCoach").size());
        assertEquals(id(coach), seen.getAsJsonArray("allMyBuddy").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void invitingAFriendAsTrainerLeavesThemARequest() {
        JsonObject me = AppDriver.newUser("Tom", 0);
        JsonObject buddy = AppDriver.newUser("Tara", 1);
        befriend(me, buddy);
        MainActivity main = startLoggedIn(me);
        friendsTab(main);

        // The trainer FAB lists buddies; inviting one leaves them a REQUEST_AS_STUDENT from the
        // inviting user.
        main.findViewById(R.id.add_trainer_fab).performClick();
        Activity add = AppDriver.follow(main);
        assertEquals("Tara", rowText(add));
        click(add.getWindow().getDecorView(), add.getString(R.string.invite));

        AppDriver.waitUntil(() -> notice(buddy, "REQUEST_AS_STUDENT", id(me)) != null);
    }

    @Test
    public void creatingAVirtualStudentOpensTheirProfile() {
        JsonObject coach = AppDriver.newUser("Vic", 1);
        JsonObject buddy = AppDriver.newUser("Val", 0);
        befriend(coach, buddy);
        MainActivity main = startLoggedIn(coach);
        friendsTab(main);

        // The FAB opens a name dialog, and create_id submits the typed name.
        main.findViewById(R.id.add_virtual_student_fab).performClick();
        View create = dialog();
        ((EditText) create.findViewById(R.id.edit_et)).setText("Little Vic");
        click(create, main.getString(R.string.create_id));
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        // peek keeps the intent queued; its OWNER_ID must be the id the backend lists for the new
        // virtual student.
        Intent profile = shadowOf(main).peekNextStartedActivity();
        assertEquals(PersonalInfoMainActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("IS_VS", false));
        JsonArray virtual = post(coach, "/relations/mine", json("myOwnerId", id(coach))).getAsJsonArray("allMyVStudent");
        assertEquals(profile.getStringExtra("OWNER_ID"), virtual.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("Little Vic", virtual.get(0).getAsJsonObject().get("userName").getAsString());
        // The statistics for Vic, as shown to his buddy, count one student once the virtual one
        // exists.
        assertEquals(1, stat(buddy, coach).get("stCount").getAsInt());
        AppDriver.follow(main);
    }

    @Test
    public void linkingAVirtualStudentAsksTheUserAndCancellingWithdrawsIt() {
        JsonObject coach = AppDriver.newUser("Lea", 1);
        JsonObject real = AppDriver.newUser("Rex", 0);
        befriend(coach, real);
        post(coach, "/vstudents", json("coachOwnerId", id(coach), "userName", "Little Rex"));
        MainActivity main = startLoggedIn(coach);
        ExpandableListView list = friendsTab(main);

        // A virtual student's menu offers link_to_user, which starts a screen listing the coach's
        // real friends.
        row(list, 1, 0).performLongClick();
        click(dialog(), main.getString(R.string.link_to_user));
        Activity link = AppDriver.follow(main);
        assertEquals("Rex", rowText(link));
        click(link.getWindow().getDecorView(), link.getString(R.string.link));
        // The link is confirmed in a second dialog with its check box ticked; the screen then
        // finishes and Rex holds a REQUEST_MERGE_VS from Lea.
        View confirm = dialog();
        checkBox(confirm).performClick();
        click(confirm, link.getString(R.string.link));
        AppDriver.waitUntil(link::isFinishing);
        assertNotNull(notice(real, "REQUEST_MERGE_VS", id(coach)));

        // Back on the friends list (a new start), the pending link is cancelled from the same menu.
        main = AppDriver.startApp();
        // A fresh start gives a new list, so rows are taken from it and not from the earlier one.
        ExpandableListView again = friendsTab(main);
        row(again, 1, 0).performLongClick();
        click(dialog(), main.getString(R.string.cancel_link_to_user));
        // Cancelling shows the disagree_invite toast; once it appears, Rex's merge request must be
        // gone.
        String cancelled = main.getString(R.string.disagree_invite);
        AppDriver.waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(notice(real, "REQUEST_MERGE_VS", id(coach)));
    }

    @Test
    public void deletingAVirtualStudentRemovesIt() {
        JsonObject coach = AppDriver.newUser("Dan", 1);
        JsonObject buddy = AppDriver.newUser("Dora", 0);
        befriend(coach, buddy);
        post(coach, "/vstudents", json("coachOwnerId", id(coach), "userName", "Little Dan"));
        MainActivity main = startLoggedIn(coach);
        ExpandableListView list = friendsTab(main);

        // Delete, then confirm with the check box; the group empties and the buddy's view of Dan's
        // statistics drops to zero students.
        row(list, 1, 0).performLongClick();
        click(dialog(), main.getString(R.string.delete));
        View confirm = dialog();
        checkBox(confirm).performClick();
        click(confirm, main.getString(android.R.string.ok));

        AppDriver.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(1) == 0);
        assertEquals(0, stat(buddy, coach).get("stCount").getAsInt());
    }

    @Test
    public void cancellingAFriendRequestWithdrawsIt() {
        JsonObject me = AppDriver.newUser("Cat", 0);
        JsonObject other = AppDriver.newUser("Otto", 0);
        // The buddy request is sent but never confirmed, yet Otto still appears in group 3.
        post(me, "/relations/request/buddy", json("myOwnerId", id(me), "buddyOwnerId", id(other)));
        MainActivity main = startLoggedIn(me);
        ExpandableListView list = friendsTab(main);
        assertEquals("[Otto]", names(list, 3));

        row(list, 3, 0).performLongClick();
        // On a pending request the long press opens a dialog whose OK withdraws it; Otto is then
        // left with neither the notice nor a buddy.
        click(dialog(), main.getString(android.R.string.ok));

        AppDriver.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(3) == 0);
        assertNull(notice(other, "REQUEST_AS_BUDDY", id(me)));
        assertEquals(0, post(other, "/relations/mine", json("myOwnerId", id(other))).getAsJsonArray("allMyBuddy").size());
    }

    @Test
    public void recommendingACoachToAStudentLeavesThemARecommendation() {
        JsonObject coach = AppDriver.newUser("Rita", 1);
        JsonObject student = AppDriver.newUser("Sam", 0);
        JsonObject other = AppDriver.newUser("Otis", 1);
        coachOf(coach, student);
        befriend(coach, other);
        MainActivity main = startLoggedIn(coach);
        ExpandableListView list = friendsTab(main);

        // The student's menu entry add_coach starts a screen listing the coach's other friends;
        // recommending Otis leaves Sam a RECOMMAND_COACH whose sender is Otis, not Rita.
        row(list, 0, 0).performLongClick();
        click(dialog(), main.getString(R.string.add_coach));
        Activity recommend = AppDriver.follow(main);
        assertEquals("Otis", rowText(recommend));
        click(recommend.getWindow().getDecorView(), recommend.getString(R.string.recommand));

        AppDriver.waitUntil(() -> notice(student, "RECOMMAND_COACH", id(other)) != null);
    }

    @Test
    public void addingAFriendByNameSendsTheGreeting() {
        JsonObject me = AppDriver.newUser("Nina", 0);
        // The nanoTime suffix makes the searched name unique, so the result holds only this user.
        String name = "Quin" + System.nanoTime();
        JsonObject other = AppDriver.newUser(name, 0);
        Activity add = addFriendScreen(me);

        // page waits until the pager has created NameAndNickFragment's view.
        View page = page(add, NameAndNickFragment.class);
        ((EditText) page.findViewById(R.id.search_et)).setText(name);
        page.findViewById(R.id.search_button).performClick();
        // rowNamed lays out the window on each call, so rows that arrive later get views and can
        // be found.
        AppDriver.waitUntil(() -> rowNamed(page, name) != null);
        click(rowNamed(page, name), add.getString(R.string.invite));
        greet("Hi from Nina");

        AppDriver.waitUntil(() -> notice(other, "REQUEST_AS_BUDDY", id(me)) != null);
        assertEquals("Hi from Nina", notice(other, "REQUEST_AS_BUDDY", id(me)).get("title").getAsString());
    }

    @Test
    public void addingAFriendByIdLeavesThemARequest() {
        JsonObject me = AppDriver.newUser("Ivan", 0);
        JsonObject other = AppDriver.newUser("Ida", 0);
        String defined = "ida" + System.nanoTime();
        post(other, "/users/defineid", json("ownerId", id(other), "userDefineId", defined));
        Activity add = addFriendScreen(me);

        // Pages are switched by tapping the indicator entry with the label R.string.ID.
        click(add.findViewById(R.id.guide_indicator), add.getString(R.string.ID));
        View page = page(add, IdSearchFragment.class);
        ((EditText) page.findViewById(R.id.search_et)).setText(defined);
        page.findViewById(R.id.search_button).performClick();
        // friend_ll becomes visible once the search has found the user.
        AppDriver.waitUntil(() -> page.findViewById(R.id.friend_ll).getVisibility() == View.VISIBLE);
        assertEquals("Ida", ((TextView) page.findViewById(R.id.user_name_tv)).getText().toString());
        page.findViewById(R.id.invite_bt).performClick();
        greet("Hello Ida");

        AppDriver.waitUntil(() -> notice(other, "REQUEST_AS_BUDDY", id(me)) != null);
    }

    @Test
    public void addingAFriendNearbyLeavesThemARequest() {
        // The device position and Nell's posted place differ by 0.0004 in latitude and 0.0008 in
        // longitude.
        System.setProperty("location.latlng", "48.8566,2.3522");
        JsonObject me = AppDriver.newUser("Noah", 0);
        JsonObject other = AppDriver.newUser("Nell", 0);
        JsonObject place = json("ownerId", id(other));
        place.addProperty("lat", 48.8570);
        place.addProperty("lng", 2.3530);
        post(other, "/users/near", place);
        Activity add = addFriendScreen(me);

        // The near_by entry switches to AddByNearFragment, which lists Nell.
        click(add.findViewById(R.id.guide_indicator), add.getString(R.string.near_by));
        View page = page(add, AddByNearFragment.class);
        AppDriver.waitUntil(() -> rowNamed(page, "Nell") != null);
        click(rowNamed(page, "Nell"), add.getString(R.string.invite));
        greet("Hi neighbour");

        AppDriver.waitUntil(() -> notice(other, "REQUEST_AS_BUDDY", id(me)) != null);
    }

    @Test
    public void addingASuggestedFriendLeavesThemARequest() {
        // Gabe is a friend of Gina's friend Moe but not of Gina, and the test expects him on the
        // suggestion page.
        JsonObject me = AppDriver.newUser("Gina", 0);
        JsonObject mutual = AppDriver.newUser("Moe", 0);
        JsonObject other = AppDriver.newUser("Gabe", 0);
        befriend(me, mutual);
        befriend(mutual, other);
        Activity add = addFriendScreen(me);

        click(add.findViewById(R.id.guide_indicator), add.getString(R.string.suggestion));
        View page = page(add, AddBySuggestionFragment.class);
        AppDriver.waitUntil(() -> rowNamed(page, "Gabe") != null);
        click(rowNamed(page, "Gabe"), add.getString(R.string.invite));
        greet("Moe says hi");

        AppDriver.waitUntil(() -> notice(other, "REQUEST_AS_BUDDY", id(me)) != null);
    }

    @Test
    public void facebookFriendsWhoUseTheAppCanBeInvited() {
        String myFacebookId = "1" + System.nanoTime();
        String friendFacebookId = "2" + System.nanoTime();
        JsonObject friend = facebookUser("Fay", friendFacebookId);
        JsonObject me = facebookUser("Finn", myFacebookId);
        // As in the test above, the account lists Fay and a third id that no user has.
        System.setProperty("facebook.account", "{\"id\":\"" + myFacebookId + "\",\"name\":\"Finn\",\"friends\":"
                + "[{\"id\":\"" + friendFacebookId + "\",\"name\":\"Fay\"},{\"id\":\"3" + System.nanoTime() + "\",\"name\":\"Nobody\"}]}");

        // Nobody is logged in on this device: the guide pages, the log-in screen, its Facebook button.
        Activity guide = AppDriver.startApp();
        // The log-in entry is the cardview inside login_btn on the guide pages.
        guide.findViewById(R.id.login_btn).findViewById(R.id.cardview).performClick();
        Activity login = AppDriver.follow(guide);
        login.findViewById(R.id.fb_login_bt).performClick();
        // awaitNext returns the MainActivity that the Facebook log-in leads to.
        MainActivity main = AppDriver.awaitNext(login);

        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(4).performClick();
        // The fifth indicator entry opens a page holding search_fb_friend_tv; the test waits until
        // that view exists.
        AppDriver.waitUntil(() -> main.findViewById(R.id.search_fb_friend_tv) != null);
        main.findViewById(R.id.search_fb_friend_tv).performClick();
        Activity find = AppDriver.follow(main);
        View screen = find.getWindow().getDecorView();
        AppDriver.waitUntil(() -> rowNamed(screen, "Fay") != null);
        // rowText joins every row's name, so equality with "Fay" also shows that the third id got
        // no row.
        assertEquals("Fay", rowText(find));
        click(rowNamed(screen, "Fay"), find.getString(R.string.invite));
        greet("Found you on Facebook");

        AppDriver.waitUntil(() -> notice(friend, "REQUEST_AS_BUDDY", id(me)) != null);
    }

    @Test
    public void findingARecommendedCoachNearbyLeavesThemARequest() {
        // The coach's place is 0.009 degrees of latitude north of the device.
        System.setProperty("location.latlng", "-33.8688,151.2093");
        JsonObject me = AppDriver.newUser("Kim", 0);
        JsonObject coach = AppDriver.newUser("Kurt", 1);
        JsonObject place = json("ownerId", id(coach));
        place.addProperty("lat", -33.8598);
        place.addProperty("lng", 151.2093);
        post(coach, "/users/near", place);
        MainActivity main = startLoggedIn(me);
        friendsTab(main);

        // This FAB starts a screen whose AddNornetroByNearFragment lists Kurt, and the invite
        // still leaves a REQUEST_AS_BUDDY.
        main.findViewById(R.id.add_nornetro_trainer_fab).performClick();
        Activity find = AppDriver.follow(main);
        AppDriver.waitUntil(() -> pageOrNull(find, AddNornetroByNearFragment.class) != null);
        View page = page(find, AddNornetroByNearFragment.class);
        AppDriver.waitUntil(() -> rowNamed(page, "Kurt") != null);
        click(rowNamed(page, "Kurt"), find.getString(R.string.invite));
        greet("Can you coach me?");

        AppDriver.waitUntil(() -> notice(coach, "REQUEST_AS_BUDDY", id(me)) != null);
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity startLoggedIn(JsonObject user) {
        // The user is logged in before the app starts, so it opens signed in.
        AppDriver.logIn(user);
        return AppDriver.startApp();
    }

    /** The add-friend screen, from the friends tab's FAB. */
    private static Activity addFriendScreen(JsonObject user) {
        MainActivity main = startLoggedIn(user);
        friendsTab(main);
        // The add-friend FAB's started screen is the activity returned.
        main.findViewById(R.id.add_friend_fab).performClick();
        return AppDriver.follow(main);
    }

    /** The view of the screen's page (fragment) of this class, once the pager made it. */
    private static View page(Activity activity, Class<? extends Fragment> page) {
        // The fragment is looked up again after waiting, because the polled lambda cannot hand
        // back its result.
        AppDriver.waitUntil(() -> pageOrNull(activity, page) != null);
        return pageOrNull(activity, page);
    }

    private static View pageOrNull(Activity activity, Class<? extends Fragment> page) {
        // Returns the view of the first fragment of that class that has one; fragments whose view
        // does not exist yet are skipped.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The shown row of the result list (R.id.swipe_target) under root with this user name, or null. */
    private static View rowNamed(View root, String name) {
        // The whole window is laid out first so the list binds rows; only rows present as children
        // are searched, so rows beyond 800 pixels are not found.
        layout(root);
        ViewGroup rows = root.findViewById(R.id.swipe_target);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = rows.getChildAt(i).findViewById(R.id.user_name_tv);
            if (name.equals(shown.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Types the greeting into the add-friend dialog and sends it. */
    private static void greet(String text) {
        View dialog = dialog();
        first(dialog, EditText.class).setText(text);
        // The string comes from the application because no activity is passed in.
        click(dialog, RuntimeEnvironment.getApplication().getString(R.string.send));
    }

    /** Taps the friends tab and waits until the list holds its four groups. */
    private static ExpandableListView friendsTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(0).performClick();
        // Child 0 of the indicator is the friends tab; the wait holds until the adapter reports
        // four groups.
        ExpandableListView list = main.findViewById(R.id.userList_EV);
        AppDriver.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4);
        return list;
    }

    private static String names(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // Children are UserData, and their userName field is what the rows show.
            names.add(((UserData) adapter.getChild(group, i)).userName);
        }
        return names.toString();
    }

    /** The shown row of a group's child (the group is opened first, as a tap on its header does). */
    private static View row(ExpandableListView list, int group, int child) {
        // A collapsed group's children have no flat position among the rows, so the group is
        // expanded first.
        if (!list.isGroupExpanded(group)) {
            list.expandGroup(group);
        }
        layout(list);
        // The flat position minus the first visible position gives the index among the list's
        // child views, which are only laid-out rows; a row off screen gives null and fails the
        // assert.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static void layout(View view) {
        View root = view.getRootView();
        // Exact 480×800 specs measure the root, so the whole window is laid out and not only this
        // view.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The names shown in a screen's result list (R.id.swipe_target), one per line. */
    private static String rowText(Activity activity) {
        layout(activity.getWindow().getDecorView());
        StringBuilder out = new StringBuilder();
        ViewGroup rows = activity.findViewById(R.id.swipe_target);
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(i > 0 ? "\n" : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.user_name_tv)).getText());
        }
        return out.toString();
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The latest dialog must still be showing; its decor view is returned for the text
        // searches.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static String text(View root) {
        StringBuilder out = new StringBuilder();
        collectText(root, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        // Subtrees that are GONE or INVISIBLE are skipped whole; each TextView's text ends with a
        // newline.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the first shown view with this text that takes taps. */
    private static void click(View root, String label) {
        View view = find(root, label);
        assertNotNull("no \"" + label + "\" shown", view);
        assertTrue(view.performClick());
    }

    /**
     * Only views with a click listener match, so a plain label with the same text is passed over;
     * hidden subtrees are skipped.
     */
    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CheckBox checkBox(View view) {
        return first(view, CheckBox.class);
    }

    /**
     * Depth-first: the view itself if it has the type, else the first match among its descendants,
     * else null.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the stand-in, as the other users see it

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static JsonObject post(JsonObject as, String route, JsonObject body) {
        // Calls are made as the given user by sending that user's token.
        return AppDriver.call("POST", route, as.get("token").getAsString(), body.toString());
    }

    /**
     * Arguments are key, value pairs added as strings; an odd count throws on the last key, and
     * numbers such as lat and lng are added separately.
     */
    private static JsonObject json(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A user who signed up with Facebook (openId, no e-mail) and finished the first-login profile. */
    private static JsonObject facebookUser(String name, String openId) {
        JsonObject user = AppDriver.call("POST", "/users/signup", null,
                json("openId", openId, "userName", name, "deviceType", "android").toString());
        AppDriver.call("PUT", "/users/" + id(user), user.get("token").getAsString(),
                "{\"gender\":\"f\",\"height\":165,\"weight\":55,\"userType\":0,\"system\":\"metric_system\"}");
        return user;
    }

    private static void befriend(JsonObject a, JsonObject b) {
        // a sends the request and b confirms it; the confirm body names the requester as myOwnerId
        // and the confirming user as otherOwnerId.
        post(a, "/relations/request/buddy", json("myOwnerId", id(a), "buddyOwnerId", id(b)));
        post(b, "/relations/confirm", json("myOwnerId", id(a), "otherOwnerId", id(b), "type", "REQUEST_AS_BUDDY", "state", "yes"));
    }

    private static void coachOf(JsonObject coach, JsonObject student) {
        post(coach, "/relations/request/student", json("myOwnerId", id(coach), "studentOwnerId", id(student)));
        // The coach asks and the student confirms a REQUEST_AS_COACH, with the same field order as
        // in befriend.
        post(student, "/relations/confirm", json("myOwnerId", id(coach), "otherOwnerId", id(student), "type", "REQUEST_AS_COACH", "state", "yes"));
    }

    /** The owner's statistics as the viewer's card shows them. */
    private static JsonObject stat(JsonObject viewer, JsonObject owner) {
        // The viewer's id goes in myUserId and the call uses the viewer's token.
        return AppDriver.call("GET", "/users/" + id(owner) + "/stat?myUserId=" + id(viewer), viewer.get("token").getAsString(), null);
    }

    /** The user's invite notice of this type from that user, or null. */
    private static JsonObject notice(JsonObject user, String type, String fromId) {
        // Only the first 50 invite notices are read; a match beyond that page is reported as null.
        JsonArray notices = AppDriver.call("GET", "/notifications/invite?skip=0&limit=50", user.get("token").getAsString(), null)
                .getAsJsonArray("notifs");
        for (JsonElement e : notices) {
            JsonObject n = e.getAsJsonObject();
            if (type.equals(n.get("type").getAsString()) && fromId.equals(n.get("userIdFrom").getAsString())) {
                return n;
            }
        }
        return null;
    }
}
