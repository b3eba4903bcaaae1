/*
 * Checks the business card, the trainers and buddies lists, and the guest book by starting the app
 * as one user after other users and relations have been set up with direct server calls. A test
 * logs in through AppDriver, walks the screens with taps, and follows each started activity with
 * AppDriver.follow. It then checks both what is shown and what the server returns to another
 * user's token. The helpers split into screen walkers (layout, row search, dialog search) and
 * server helpers (json, post, befriend, finishSheet, notice, guestBook).
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;

/**
 * A user's business card, their trainers and buddies lists, and the guest book, each run from the
 * app's start against the backend stand-in between users that exist on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardJobsTest {

    @Test
    public void buddyCardShowsTheLevelAndTheBuddyButtonsAndStarsTheBuddy() {
        JsonObject me = AppDriver.newUser("Mia", 0);
        JsonObject buddy = AppDriver.newUser("Ben", 0);
        // Makes the two users buddies, then gives the buddy one signed work sheet so their card
        // has points and a finished count.
        befriend(me, buddy);
        finishSheet(buddy);
        BusinessCardActivity card = buddyCard(me);

        // One finished sheet is 937 points: level 10 starts at 9^3 = 729 and ends at 10^3 = 1000.
        assertEquals("LV.10", ((TextView) card.findViewById(R.id.lv_tv)).getText().toString());
        NumberProgressBar bar = card.findViewById(R.id.number_progress_bar);
        // 208 = 937 - 729 points into the level, out of 271 = 1000 - 729 points the level spans.
        assertEquals(208, bar.getProgress());
        assertEquals(271, bar.getMax());
        assertEquals("1", ((TextView) card.findViewById(R.id.my_curriculum_number_tv)).getText().toString());
        // A buddy's card shows the star, the finished-sheets button and the buddy list link, and
        // hides the add button, the trainer link and the guest book.
        assertShown(card, R.id.fav_iv, R.id.goto_finish_bt, R.id.bt_layout1, R.id.buddy_tv);
        assertHidden(card, R.id.add_buddy_bt, R.id.bt_layout2, R.id.trainer_tv, R.id.goto_guest_book_bt);

        card.findViewById(R.id.fav_iv).performClick();
        // The star tap counts as saved once the server's first entry in allMyBuddy, the only
        // buddy, has fav set to 1.
        AppDriver.waitUntil(() -> post(me, "/relations/mine", json("myOwnerId", id(me)))
                .getAsJsonArray("allMyBuddy").get(0).getAsJsonObject().get("fav").getAsInt() == 1);
    }

    @Test
    public void buddysTrainersAndBuddiesListsLeadToAStrangersCardThatAddsThem() {
        JsonObject me = AppDriver.newUser("Lou", 0);
        JsonObject buddy = AppDriver.newUser("Liz", 0);
        JsonObject trainer = AppDriver.newUser("Lars", 1);
        JsonObject stranger = AppDriver.newUser("Lana", 0);
        befriend(me, buddy);
        befriend(buddy, stranger);
        // The trainer, created with type 1, asks the buddy to be a student, and the buddy confirms
        // a REQUEST_AS_COACH. This puts the trainer in the buddy's trainers list.
        post(trainer, "/relations/request/student", json("myOwnerId", id(trainer), "studentOwnerId", id(buddy)));
        post(buddy, "/relations/confirm", json("myOwnerId", id(trainer), "otherOwnerId", id(buddy), "type", "REQUEST_AS_COACH", "state", "yes"));
        BusinessCardActivity card = buddyCard(me);

        card.findViewById(R.id.trainer_tv).performClick();
        // Each list tap starts a new activity, and follow returns the activity that the tap
        // started.
        Activity trainers = AppDriver.follow(card);
        assertEquals("Lars", names(trainers));
        card.findViewById(R.id.buddy_tv).performClick();
        Activity buddies = AppDriver.follow(card);
        // The buddy's buddies list shows the logged-in user first, then the stranger.
        assertEquals("Lou\nLana", names(buddies));

        rowNamed(buddies, "Lana").performClick();
        BusinessCardActivity strangerCard = AppDriver.follow(buddies);
        // The add button becomes visible once the card has loaded for someone who is not yet a
        // buddy, so its visibility marks the load.
        AppDriver.waitUntil(() -> strangerCard.findViewById(R.id.add_buddy_bt).getVisibility() == View.VISIBLE);
        assertEquals("Lana", ((TextView) strangerCard.findViewById(R.id.user_name_tv)).getText().toString());
        assertHidden(strangerCard, R.id.fav_iv, R.id.goto_finish_bt, R.id.bt_layout1, R.id.bt_layout2, R.id.buddy_tv);

        strangerCard.findViewById(R.id.add_buddy_bt).performClick();
        // Adding a buddy opens a dialog with a greeting field; the text goes into the first
        // visible EditText.
        View greeting = dialog();
        first(greeting, EditText.class).setText("Liz told me about you");
        click(greeting, strangerCard.getString(R.string.send));
        // Once the request is sent, the add button is set to GONE.
        AppDriver.waitUntil(() -> strangerCard.findViewById(R.id.add_buddy_bt).getVisibility() == View.GONE);
        // The stranger's invite notifications must now hold a buddy request from the logged-in
        // user.
        assertNotNull(notice(stranger, "REQUEST_AS_BUDDY", id(me)));
    }

    @Test
    public void guestBookTakesAndDeletesComments() {
        JsonObject me = AppDriver.newUser("Gail", 0);
        JsonObject guest = AppDriver.newUser("Gus", 0);
        befriend(me, guest);
        // The guest writes in the logged-in user's book before the app starts, so the book opens
        // with one comment.
        post(guest, "/comments/user", json("commentText", "Nice squats", "ownerId", id(guest), "toUserId", id(me)));
        AppDriver.logIn(me);
        MainActivity main = AppDriver.startApp();

        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(4).performClick();
        // The fifth tab holds the guest book entry; it can only be found after that page is
        // created.
        AppDriver.waitUntil(() -> main.findViewById(R.id.guest_book_rl) != null);
        main.findViewById(R.id.guest_book_rl).performClick();
        Activity book = AppDriver.follow(main);
        // Waits for the guest's comment to load as the only row.
        AppDriver.waitUntil(() -> comments(book).equals("Nice squats"));

        ((EditText) book.findViewById(R.id.commend_ET)).setText("Thanks Gus");
        book.findViewById(R.id.send_commend_bt).performClick();
        AppDriver.waitUntil(() -> comments(book).equals("Nice squats\nThanks Gus"));
        // The server, asked with the guest's token, lists both comments in order.
        assertEquals("[Nice squats, Thanks Gus]", guestBook(guest, me));

        // The book's owner may delete a guest's comment.
        commentRow(book, "Nice squats").performLongClick();
        // Deleting is confirmed with the platform's OK label, so the dialog button is matched by
        // that text.
        click(dialog(), book.getString(android.R.string.ok));
        AppDriver.waitUntil(() -> comments(book).equals("Thanks Gus"));
        assertEquals("[Thanks Gus]", guestBook(guest, me));
    }

    // ------------------------------------------------------------------ screens

    /** The card of the user's only buddy, tapped in the friends tab's buddy group, once it has loaded. */
    private static BusinessCardActivity buddyCard(JsonObject user) {
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(0).performClick();
        ExpandableListView list = main.findViewById(R.id.userList_EV);
        // Waits until the adapter exists and group 3 has exactly one child, so the test also fails
        // to proceed if the user has more than one buddy.
        AppDriver.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(3) == 1);
        // Expands the group only when it is collapsed.
        if (!list.isGroupExpanded(3)) {
            list.expandGroup(3);
        }
        // Without a layout pass the expanded group's rows do not exist as child views and cannot
        // be tapped.
        layout(list);
        // Turns the packed group-and-child position into a flat list position, then into a child
        // view index. For example, flat position 4 with first visible position 0 gives child 4.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0));
        list.getChildAt(flat - list.getFirstVisiblePosition()).performClick();
        BusinessCardActivity card = AppDriver.follow(main);
        // The level text stays empty until the card's data has arrived, so a non-empty level marks
        // the card as ready.
        AppDriver.waitUntil(() -> ((TextView) card.findViewById(R.id.lv_tv)).getText().length() > 0);
        return card;
    }

    private static void layout(View view) {
        View root = view.getRootView();
        // Gives the whole window a fixed 480 by 800 size and lays it out, so list rows are created
        // before they are read or tapped.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The user names a list screen shows (R.id.trainer_rcv), one per line. */
    private static String names(Activity activity) {
        // Lays the screen out first so the list's rows exist. Names are joined with newlines, so
        // an empty list yields "".
        layout(activity.getWindow().getDecorView());
        ViewGroup rows = activity.findViewById(R.id.trainer_rcv);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(i > 0 ? "\n" : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.user_name_tv)).getText());
        }
        return out.toString();
    }

    private static View rowNamed(Activity activity, String name) {
        ViewGroup rows = activity.findViewById(R.id.trainer_rcv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows that currently exist as child views are searched; a missing name fails the
            // test with an AssertionError.
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.user_name_tv)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The comment texts the guest book shows, one per line. */
    private static String comments(Activity book) {
        // Same approach as names: layout first, then one line per row in child order.
        layout(book.getWindow().getDecorView());
        ViewGroup rows = book.findViewById(R.id.commend_rc);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(i > 0 ? "\n" : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.commend_tv)).getText());
        }
        return out.toString();
    }

    private static View commentRow(Activity book, String text) {
        ViewGroup rows = book.findViewById(R.id.commend_rc);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the whole comment text of a row; if no row matches, an AssertionError is
            // thrown.
            if (text.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.commend_tv)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the assertion message, so a failure names the view
            // that was wrong.
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private static void assertHidden(Activity activity, int... ids) {
        for (int id : ids) {
            // Hidden here means GONE; INVISIBLE would fail.
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static View dialog() {
        // The most recent dialog must exist and be showing. Its decor view is returned so the tree
        // under it can be searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Taps the first shown view with this text that takes taps. */
    private static void click(View view, String label) {
        // Fails when no matching view is found, and also when performClick reports that no
        // listener handled the tap.
        View found = first(view, View.class, label);
        assertNotNull("no \"" + label + "\" shown", found);
        assertTrue(found.performClick());
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return first(view, type, null);
    }

    /** The first shown view of this type (with this text, if given). */
    private static <T extends View> T first(View view, Class<T> type, String label) {
        // A view that is not VISIBLE ends the search down that branch, so its children are never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Without a label, any view of the type matches. With a label, the view must also be a
        // TextView with exactly that text and a click listener.
        if (type.isInstance(view) && (label == null
                || view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order, so the first match in layout order wins.
                T found = first(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the stand-in, as the other users see it

    private static String id(JsonObject user) {
        // Server user objects carry their id under userId.
        return user.get("userId").getAsString();
    }

    private static JsonObject post(JsonObject as, String route, JsonObject body) {
        // Sends the body as JSON with the acting user's token.
        return AppDriver.call("POST", route, as.get("token").getAsString(), body.toString());
    }

    /**
     * Takes key, value pairs in turn and adds every value as a string. An odd argument count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static JsonObject json(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static void befriend(JsonObject a, JsonObject b) {
        // The first user requests and the second confirms. The confirm body names the requester as
        // myOwnerId and the confirmer as otherOwnerId.
        post(a, "/relations/request/buddy", json("myOwnerId", id(a), "buddyOwnerId", id(b)));
        post(b, "/relations/confirm", json("myOwnerId", id(a), "otherOwnerId", id(b), "type", "REQUEST_AS_BUDDY", "state", "yes"));
    }

    /** A work sheet of the user's, signed as done. */
    private static void finishSheet(JsonObject user) {
        // Creates the sheet, then signs it with the id read from the reply's workSheet object.
        JsonObject sheet = post(user, "/worksheets", json("ownerId", id(user), "scheduleDate", "2024-03-01"));
        post(user, "/worksheets/sign", json("workSheetId", sheet.getAsJsonObject("workSheet").get("id").getAsString()));
    }

    private static JsonObject notice(JsonObject user, String type, String fromId) {
        // Searches only the first 50 invite notifications and returns the first one that matches
        // both the type and the sender, or null.
        for (JsonElement e : AppDriver.call("GET", "/notifications/invite?skip=0&limit=50", user.get("token").getAsString(), null)
                .getAsJsonArray("notifs")) {
            JsonObject n = e.getAsJsonObject();
            if (type.equals(n.get("type").getAsString()) && fromId.equals(n.get("userIdFrom").getAsString())) {
                return n;
            }
        }
        return null;
    }

    /** The comments in the owner's guest book as the viewer reads them. */
    private static String guestBook(JsonObject viewer, JsonObject owner) {
        StringBuilder out = new StringBuilder("[");
        for (JsonElement e : AppDriver.call("GET", "/comments/user/" + id(owner) + "?myUserId=" + id(viewer),
                viewer.get("token").getAsString(), null).getAsJsonArray("comments")) {
            // A length above 1 means something follows the opening bracket, so a separator is
            // needed; an empty book gives "[]".
            out.append(out.length() > 1 ? ", " : "").append(e.getAsJsonObject().get("comment").getAsString());
        }
        return out.append("]").toString();
    }
}
