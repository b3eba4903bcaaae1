/*
 * Drives every activity declared in the app manifest through Robolectric and checks that each one
 * shows its layout. World first builds data on the server through AppDriver: a trainer with a
 * buddy, a student and a virtual student, an open sheet, a signed sheet with a like, a comment and
 * an uploaded picture, and a template. It then logs the trainer in and starts the app. walk()
 * lists one Row per activity, pairing the view to look for with a function that fills the Intent
 * from World. The test first requires the walked classes to equal the manifest's, then launches,
 * settles, checks and destroys each row, gathering all failures into one assertion.
 */
package fit.mohot.andriodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;

import fit.mohot.andriodapp.IntentObject.ActionSelectObj;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.RankData;
import fit.mohot.andriodapp.model.UpdateCommentData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionBase.ActionBaseActivity;
import fit.mohot.andriodapp.ui.ActionBase.ActionHistoryActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ActionSelectActivity;
import fit.mohot.andriodapp.ui.ActionGroup.AddNewActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ChangeActionTagActivity;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.ui.ActionGroup.EditActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.EditCommentActivity;
import fit.mohot.andriodapp.ui.ActionGroup.EditEngValueActivity;
import fit.mohot.andriodapp.ui.ActionGroup.FabAction4Activity;
import fit.mohot.andriodapp.ui.ActionGroup.PieChartActivity;
import fit.mohot.andriodapp.ui.ActionGroup.QRcodeReaderActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SearchAction.SearchActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.QuicklyApplyActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.SelectHistoryActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ShowTitleImageViewActivity;
import fit.mohot.andriodapp.ui.ActionGroup.TagEditActivity;
import fit.mohot.andriodapp.ui.ActionGroup.UGYMActivity;
import fit.mohot.andriodapp.ui.Calculator.CalculatorActivity;
import fit.mohot.andriodapp.ui.Curriculum.AddHelpTrainerActivity;
import fit.mohot.andriodapp.ui.Curriculum.CopyCurriculumActivity;
import fit.mohot.andriodapp.ui.Curriculum.CurriculumActivity;
import fit.mohot.andriodapp.ui.Curriculum.CurriculumByDayActivity;
import fit.mohot.andriodapp.ui.Curriculum.HelpTrainerListActivity;
import fit.mohot.andriodapp.ui.Curriculum.NewCurriculumByDayActivity;
import fit.mohot.andriodapp.ui.Curriculum.OtherCurriculumMainActivity;
import fit.mohot.andriodapp.ui.Curriculum.SelectTraineeActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddFriendMainActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddNornetroCoachActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddStudentActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.LinkVSToUserActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.RecommandCoachToStudentActivity;
import fit.mohot.andriodapp.ui.Login.FirstLoginActivity;
import fit.mohot.andriodapp.ui.Login.ForgetPassWordActivity;
import fit.mohot.andriodapp.ui.Login.GuidePagesActivity;
import fit.mohot.andriodapp.ui.Login.LoginActivity;
import fit.mohot.andriodapp.ui.Login.LoginRegisterActivity;
import fit.mohot.andriodapp.ui.Login.RegisterActivity;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.MyData.BillHistoryActivity;
import fit.mohot.andriodapp.ui.MyData.FindFBFriendActivity;
import fit.mohot.andriodapp.ui.MyData.FinishHistoryActivity;
import fit.mohot.andriodapp.ui.MyData.MemberCardActivity;
import fit.mohot.andriodapp.ui.MyData.Notice.NoticeMainActivity;
import fit.mohot.andriodapp.ui.MyData.Setting.SettingMainActivity;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto.EditPhotoActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.GuestBook.GuestBookActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.PersonalInfoMainActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.UserBuddyListActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.UserTrainerListActivity;
import fit.mohot.andriodapp.ui.Rank.LikeListActivity;
import fit.mohot.andriodapp.ui.Rank.UserCurriculumListActivity;
import fit.mohot.andriodapp.ui.Report.ReportDetailActivity;
import fit.mohot.andriodapp.ui.Report.ReportMainActivity;
import fit.mohot.andriodapp.ui.Template.CopyTemplateActivity;
import fit.mohot.andriodapp.ui.Template.TemplateActionGroupActivity;
import fit.mohot.andriodapp.ui.Template.TemplateActivity;
import fit.mohot.andriodapp.ui.Template.TemplateCurriculumActivity;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.ui.WebView.YouTuBeActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyMath;
import fit.mohot.andriodapp.util.UploadTask;

/**
 * Walks every activity of the phone app's manifest: each is created, started and resumed with the extras that its
 * callers put in the Intent (built here as those callers build them, from what the backend stand-in holds for a
 * logged-in trainer who has a buddy, a student, a virtual student, an open and a finished work sheet and a template),
 * and must then show its layout. Activities no screen starts get the extras their own code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityWalkTest {

    /** The uCrop stand-in's screen: it has no layout, it crops and finishes at once. */
    private static final Set<String> NOT_WALKED = Collections.singleton("com.yalantis.ucrop.UCropActivity");

    /**
     * A single test covers all activities. A failure in one row is recorded and the loop goes on,
     * so one run reports every broken screen.
     */
    @Test
    public void everyActivityIsCreatedWithItsCallersExtras() throws Exception {
        // World is built once, before any activity, and every row reads the same instance. Its
        // constructor makes all the server calls, logs in and starts the app, so an error there
        // stops the test before the walk begins.
        World w = new World();
        List<Row> rows = walk();

        // TreeSet sorts the class names, so when the sets differ, assertEquals prints both in the
        // same order and the missing or extra name is easy to spot.
        Set<String> declared = new TreeSet<>();
        Context app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills PackageInfo.activities with every activity the merged manifest
        // declares, including those that come from libraries. That is why NOT_WALKED is removed
        // next.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        declared.removeAll(NOT_WALKED);
        Set<String> walked = new TreeSet<>();
        for (Row row : rows) {
            walked.add(row.cls.getName());
        }
        // This check runs before any activity is launched. A manifest activity with no row in
        // walk(), or a row for an undeclared class, fails here.
        assertEquals(declared, walked);

        List<String> failures = new ArrayList<>();
        for (Row row : rows) {
            String name = row.cls.getSimpleName();
            try {
                // Each row gets a fresh Intent aimed at its class. The row's function returns that
                // same Intent, because putExtra returns its receiver.
                Intent intent = row.extras.apply(w, new Intent(app, row.cls));
                // The Intent goes through AppDriver.delivered first. setup() then takes the
                // activity through create, start, postCreate, resume and visible, so onResume code
                // has run before the checks below.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(row.cls, AppDriver.delivered(intent)).setup();
                // Screens that ask the server for data in their first callbacks get the answers
                // applied here, before the layout is inspected.
                settle();
                Activity a = controller.get();
                ViewGroup content = a.findViewById(android.R.id.content);
                // With viewId 0 the check falls back to the first child of android.R.id.content,
                // which is whatever setContentView put there. A screen that set no content gives
                // null.
                View expected = row.viewId == 0 ? (content.getChildCount() > 0 ? content.getChildAt(0) : null) : a.findViewById(row.viewId);
                // A missing view is one failure. Finishing right after setup is another, except
                // for LoadingActivity, which for a logged-in user moves on to MainActivity and
                // finishes itself.
                if (expected == null) {
                    failures.add(name + ": its layout is not shown");
                } else if (a.isFinishing() && row.cls != LoadingActivity.class) {
                    failures.add(name + ": finished at once");
                }
                // The activity is torn down and the looper settled again, so work this screen
                // posted runs before the next row starts.
                controller.pause().stop().destroy();
                settle();
            } catch (Throwable t) {
                // Catching Throwable collects assertion errors as well as exceptions thrown during
                // the lifecycle, and the full stack trace is kept in the report.
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                failures.add(name + ": " + trace);
            }
        }
        // The message starts with the count, for example "3 of N activities failed:", followed by
        // one entry per failure. It fires only when at least one row failed.
        assertTrue(failures.size() + " of " + rows.size() + " activities failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** The activities with a view of their layout (0: the content view itself) and the extras their callers pass. */
    private static List<Row> walk() {
        // Rows are only descriptions. No lambda runs until the test applies it to World, so
        // building the list needs neither a server nor the application.
        List<Row> r = new ArrayList<>();
        // Launcher and sign-in (the logged-in user's LoadingActivity goes on to MainActivity and finishes).
        r.add(new Row(LoadingActivity.class, 0, (w, i) -> i));
        // For screens whose callers pass no extras, the function returns the Intent unchanged.
        r.add(new Row(GuidePagesActivity.class, R.id.view_pager, (w, i) -> i));
        r.add(new Row(LoginRegisterActivity.class, R.id.register_btn, (w, i) -> i));
        r.add(new Row(LoginActivity.class, R.id.email_et, (w, i) -> i));
        r.add(new Row(RegisterActivity.class, R.id.fb_login_bt, (w, i) -> i));
        r.add(new Row(ForgetPassWordActivity.class, R.id.email_et, (w, i) -> i));
        // FirstLoginActivity receives the trainer's own userName under NAME_TAG.
        r.add(new Row(FirstLoginActivity.class, R.id.welcome_tv, (w, i) -> i.putExtra("NAME_TAG", w.meData.userName)));
        r.add(new Row(MainActivity.class, R.id.guide_viewPager, (w, i) -> i));
        // Curricula.
        r.add(new Row(NewCurriculumByDayActivity.class, R.id.calendarView, (w, i) -> i.putExtra("SELECT_CALENDAR_TIME", w.today.getTimeInMillis())
                .putExtra("OWNER_DATA", w.calendarOwner()).putExtra("BY_TRAINER_ALL_CLASS", false)));
        // calendarOwner() feeds both calendar screens. It gives a UserData built from the
        // application's logged-in user, not the one fetched from the server.
        r.add(new Row(CurriculumByDayActivity.class, R.id.viewpager, (w, i) -> i.putExtra("SELECT_CALENDAR_TIME", w.today.getTimeInMillis())
                .putExtra("OWNER_DATA", w.calendarOwner()).putExtra("BY_TRAINER_ALL_CLASS", false)));
        // editing(open) adds ownerId and isNewCurriculum=false to what opened(open) sets. The
        // owner passed is the trainer, and IS_COACH is false.
        r.add(new Row(CurriculumActivity.class, R.id.title_et, (w, i) -> i.putExtra("CURRICULUM_DATA", w.editing(w.open))
                .putExtra("OWNER_DATA", w.meData).putExtra("IS_COACH", false)));
        // OtherCurriculumMainActivity opens the student's calendar, using the UserData fetched for
        // the student.
        r.add(new Row(OtherCurriculumMainActivity.class, R.id.tv_pre, (w, i) -> i.putExtra("OWNER_DATA", w.studentData)));
        r.add(new Row(SelectTraineeActivity.class, R.id.swipe_target, (w, i) -> i.putExtra("CURRICULUM_DATA", w.editing(w.open))));
        r.add(new Row(CopyCurriculumActivity.class, R.id.trainee_ll, (w, i) -> i.putExtra("CURRICULUM_DATA", w.editing(w.open))
                .putExtra("OWNER_DATA", w.meData)));
        // HelpTrainerListActivity and AddHelpTrainerActivity take the WorkSheet itself, not a
        // CurriculumData.
        r.add(new Row(HelpTrainerListActivity.class, R.id.swipe_target, (w, i) -> i.putExtra("WORK_SHEET_DATA", w.open)));
        r.add(new Row(AddHelpTrainerActivity.class, R.id.swipe_target, (w, i) -> i.putExtra("WORK_SHEET_DATA", w.open)));
        // A work sheet's action groups.
        r.add(new Row(ActionGroupActivity.class, R.id.image_title_layout, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))
                .putExtra("IS_COACH", false).putExtra("OWNER_DATA", w.meData)));
        // The two actionSelect calls differ in the type used to pick the action map entry and in
        // the title string. Both point at the open sheet.
        r.add(new Row(ActionSelectActivity.class, R.id.listview, (w, i) -> i.putExtra("ACTION_SELECT_DATA", w.actionSelect(1, R.string.fab_3_string))
                .putExtra("CURRICULUM_DATA", w.opened(w.open))));
        r.add(new Row(FabAction4Activity.class, R.id.push_iv, (w, i) -> i.putExtra("ACTION_SELECT_DATA", w.actionSelect(3, R.string.fab_4_string))
                .putExtra("CURRICULUM_DATA", w.opened(w.open))));
        r.add(new Row(SearchActionActivity.class, R.id.listview, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))));
        r.add(new Row(QRcodeReaderActivity.class, R.id.zxingview, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))));
        // UGYMActivity gets the action that the QR query returned for MACHINE together with that
        // same code, so the action and the id match.
        r.add(new Row(UGYMActivity.class, R.id.ug_ac_title, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))
                .putExtra("ADD_NEW_ACTION", w.machineAction).putExtra("U_GYM_ID", World.MACHINE)));
        r.add(new Row(AddNewActionActivity.class, R.id.action_IV, (w, i) -> i.putExtra("ADD_NEW_ACTION", w.machineAction)
                .putExtra("CURRICULUM_DATA", w.opened(w.open))));
        r.add(new Row(QuicklyApplyActivity.class, R.id.guide_viewPager, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))));
        // This row gets the open sheet's first group, which sheet() created with two sets in each
        // list. EDIT_ACTION_DATA and isOnlyEditFN are both false.
        r.add(new Row(ActionHistoryActivity.class, R.id.guide_viewPager, (w, i) -> i.putExtra("ACTION_GROUP_DATA", w.open.actionGroups.get(0))
                .putExtra("EDIT_ACTION_DATA", false).putExtra("CURRICULUM_DATA", w.opened(w.open)).putExtra("isOnlyEditFN", false)));
        r.add(new Row(ActionBaseActivity.class, R.id.title_mini_nickname_tv, (w, i) -> i.putExtra("OWNER_DATA", w.meData)));
        // Here ACTION_GROUP_DATA is a boolean and EDIT_ACTION_DATA an EditActionData, unlike the
        // row above. Each row follows the types its own screen reads.
        r.add(new Row(EditActionActivity.class, R.id.operation_tv, (w, i) -> i.putExtra("ACTION_GROUP_DATA", true)
                .putExtra("EDIT_ACTION_DATA", w.editSet()).putExtra("LAST_ACTION", false)));
        r.add(new Row(CalculatorActivity.class, R.id.weight_ECT, (w, i) -> i.putExtra("EDIT_ACTION_DATA", w.editSet())));
        // EditEngValueActivity and PieChartActivity get done, the sheet the trainer signed in
        // World.
        r.add(new Row(EditEngValueActivity.class, R.id.title_eng, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.done))));
        r.add(new Row(PieChartActivity.class, R.id.engV0, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.done))));
        r.add(new Row(TagEditActivity.class, R.id.add_tag_ET, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))));
        r.add(new Row(ChangeActionTagActivity.class, R.id.add_tag_ET, (w, i) -> i.putExtra("CURRICULUM_DATA", w.opened(w.open))));
        // World fetches done only after its share picture upload has answered, so shareImageUrl is
        // read after that upload.
        r.add(new Row(ShowTitleImageViewActivity.class, R.id.zoomableDraweeView, (w, i) -> i.putExtra("URL", w.done.shareImageUrl)
                .putExtra("CURRICULUM_DATA", w.opened(w.done))));
        // commentOn(done) describes the finished sheet that the buddy commented on in World.
        r.add(new Row(CommentActivity.class, R.id.commend_rc, (w, i) -> i.putExtra("COMMEND_DATA", w.commentOn(w.done))));
        r.add(new Row(EditCommentActivity.class, R.id.commend_ET, (w, i) -> i.putExtra("COMMEND_DATA", w.editedComment())));
        // WebViewActivity and YouTuBeActivity use viewId 0, so all they need is some content view.
        r.add(new Row(WebViewActivity.class, 0, (w, i) -> i.putExtra("URL", RuntimeEnvironment.getApplication().getString(R.string.aboutURL))));
        // VIDEO_ID is the action's video URL with the watch prefix removed, so a URL ending in
        // watch?v=XYZ gives XYZ. A URL without that exact text passes unchanged.
        r.add(new Row(YouTuBeActivity.class, 0, (w, i) -> i.putExtra("VIDEO_ID",
                w.machineAction.actVideoUrl.replace("https://www.youtube.com/watch?v=", ""))));
        // Templates.
        r.add(new Row(TemplateActivity.class, R.id.modeGroup, (w, i) -> i.putExtra("OWNER_ID", w.meData.id)));
        // The template rows use openedTemplate() and editingTemplate(), which carry no calendar or
        // date, unlike opened().
        r.add(new Row(TemplateCurriculumActivity.class, R.id.color_rg, (w, i) -> i.putExtra("CURRICULUM_DATA", w.editingTemplate())));
        r.add(new Row(TemplateActionGroupActivity.class, R.id.title_action_size_TV, (w, i) -> i.putExtra("CURRICULUM_DATA", w.openedTemplate())));
        r.add(new Row(SelectHistoryActionActivity.class, R.id.modeGroup, (w, i) -> i.putExtra("CURRICULUM_DATA", w.openedTemplate())));
        // CopyTemplateActivity takes the template WorkSheet directly.
        r.add(new Row(CopyTemplateActivity.class, R.id.swipe_target, (w, i) -> i.putExtra("CURRICULUM_DATA", w.template)));
        // Friends.
        r.add(new Row(AddFriendMainActivity.class, R.id.guide_viewPager, (w, i) -> i));
        r.add(new Row(AddNornetroCoachActivity.class, R.id.guide_viewPager, (w, i) -> i));
        // USERDATA is a JSON string of a one-element list written by Gson, not a Serializable
        // extra. USERNOW and USERTYPE are passed as these fixed ints.
        r.add(new Row(AddStudentActivity.class, R.id.search_et, (w, i) -> i.putExtra("USERNOW", 2)
                .putExtra("USERDATA", new Gson().toJson(Collections.singletonList(w.palData))).putExtra("USERTYPE", 0)));
        // vsData is the virtual student that World created with coachOwnerId set to the trainer.
        r.add(new Row(LinkVSToUserActivity.class, R.id.vs_username_tv, (w, i) -> i
                .putExtra("USERDATA", new Gson().toJson(Collections.singletonList(w.palData))).putExtra("VS_USER", w.vsData)));
        // List.of gives an immutable two-element list. It is only serialized to JSON here, and
        // Gson just reads it.
        r.add(new Row(RecommandCoachToStudentActivity.class, R.id.vs_username_tv, (w, i) -> i
                .putExtra("USERDATA", new Gson().toJson(List.of(w.studentData, w.palData))).putExtra("ADD_USER", w.studentData)));
        // A user's card and data.
        r.add(new Row(BusinessCardActivity.class, R.id.user_icon, (w, i) -> i.putExtra("BUSINESS_CARD_ID", w.palData.id)));
        // This opens the trainer's own page, with GO_TO_WEIGHT set.
        r.add(new Row(PersonalInfoMainActivity.class, R.id.guide_viewPager, (w, i) -> i.putExtra("OWNER_ID", w.meData.id)
                .putExtra("IS_COACH", false).putExtra("GO_TO_WEIGHT", true)));
        // GuestBookActivity opens the buddy's book, passed as the UserData fetched for pal.
        r.add(new Row(GuestBookActivity.class, R.id.commend_rc, (w, i) -> i.putExtra("OWNER_DATA", w.palData)));
        // The buddy list and the trainer list both receive the trainer as a one-element JSON list.
        // USERNAME holds whose list it is: pal for buddies, the student for trainers.
        r.add(new Row(UserBuddyListActivity.class, R.id.trainer_rcv, (w, i) -> i.putExtra("USER_BUDDY_LIST_DATA",
                new Gson().toJson(Collections.singletonList(w.meData))).putExtra("USERNAME", w.palData.userName)));
        r.add(new Row(UserTrainerListActivity.class, R.id.trainer_rcv, (w, i) -> i.putExtra("USER_TRAINER_LIST_DATA",
                new Gson().toJson(Collections.singletonList(w.meData))).putExtra("USERNAME", w.studentData.userName)));
        // The input is the 40×40 PNG that World wrote and uploaded. The output path is a sibling
        // file named edited.jpg in the same temporary directory.
        r.add(new Row(EditPhotoActivity.class, R.id.thumbnails, (w, i) -> i.putExtra("INPUT_FILE_NAME", w.picture.getPath())
                .putExtra("OUTPUT_FILE_NAME", new File(w.picture.getParentFile(), "edited.jpg").getPath())));
        // FinishHistoryActivity gets the buddy both as an id and as the full UserData.
        r.add(new Row(FinishHistoryActivity.class, R.id.swipe_target, (w, i) -> i.putExtra("OWNER_ID", w.palData.id).putExtra("OWNER_DATA", w.palData)));
        r.add(new Row(ReportMainActivity.class, R.id.week_bt, (w, i) -> i.putExtra("OWNER_ID", w.meData.id)));
        // TOTAL and ALL_TOTAL are both the first group's calWeight, so one group makes up the
        // whole total. REPORT_ACTION_DATA is the "back" entry of the per-day pie data computed
        // from done alone, written as JSON. A missing "back" key would make Gson write null.
        r.add(new Row(ReportDetailActivity.class, R.id.report_RV, (w, i) -> i.putExtra("TOTAL", w.done.actionGroups.get(0).calWeight)
                .putExtra("ALL_TOTAL", w.done.actionGroups.get(0).calWeight).putExtra("NAME", RuntimeEnvironment.getApplication().getString(R.string.back))
                .putExtra("REPORT_ACTION_DATA", new Gson().toJson(MyMath.getInstance().getPieActionDataByOneDay(Collections.singletonList(w.done)).get("back")))));
        // Me tab, notices, rank.
        r.add(new Row(NoticeMainActivity.class, R.id.guide_viewPager, (w, i) -> i.putExtra("isComment", true)
                .putExtra("isWSdown", false).putExtra("isAnnounce", false)));
        // This and the next four rows launch their screens with a bare Intent.
        r.add(new Row(SettingMainActivity.class, R.id.guide_viewPager, (w, i) -> i));
        r.add(new Row(UpGradeActivity.class, R.id.payButton1, (w, i) -> i));
        r.add(new Row(BillHistoryActivity.class, R.id.swipe_target, (w, i) -> i));
        r.add(new Row(FindFBFriendActivity.class, R.id.swipe_target, (w, i) -> i));
        r.add(new Row(MemberCardActivity.class, R.id.ivCode, (w, i) -> i));
        // myRank is the myRankByWeight entry that World read from the weekly rank answer.
        r.add(new Row(UserCurriculumListActivity.class, R.id.swipe_target, (w, i) -> i.putExtra("OWNER_DATA", w.myRank)));
        // tumbUpUserData is copied into an ArrayList because a value typed as List matches no
        // putExtra overload, while ArrayList is Serializable. USERDATA_SIZE repeats that list's
        // size.
        r.add(new Row(LikeListActivity.class, R.id.user_RV, (w, i) -> i.putExtra("USERDATA_LIST", new ArrayList<>(w.done.tumbUpUserData))
                .putExtra("USERDATA_SIZE", w.done.tumbUpUserData.size()).putExtra("USERDATA_WORKSHEET_ID", w.done.id)));
        return r;
    }

    /**
     * One entry of the walk: the activity class, the view id whose presence proves the layout is
     * shown (0 means the content view's first child), and the function that fills the launch
     * Intent.
     */
    private static final class Row {
        final Class<? extends Activity> cls;
        final int viewId;
        /**
         * The function receives the shared World and a fresh Intent for cls. It must return the
         * Intent to launch, normally the same one.
         */
        final BiFunction<World, Intent, Intent> extras;

        Row(Class<? extends Activity> cls, int viewId, BiFunction<World, Intent, Intent> extras) {
            this.cls = cls;
            this.viewId = viewId;
            this.extras = extras;
        }
    }

    /**
     * What the callers have at hand: the logged-in trainer's data on the stand-in (after the app started and landed on
     * MainActivity), a buddy who liked the trainer's finished sheet, a student, a virtual student, the sheets and a
     * template, as the app's screens get them from the server.
     */
    private static final class World {
        /**
         * This is the QR code that machineAction is queried with. UGYMActivity's row also passes
         * it as U_GYM_ID.
         */
        static final String MACHINE = "MOHOTMAC-SQ0001";
        final Gson gson = new Gson();
        /**
         * today is read once, at construction. The non-template sheets use its date, and opened()
         * hands this same Calendar to every screen.
         */
        final Calendar today = Calendar.getInstance();
        final JsonObject me = AppDriver.newUser("Walker", 1);
        final JsonObject pal = AppDriver.newUser("Pal", 0);
        final JsonObject student = AppDriver.newUser("Stu", 0);
        /**
         * The constructor fills these only after the app has started and the upload has finished,
         * so they reflect the server after all of World's requests.
         */
        final UserData meData;
        final UserData palData;
        final UserData studentData;
        final UserData vsData;
        final WorkSheet open;
        final WorkSheet done;
        final WorkSheet template;
        final ActionObject machineAction;
        final RankData myRank;
        final File picture;

        World() throws Exception {
            // Each relation is a request by the trainer followed by a confirmation from the other
            // user. The confirmation's type matches the request: buddy for pal, coach for the
            // student.
            post(me, "/relations/request/buddy", "{\"myOwnerId\":\"" + id(me) + "\",\"buddyOwnerId\":\"" + id(pal) + "\"}");
            post(pal, "/relations/confirm", "{\"myOwnerId\":\"" + id(me) + "\",\"otherOwnerId\":\"" + id(pal) + "\",\"type\":\"REQUEST_AS_BUDDY\",\"state\":\"yes\"}");
            post(me, "/relations/request/student", "{\"myOwnerId\":\"" + id(me) + "\",\"studentOwnerId\":\"" + id(student) + "\"}");
            post(student, "/relations/confirm", "{\"myOwnerId\":\"" + id(me) + "\",\"otherOwnerId\":\"" + id(student) + "\",\"type\":\"REQUEST_AS_COACH\",\"state\":\"yes\"}");
            // The trainer creates the virtual student. Only its userId is kept here, and vsData is
            // fetched from it further down.
            String vs = post(me, "/vstudents", "{\"coachOwnerId\":\"" + id(me) + "\",\"userName\":\"Vic\"}").get("userId").getAsString();

            // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the default locale is.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
            // One set as JSON: 10 reps at 20 kg, muscle shares back 70 and arm 30, with calWeight
            // and calCalorie given as fixed values rather than computed here. sheet() posts it
            // twice in each set list.
            String set = "{\"operation\":10,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\",\"duration\":0,\"durationUnit\":\"\","
                    + "\"rpe\":3,\"muscle\":{\"back\":70,\"arm\":30},\"wtype\":\"Hpull\",\"calWeight\":200,\"calCalorie\":7.5}";
            // open and done are created the same way. Only done is signed, liked and commented on
            // below.
            String openId = sheet("Leg day", day, "Self", set);
            String doneId = sheet("Back day", day, "Self", set);
            post(me, "/worksheets/sign", "{\"workSheetId\":\"" + doneId + "\",\"signId\":\"" + id(me) + "\"}");
            post(pal, "/worksheets/likes", "{\"wsId\":\"" + doneId + "\",\"ownerId\":\"" + id(pal) + "\"}");
            post(pal, "/comments/worksheet", "{\"workSheetId\":\"" + doneId + "\",\"ownerId\":\"" + id(pal) + "\",\"commentText\":\"Strong rows\",\"toUserId\":\"" + id(me) + "\"}");
            // The template uses the templates route and the fixed date 1970-01-01.
            String templateId = sheet("Push day", "1970-01-01", "Template", set);
            // The first action the QR query returns becomes machineAction. The UGYM, add-action
            // and YouTube rows use it.
            machineAction = gson.fromJson(post(me, "/qrcodes/query", "{\"qrcode\":\"" + MACHINE + "\"}").getAsJsonArray("actions").get(0), ActionObject.class);

            // The trainer is logged in before the app starts. calendarOwner and actionSelect read
            // application state only later, when the rows run.
            AppDriver.logIn(me);
            AppDriver.startApp();
            Context app = RuntimeEnvironment.getApplication();
            // A 40×40 ARGB_8888 bitmap is written as PNG to a temp file. It is uploaded here and
            // is also the input of EditPhotoActivity's row.
            picture = File.createTempFile("walk", ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A one-slot array lets the anonymous callback store the answer, since a captured
            // local must stay effectively final. waitUntil polls until a non-null answer arrives.
            Object[] uploaded = new Object[1];
            UploadTask.getInstance().upLoadShareFile(app, id(me), doneId, picture.getPath(), new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object data) {
                    uploaded[0] = data;
                }
            });
            AppDriver.waitUntil(() -> uploaded[0] != null);

            // These reads come after every write above and after the upload, so the fetched sheets
            // reflect what those requests changed.
            meData = userData(me);
            palData = userData(pal);
            studentData = userData(student);
            vsData = userData(vs);
            open = sheet(openId);
            done = sheet(doneId);
            template = sheet(templateId);
            // Only myRankByWeight is taken from the weekly rank answer.
            myRank = gson.fromJson(post(me, "/ranks/weekly", "{\"ownerId\":\"" + id(me) + "\",\"weekNumber\":0,\"year\":9999}")
                    .get("myRankByWeight"), RankData.class);
        }

        /** The owner the calendar hands on: always the logged-in user, with what the calendar copies of them. */
        UserData calendarOwner() {
            // Only id, imageUrl, backgroundUrl and userName are copied, with userId going into id.
            // Every other UserData field keeps its default.
            UserData data = new UserData();
            data.id = NorneTroApplication.getUserData().userId;
            data.imageUrl = NorneTroApplication.getUserData().imageUrl;
            data.backgroundUrl = NorneTroApplication.getUserData().backgroundUrl;
            data.userName = NorneTroApplication.getUserData().userName;
            return data;
        }

        /** As a day's list opens a sheet's action groups: the header date, the sheet's title and note. */
        CurriculumData opened(WorkSheet ws) {
            // calendar is always today, whatever the sheet's scheduleDate. scheduleDate goes into
            // date as the server sent it.
            CurriculumData data = new CurriculumData();
            data.calendar = today;
            data.date = ws.scheduleDate;
            data.memo = ws.note;
            data.title = ws.title;
            data.workSheet = ws;
            return data;
        }

        /** As a day's list opens a sheet for editing. */
        CurriculumData editing(WorkSheet ws) {
            // This adds the sheet's own ownerId and marks the sheet as an existing one.
            CurriculumData data = opened(ws);
            data.ownerId = ws.ownerId;
            data.isNewCurriculum = false;
            return data;
        }

        /**
         * A template gets its title, note and sheet, but no calendar, date or owner.
         */
        CurriculumData openedTemplate() {
            CurriculumData data = new CurriculumData();
            data.memo = template.note;
            data.title = template.title;
            data.workSheet = template;
            return data;
        }

        CurriculumData editingTemplate() {
            CurriculumData data = openedTemplate();
            // The owner is taken from meData, the trainer.
            data.ownerId = meData.id;
            data.isNewCurriculum = false;
            return data;
        }

        /** The first level of the action menu of a type, as the sheet's action buttons open it. */
        @SuppressWarnings("unchecked")
        ActionSelectObj actionSelect(int type, int title) {
            ActionSelectObj data = new ActionSelectObj();
            // The unchecked cast assumes the action map holds a Map<String, Object> under this
            // type's language key. If the key is missing, dataMap is null.
            data.dataMap = (Map<String, Object>) NorneTroApplication.getActionMap().get(Helper.getLanguageMapKey(type));
            data.titleName = RuntimeEnvironment.getApplication().getString(title);
            // keepNameList is a mutable ArrayList that holds only the title.
            data.keepNameList = new ArrayList<>(Collections.singletonList(data.titleName));
            data.selectType = type;
            data.curriculumData = opened(open);
            return data;
        }

        /** The first set of the open sheet's first group, as a tap on it hands it to the editor. */
        EditActionData editSet() {
            EditActionData data = new EditActionData();
            // sheet() put two sets in actionDataFN, so this takes the first one, and isLastItem is
            // false (the size is 2, not 1).
            data.actionData = open.actionGroups.get(0)._actionDataFN.get(0);
            data.isLastItem = open.actionGroups.get(0)._actionDataFN.size() == 1;
            return data;
        }

        SendToCommendActivityData commentOn(WorkSheet ws) {
            SendToCommendActivityData data = new SendToCommendActivityData();
            data.createBy = ws.createBy;
            data.ownerId = ws.ownerId;
            data.workSheetId = ws.id;
            // The groups pass through Helper.cleanActionData first, and moreAG starts empty.
            data.actionGroupList = Helper.cleanActionData(ws.actionGroups);
            data.moreAG = new ArrayList<>();
            data.date = ws.scheduleDate;
            return data;
        }

        /** The buddy's comment on the finished sheet, as the comment list hands it to the editor. */
        UpdateCommentData editedComment() {
            // The first comment on done is pal's only comment from World. Its id, comment and
            // moreAG fields are read, and moreAG needs a TypeToken because the list's element type
            // is erased at run time.
            JsonObject comment = AppDriver.call("GET", "/comments/worksheet/" + done.id, token(me), null).getAsJsonArray("comments")
                    .get(0).getAsJsonObject();
            UpdateCommentData data = new UpdateCommentData();
            data.commentId = comment.get("id").getAsString();
            data.commentText = comment.get("comment").getAsString();
            data.moreAG = gson.fromJson(comment.get("moreAG"), new TypeToken<List<ActionGroup>>() {
            }.getType());
            data.actionGroupList = Helper.cleanActionData(done.actionGroups);
            return data;
        }

        /**
         * type picks the route: "Template" posts to /worksheets/templates and any other value to
         * /worksheets. The id comes from the workSheet object in the answer.
         */
        private String sheet(String title, String day, String type, String set) {
            JsonObject ws = post(me, type.equals("Template") ? "/worksheets/templates" : "/worksheets", "{\"ownerId\":\"" + id(me)
                    + "\",\"createBy\":\"" + id(me) + "\",\"coach\":\"" + id(me) + "\",\"title\":\"" + title + "\",\"note\":\"heavy\",\"color\":\"1\","
                    + "\"scheduleDate\":\"" + day + "\",\"scheduleAt\":\"10:00\",\"workSheetType\":\"" + type + "\",\"system\":\"metric_system\"}")
                    .getAsJsonObject("workSheet");
            // Each sheet gets one NA0002 action group with two copies of the set in actionDataFN
            // and two in actionDataTG.
            post(me, "/actiongroups", "{\"workSheetId\":\"" + ws.get("id").getAsString() + "\",\"ownerId\":\"" + id(me) + "\",\"createBy\":\""
                    + id(me) + "\",\"nornetroActionId\":\"NA0002\",\"actionDataFN\":[" + set + "," + set + "],\"actionDataTG\":[" + set + "," + set + "]}");
            return ws.get("id").getAsString();
        }

        private WorkSheet sheet(String id) {
            // The first entry of workSheets in the GET answer is parsed into a WorkSheet.
            return gson.fromJson(AppDriver.call("GET", "/worksheets/" + id, token(me), null).getAsJsonArray("workSheets").get(0), WorkSheet.class);
        }

        /** A user as their card shows them to the logged-in trainer. */
        private UserData userData(String userId) {
            // This parses the userData part of the stat answer, requested with myUserId set to the
            // trainer.
            return gson.fromJson(AppDriver.call("GET", "/users/" + userId + "/stat?myUserId=" + id(me), token(me), null).get("userData"), UserData.class);
        }

        private UserData userData(JsonObject user) {
            return userData(id(user));
        }

        /**
         * Each request carries the token of the user passed as as, so every side of a relation
         * acts as itself.
         */
        private static JsonObject post(JsonObject as, String route, String body) {
            return AppDriver.call("POST", route, token(as), body);
        }

        private static String id(JsonObject user) {
            return user.get("userId").getAsString();
        }

        private static String token(JsonObject user) {
            return user.get("token").getAsString();
        }
    }

    /** Runs the main looper until the screen's first server answers have come and nothing more is posted. */
    private static void settle() throws InterruptedException {
        // Each round drains the main looper, then sleeps 30 ms so background work can post
        // answers. Ten idle rounds in a row, at least 300 ms, end the loop, and any new message
        // resets the count.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The 5 s cap ends the wait even if messages keep arriving. Reaching it does not fail the
        // test, and the final idle below still runs whatever is queued.
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            main.idle();
            Thread.sleep(30);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
        main.idle();
    }
}
