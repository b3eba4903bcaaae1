/*
 * Shows one work sheet passed in by intent and lets the user view or edit its title, memo, color,
 * time, trainer list and type, with the editable parts chosen by how the user relates to the
 * sheet: creator, owner, coach, and whether it is finished. initData copies the intent extras into
 * curriculumData, ownerData and editData, where editData starts as the same object as
 * curriculumData.workSheet, and fills the views; listeners are attached only afterwards.
 * checkCompetence then locks or unlocks the views and sets the mode of the action-bar menu view,
 * so it needs initData to have run and the menu view to exist. Tapping that menu view either
 * creates a new sheet on the server and hands off to ActionGroupActivity, or uploads an existing
 * one only when the MD5 of its Gson JSON no longer matches checkStirng. The copy and delete
 * dialogs, the time picker and the trainer list screen all read or write editData.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import fit.mohot.andriodapp.Adapter.ShowTrainerListAdapter;
import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.CurriculumMenuView;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.TimePickerWheelDailog;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.text.ParseException;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CurriculumActivity extends BaseCurriculumAppCompatActivity {

    /**
     * Intent extra key under which editData is handed to HelpTrainerListActivity.
     */
    public static final String WORK_SHEET_DATA = "WORK_SHEET_DATA";

    private SwitchButton curriculum_sb;
    private RadioButton color1_rb, color2_rb, color3_rb, color4_rb, color5_rb, color6_rb;
    private LinearLayout trainer_ll, time_ll, edit_or_copy_rg;
    private View copy_rb, mline4, youtube_ll, delete_rb;
    private TextView tc_tv, self_tv, date_tv, time_tv;
    private CurriculumMenuView curriculumMenuView;
    private EditText title_et, memo_et, youtube_et;
    private RadioGroup color_rg;
    private RecyclerView trainer_image_rv;
    private Toast mToast;
    /**
     * Set in initData from workSheet.finished == 1, and checked both by checkCompetence and by the
     * save listener.
     */
    private boolean isFinish = false;
    /**
     * isComeFromActionGroup comes from the FROM_ACTIONGROUP extra and picks result code 2 after a
     * save; is_VS is ownerData.state == 1 and makes the type switch listener ignore changes.
     */
    private boolean isComeFromActionGroup = false, isCoach = false, is_VS = false;
    @AutoRestore
    CurriculumData curriculumData;
    @AutoRestore
    WorkSheet editData;
    @AutoRestore
    UserData ownerData;
    /**
     * MD5 of editData's Gson JSON taken when the sheet was last known to match the server; it
     * stays null for a new sheet, which is what onBackPressed uses to tell an unsaved new sheet
     * apart.
     */
    @AutoRestore
    String checkStirng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored values are later overwritten by initData, which reloads curriculumData,
        // ownerData and editData from the intent, and for an existing sheet also recomputes
        // checkStirng.
        if (savedInstanceState != null) {
            CurriculumActivityAutoSaveState.onRestoreInstanceState(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum);
        // findViews must run before initData, which writes into the views. setLinstener runs last,
        // so the setChecked calls made in initData on the color buttons and the type switch do not
        // fire the listeners that would rewrite editData.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        setAdapter();
        super.onStart();
    }


    @Override
    protected void onResume() {
        // Rebuilds the trainer avatar row on every resume, so a coachData list changed while
        // another screen was on top is shown on return.
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes curriculumData, editData, ownerData and checkStirng into outState for onCreate to
        // restore.
        CurriculumActivityAutoSaveState.onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.curriculum_menu, menu);
        final MenuItem item = menu.findItem(R.id.menu_icon);
        // curriculumMenuView must be assigned before checkCompetence, which calls its mode
        // setters.
        curriculumMenuView = (CurriculumMenuView) item.getActionView();
        checkCompetence();
        curriculumMenuView.setOnClickListener(new CurriculumMenuView.OnClickListener() {
            @Override
            public void onClickListener(View view, boolean isUpData) {
                // Saving goes ahead when the sheet is not finished, or when the current user is
                // its creator or its owner; otherwise the tap does nothing.
                if (!isFinish || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId) || curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)) {
                    // An empty title is replaced with the def_title string, and an empty memo is
                    // stored as a single space rather than an empty string.
                    if (TextUtils.isEmpty(title_et.getText().toString())) {
                        editData.title = getString(R.string.def_title);
                    } else {
                        editData.title = title_et.getText().toString();
                    }
                    if (TextUtils.isEmpty(memo_et.getText().toString())) {
                        editData.note = " ";
                    } else {
                        editData.note = memo_et.getText().toString();
                    }
                    if (mline4.getVisibility() == View.VISIBLE) {
                        editData.videoUrl = youtube_et.getText().toString();
                    }
                    // A new sheet takes two chained requests: create, then fetch the detail by the
                    // returned id. The menu view is disabled for the whole chain so a second tap
                    // cannot create a duplicate, and every failure path enables it again.
                    if (curriculumData.isNewCurriculum) {
                        curriculumMenuView.setEnable(false);
                        DownloadTask.getInstance().createNewWorkSheet(getApplicationContext(), editData, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object object) {
                                // Only a ResponseData result counts as success; anything else,
                                // null included, shows the server error and leaves the screen
                                // open.
                                if (object instanceof ResponseData) {
                                    DownloadTask.getInstance().getWorkSheetDetail(getApplicationContext(), ((ResponseData) object).workSheet.id, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object object) {
                                            if (object instanceof ResponseData) {
                                                Intent intent = new Intent(CurriculumActivity.this, ActionGroupActivity.class);
                                                // The fetched sheet, the first entry of workSheets,
                                                // replaces the local one, and title and memo are
                                                // copied from it before curriculumData is passed on.
                                                curriculumData.isNewCurriculum = false;
                                                curriculumData.workSheet = ((ResponseData) object).workSheets.get(0);
                                                curriculumData.title = curriculumData.workSheet.title;
                                                curriculumData.memo = curriculumData.workSheet.note;
                                                intent.putExtra("CURRICULUM_DATA", curriculumData);
                                                intent.putExtra("OWNER_DATA", ownerData);
                                                startActivityForResult(intent, 9998);
                                                // This screen closes right after starting
                                                // ActionGroupActivity, so that activity takes its
                                                // place.
                                                finish();
                                                curriculumMenuView.setEnable(true);
                                            } else {
                                                Helper.showServerError(getApplicationContext());
                                                curriculumMenuView.setEnable(true);
                                            }
                                        }
                                    });
                                } else {
                                    Helper.showServerError(getApplicationContext());
                                    curriculumMenuView.setEnable(true);
                                }
                            }
                        });
                    } else {
                        // For an existing sheet the upload happens only if the current JSON hash
                        // differs from checkStirng. For example, changing the title alone changes
                        // the JSON and so the MD5, and an upload follows; with no change the
                        // screen just closes without a request.
                        if (checkStirng != null && editData != null) {
                            if (!checkStirng.equals(Helper.getMd5(new Gson().toJson(editData)))) {
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.workSheetId = editData.id;
                                sendDataObject.workSheetData = editData;
                                curriculumMenuView.setEnable(false);
                                DownloadTask.getInstance().upLoadWorkSheet(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object object) {
                                        // Unlike the create path, any non-null callback object
                                        // counts as success here.
                                        if (object != null) {
                                            // After success curriculumData.workSheet is pointed at
                                            // editData, and the hash is retaken so the saved state
                                            // becomes the new baseline.
                                            curriculumData.workSheet = editData;
                                            checkStirng = Helper.getMd5(new Gson().toJson(editData));
                                            edit_or_copy_rg.setVisibility(View.VISIBLE);
                                            Toast.makeText(CurriculumActivity.this, getString(R.string.complete), Toast.LENGTH_SHORT).show();
                                            // When opened from the action group screen and not
                                            // finished, the updated curriculumData goes back as
                                            // result code 2; otherwise the screen just closes.
                                            if (isComeFromActionGroup && !isFinish) {
                                                Intent intent = new Intent();
                                                intent.putExtra("CURRICULUM_DATA", curriculumData);
                                                setResult(2, intent);
                                                finish();
                                                curriculumMenuView.setEnable(true);
                                            } else {
                                                finish();
                                            }
                                        } else {
                                            Helper.showServerError(getApplicationContext());
                                            curriculumMenuView.setEnable(true);
                                        }
                                    }
                                });
                            } else {
                                edit_or_copy_rg.setVisibility(View.VISIBLE);
                                finish();
                            }
                        } else {
                            edit_or_copy_rg.setVisibility(View.VISIBLE);
                            finish();
                        }
                    }
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * EventBus handler run on the main thread: a posted WorkSheet replaces editData.
     * curriculumData.workSheet keeps the old object until a successful upload points it at
     * editData, and the save-time hash check then compares the posted object against checkStirng.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetHelpListEventBus(WorkSheet workSheet) {
        editData = workSheet;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow calls super.onBackPressed directly, which skips this class's
                // onBackPressed override, so neither the unsaved-sheet toast nor the panel toggle
                // applies to it.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in stages. For an existing sheet whose edit_or_copy_rg panel is hidden, the
        // first press shows the panel again and hides the color choices.
        if (edit_or_copy_rg.getVisibility() == View.GONE && !curriculumData.isNewCurriculum) {
            edit_or_copy_rg.setVisibility(View.VISIBLE);
            color_rg.setVisibility(View.GONE);
        } else {
            // mToast exists only for new sheets. With checkStirng null, the first press shows the
            // not-saved warning and a press while that toast is still on screen closes the
            // activity; every other case falls through to the normal back behaviour.
            if (mToast != null && mToast.getView().isShown() && checkStirng == null) {
                finish();
                mToast.cancel();
            } else if (mToast != null && checkStirng == null) {
                mToast.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void findViews() {
        youtube_et = findViewById(R.id.youtube_et);
        title_et = findViewById(R.id.title_et);
        memo_et = findViewById(R.id.memo_et);
        color_rg = findViewById(R.id.color_rg);
        trainer_ll = findViewById(R.id.trainer_ll);
        trainer_image_rv = findViewById(R.id.trainer_image_rv);
        time_ll = findViewById(R.id.time_ll);
        date_tv = findViewById(R.id.date_tv);
        curriculum_sb = findViewById(R.id.curriculum_sb);
        time_tv = findViewById(R.id.time_tv);
        tc_tv = findViewById(R.id.tc_tv);
        edit_or_copy_rg = findViewById(R.id.edit_or_copy_rg);
        self_tv = findViewById(R.id.self_tv);
        copy_rb = findViewById(R.id.copy_rb);
        delete_rb = findViewById(R.id.delete_rb);
        mline4 = findViewById(R.id.mline4);
        youtube_ll = findViewById(R.id.mline4);
        // Trainer avatars scroll horizontally in a single row.
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trainer_image_rv.setLayoutManager(mLayoutManager);
        color1_rb = findViewById(R.id.color1_rb);
        color2_rb = findViewById(R.id.color2_rb);
        color3_rb = findViewById(R.id.color3_rb);
        color4_rb = findViewById(R.id.color4_rb);
        color5_rb = findViewById(R.id.color5_rb);
        color6_rb = findViewById(R.id.color6_rb);
    }

    private void queryDataBase() {
    }

    private void setAdapter() {
    }

    private void initData() {
        // Preconditions of this method: the CURRICULUM_DATA extra with a non-null workSheet, a
        // non-null OWNER_DATA extra, and non-null user data on NorneTroApplication, because each
        // is dereferenced below without a check.
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        if (curriculumData.isNewCurriculum) {
            mToast = Toast.makeText(this, getString(R.string.noSaveCurriculumeApp), Toast.LENGTH_LONG);
        }
        // Crashlytics keys record whether the user data and sheet are null, plus the ids, so a
        // crash report carries them.
        Crashlytics.setBool("NorneTroApplication.getUserData() == ", NorneTroApplication.getUserData() == null);
        Crashlytics.setBool("workSheet is null == ", curriculumData.workSheet == null);
        Crashlytics.setString("curriculumData.workSheet.id == ", curriculumData.workSheet.id);
        Crashlytics.setString("curriculumData.workSheet.ownerId == ", curriculumData.workSheet.ownerId);
        Crashlytics.setString("curriculumData.workSheet.createBy == ", curriculumData.workSheet.createBy);
        Crashlytics.setString("NorneTroApplication.getUserData().userId == ", NorneTroApplication.getUserData().userId);
        Crashlytics.setUserIdentifier(NorneTroApplication.getUserData().userName);
        ownerData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");
        isCoach = getIntent().getBooleanExtra("IS_COACH", false);
        // ownerData.state == 1 sets is_VS, which later hides the type switch for a new coach-made
        // sheet and blocks changes to the type.
        is_VS = ownerData.state == 1 ? true : false;
        // The color string picks a resource by name. For example "3" gives "classColor3", and an
        // empty string or "0" falls back to classColor1. A non-numeric string makes
        // Integer.valueOf throw NumberFormatException, and a number with no matching color
        // resource makes getIdentifier return 0, which getColor rejects.
        if (!TextUtils.isEmpty(curriculumData.workSheet.color) && !curriculumData.workSheet.color.equals("0"))
            setActionBarColor(getResources().getColor(getResources().getIdentifier("classColor" + Integer.valueOf(curriculumData.workSheet.color), "color", getPackageName())));
        else setActionBarColor(getResources().getColor(R.color.classColor1));
        isComeFromActionGroup = getIntent().getBooleanExtra("FROM_ACTIONGROUP", false);
        isFinish = curriculumData.workSheet.finished == 1 ? true : false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        try {
            // scheduleDate is parsed as yyyy-MM-dd and shown in the format_yyyy_mm_dd string's
            // pattern; if it does not parse, the raw string is shown instead and
            // curriculumData.date keeps its old value.
            curriculumData.date = Helper.formatDate(curriculumData.workSheet.scheduleDate, "yyyy-MM-dd", getString(R.string.format_yyyy_mm_dd));
            date_tv.setText(curriculumData.date);
        } catch (ParseException e) {
            date_tv.setText(curriculumData.workSheet.scheduleDate);
            e.printStackTrace();
        }
        // editData and curriculumData.workSheet are the same object from here on, so every edit
        // made through editData also changes curriculumData.workSheet.
        editData = curriculumData.workSheet;
        if (curriculumData.isNewCurriculum) {
            edit_or_copy_rg.setVisibility(View.GONE);
        } else {
            // The baseline hash is taken here, before system is defaulted below. A sheet that
            // arrives with an empty system therefore compares as changed at save time and is
            // uploaded even if the user edits nothing.
            checkStirng = Helper.getMd5(new Gson().toJson(editData));
            edit_or_copy_rg.setVisibility(View.VISIBLE);
        }
        // Delete is hidden when the sheet is finished, when the user owns it but did not create
        // it, or when the user neither owns it nor is a coach. For example, a coach viewing a
        // trainee's unfinished sheet gets false, false, false and keeps delete.
        if (isFinish || (NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId) && !NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy)) || (!NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId) && !isCoach)) {
            delete_rb.setVisibility(View.GONE);
        }
        // The null checks are on curriculumData.title and memo, but the text shown comes from
        // editData.
        if (curriculumData.title != null) title_et.setText(editData.title);
        if (curriculumData.memo != null) memo_et.setText(editData.note);
        // workSheetType must be non-null here, since equals is called on it directly.
        curriculum_sb.setChecked(editData.workSheetType.equals("Self"));
        if ("Self".equals(editData.workSheetType)) {
            // When the current user owns a Self sheet, the type switch and coach label are
            // replaced by the self label.
            if (editData.ownerId != null && editData.ownerId.equals(NorneTroApplication.getUserData().userId)) {
                curriculum_sb.setVisibility(View.GONE);
                tc_tv.setVisibility(View.GONE);
                self_tv.setVisibility(View.VISIBLE);
            }
        }
        // An empty system gets a default from the user's setting; both assignments reach the same
        // object because of the aliasing above.
        if (TextUtils.isEmpty(editData.system)) {
            if (Helper.userSystemIsMetricSystem()) {
                editData.system = "metric_system";
                curriculumData.workSheet.system = "metric_system";
            } else {
                editData.system = "british_system";
                curriculumData.workSheet.system = "british_system";
            }
        }
        // Values 1 to 6 check the matching button, and any other number or an empty string checks
        // color1. editData.color is not changed, because colorListener is attached only later.
        if (!TextUtils.isEmpty(editData.color)) {
            switch (Integer.valueOf(editData.color)) {
                case 1:
                    color1_rb.setChecked(true);
                    break;
                case 2:
                    color2_rb.setChecked(true);
                    break;
                case 3:
                    color3_rb.setChecked(true);
                    break;
                case 4:
                    color4_rb.setChecked(true);
                    break;
                case 5:
                    color5_rb.setChecked(true);
                    break;
                case 6:
                    color6_rb.setChecked(true);
                    break;
                default:
                    color1_rb.setChecked(true);
                    break;
            }
        } else {
            color1_rb.setChecked(true);
        }
        // scheduleAt is shown as is; it is replaced only through the time picker.
        time_tv.setText(editData.scheduleAt);
        if (!TextUtils.isEmpty(editData.videoUrl)) {
            youtube_et.setText(editData.videoUrl);
        }
    }

    /**
     * When not finished, every view starts locked, then the first matching role branch unlocks
     * what that role may change. Order matters: the second branch is the third plus a check on
     * ownerData.state, so it has to be tested first. When finished, only the creator or owner may
     * still edit title, memo and color.
     */
    private void checkCompetence() {
        if (!isFinish) {
            color_rg.setVisibility(View.GONE);
            title_et.setEnabled(false);
            memo_et.setEnabled(false);
            trainer_ll.setEnabled(false);
            time_ll.setEnabled(false);
            curriculum_sb.setEnabled(false);
            curriculum_sb.setThumbColor(getResources().getColorStateList(R.color.disable_switch_color));
            // is_VS decides whether the coach sees a fixed coach label or an enabled type switch
            // with both labels.
            if (curriculumData.isNewCurriculum &&
                    isCoach && !NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId)) {  //新增課表的教練
                title_et.setEnabled(true);
                memo_et.setEnabled(true);

                if (is_VS) {
                    tc_tv.setVisibility(View.VISIBLE);
                    self_tv.setVisibility(View.GONE);
                    curriculum_sb.setVisibility(View.GONE);
                } else {
                    curriculum_sb.setEnabled(true);
                    curriculum_sb.setThumbColor(getResources().getColorStateList(R.color.enable_switch_color));
                    tc_tv.setVisibility(View.VISIBLE);
                    self_tv.setVisibility(View.VISIBLE);
                }
                trainer_ll.setEnabled(true);
                time_ll.setEnabled(true);
                color_rg.setVisibility(View.VISIBLE);
                curriculumMenuView.setCreateMode();
            } else if (!curriculumData.isNewCurriculum &&
                    curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId) && !curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) && isCoach &&
                    curriculumData.workSheet.ownerData.state == 1) {  //教練新增現有課表
                title_et.setEnabled(true);
                memo_et.setEnabled(true);
                curriculum_sb.setEnabled(true);
                curriculum_sb.setThumbColor(getResources().getColorStateList(R.color.enable_switch_color));
                tc_tv.setVisibility(View.VISIBLE);
                self_tv.setVisibility(View.VISIBLE);
                trainer_ll.setEnabled(true);
                time_ll.setEnabled(true);
                color_rg.setVisibility(View.VISIBLE);
                curriculumMenuView.setSaveMode();
                curriculum_sb.setVisibility(View.GONE);
                tc_tv.setVisibility(View.VISIBLE);
                self_tv.setVisibility(View.GONE);
                // The numeric Helper.log tags record which role branch was taken.
                Helper.log("3-1");
            } else if (!curriculumData.isNewCurriculum &&
                    curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId) &&
                    !curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) && isCoach) {  //教練新增現有課表
                title_et.setEnabled(true);
                memo_et.setEnabled(true);
                curriculum_sb.setEnabled(true);
                curriculum_sb.setThumbColor(getResources().getColorStateList(R.color.enable_switch_color));
                tc_tv.setVisibility(View.VISIBLE);
                self_tv.setVisibility(View.VISIBLE);
                trainer_ll.setEnabled(true);
                time_ll.setEnabled(true);
                color_rg.setVisibility(View.VISIBLE);
                curriculumMenuView.setSaveMode();
                Helper.log("3");
            } else if (NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId) && NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy)) {
                title_et.setEnabled(true);
                memo_et.setEnabled(true);
                trainer_ll.setEnabled(true);
                time_ll.setEnabled(true);
                color_rg.setVisibility(View.VISIBLE);
                curriculum_sb.setVisibility(View.GONE);
                if (curriculumData.workSheet.workSheetType.equals("Self")) {
                    tc_tv.setVisibility(View.GONE);
                    self_tv.setVisibility(View.VISIBLE);
                } else {
                    tc_tv.setVisibility(View.VISIBLE);
                    self_tv.setVisibility(View.GONE);
                }

                Helper.log("5");
                if (curriculumData.isNewCurriculum)
                    curriculumMenuView.setCreateMode();
                else
                    curriculumMenuView.setSaveMode();
            } else if (NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId) &&
                    !NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy) && "Self".equals(curriculumData.workSheet.workSheetType)  //教練分享課表給自己要可以改變課表名稱
                    ) {
                color_rg.setVisibility(View.GONE);
                trainer_ll.setEnabled(false);
                time_ll.setEnabled(false);
                delete_rb.setVisibility(View.GONE);
                curriculum_sb.setEnabled(false);
                curriculum_sb.setVisibility(View.GONE);
                tc_tv.setVisibility(View.GONE);
                self_tv.setVisibility(View.VISIBLE);
                title_et.setEnabled(true);
                memo_et.setEnabled(true);
                curriculumMenuView.setSaveMode();
            } else {
                // Fallback for every other user: read-only, with delete and the type switch hidden
                // and the menu view given its finished or empty state.
                Helper.log("6");
                color_rg.setVisibility(View.GONE);
                trainer_ll.setEnabled(false);
                time_ll.setEnabled(false);
                memo_et.setHint("");
                delete_rb.setVisibility(View.GONE);
                curriculum_sb.setEnabled(false);
                curriculum_sb.setVisibility(View.GONE);
                memo_et.setHint("");
                curriculum_sb.setVisibility(View.GONE);
                if (curriculumData.workSheet.workSheetType.equals("Self")) {
                    tc_tv.setVisibility(View.GONE);
                    self_tv.setVisibility(View.VISIBLE);
                } else {
                    tc_tv.setVisibility(View.VISIBLE);
                    self_tv.setVisibility(View.GONE);
                }
                title_et.setEnabled(false);
                memo_et.setEnabled(false);
                if (isFinish)
                    curriculumMenuView.setIsFinish();
                else
                    curriculumMenuView.setNoMenuItem();
            }
        } else {
            // Finished sheet: creator or owner may still change title, memo and color, but not
            // trainers, time or type.
            if (isFinish && (NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy) || NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId))) {
                title_et.setEnabled(true);
                memo_et.setEnabled(true);
                trainer_ll.setEnabled(false);
                time_ll.setEnabled(false);
                color_rg.setVisibility(View.VISIBLE);
                curriculum_sb.setVisibility(View.GONE);
                curriculum_sb.setEnabled(false);
                if (curriculumData.workSheet.workSheetType.equals("Self")) {
                    tc_tv.setVisibility(View.GONE);
                    self_tv.setVisibility(View.VISIBLE);
                } else {
                    tc_tv.setVisibility(View.VISIBLE);
                    self_tv.setVisibility(View.GONE);
                }
                Helper.log("5");
                curriculumMenuView.setSaveMode();
                curriculum_sb.setThumbColor(getResources().getColorStateList(R.color.disable_switch_color));
            } else {
                // Anyone else on a finished sheet gets the fully read-only layout.
                color_rg.setVisibility(View.GONE);
                title_et.setEnabled(false);
                memo_et.setEnabled(false);
                trainer_ll.setEnabled(false);
                time_ll.setEnabled(false);
                memo_et.setHint("");
                delete_rb.setVisibility(View.GONE);
                curriculum_sb.setEnabled(false);
                curriculum_sb.setVisibility(View.GONE);
                if (curriculumData.workSheet.workSheetType.equals("Self")) {
                    tc_tv.setVisibility(View.GONE);
                    self_tv.setVisibility(View.VISIBLE);
                } else {
                    tc_tv.setVisibility(View.VISIBLE);
                    self_tv.setVisibility(View.GONE);
                }
                curriculum_sb.setThumbColor(getResources().getColorStateList(R.color.disable_switch_color));
                if (isFinish)
                    curriculumMenuView.setIsFinish();
                else
                    curriculumMenuView.setNoMenuItem();
            }
        }
        // Whatever branch ran, mline4 and youtube_ll end up hidden.
        mline4.setVisibility(View.GONE);
        youtube_ll.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the current user did not create the sheet and appears by id in
     * coachData; the creator gets false even if listed. coachData must be non-null for the loop.
     */
    private boolean checkHelpCoach() {
        if (curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)) {
            return false;
        } else {
            for (UserData userData : curriculumData.workSheet.coachData) {
                if (userData.id.equals(NorneTroApplication.getUserData().userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setSystemServices() {

    }

    private void setLinstener() {
        // The five clickable views share clickListener, which switches on the view id, and the six
        // color buttons share colorListener.
        trainer_ll.setOnClickListener(clickListener);
        time_ll.setOnClickListener(clickListener);
        copy_rb.setOnClickListener(clickListener);
        delete_rb.setOnClickListener(clickListener);
        memo_et.setOnClickListener(clickListener);
        color1_rb.setOnCheckedChangeListener(colorListener);
        color2_rb.setOnCheckedChangeListener(colorListener);
        color3_rb.setOnCheckedChangeListener(colorListener);
        color4_rb.setOnCheckedChangeListener(colorListener);
        color5_rb.setOnCheckedChangeListener(colorListener);
        color6_rb.setOnCheckedChangeListener(colorListener);
        curriculum_sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With is_VS set the toggle is ignored and workSheetType keeps its value;
                // otherwise checked writes "Self" and unchecked writes "Coach".
                if (is_VS) {
                    return;
                } else if (isChecked) {
                    editData.workSheetType = "Self";
                } else {
                    editData.workSheetType = "Coach";
                }
            }
        });
    }

    /**
     * Calls with isChecked false are ignored, so only the newly checked button takes effect.
     * Checking color4_rb, for example, stores "4" and repaints the action bar with classColor4.
     */
    CompoundButton.OnCheckedChangeListener colorListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.color1_rb:
                        editData.color = "1";
                        break;
                    case R.id.color2_rb:
                        editData.color = "2";
                        break;
                    case R.id.color3_rb:
                        editData.color = "3";
                        break;
                    case R.id.color4_rb:
                        editData.color = "4";
                        break;
                    case R.id.color5_rb:
                        editData.color = "5";
                        break;
                    case R.id.color6_rb:
                        editData.color = "6";
                        break;
                }
                setActionBarColor(getResources().getColor(getResources().getIdentifier("classColor" + Integer.valueOf(editData.color), "color", getPackageName())));
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.trainer_ll:
                    // Hands the current editData to the trainer list screen; the trainer row only
                    // reacts when checkCompetence left it enabled.
                    Intent helpTrainerIntent = new Intent(getApplicationContext(), HelpTrainerListActivity.class);
                    helpTrainerIntent.putExtra(WORK_SHEET_DATA, editData);
                    startActivity(helpTrainerIntent);
                    break;
                case R.id.time_ll:
                    // Hours come from the Hour string array and minutes are only "00" or "30".
                    // Picking "7" and "30" stores and shows "7:30" as scheduleAt.
                    new TimePickerWheelDailog(CurriculumActivity.this)
                            .setTitle(CurriculumActivity.this.getString(R.string.time))
                            .setItems1(Arrays.asList(getResources().getStringArray(R.array.Hour)))
                            .setSelection1(0) // Default selection.
                            .setItems2(Arrays.asList("00", "30"))
                            .setOnDialogItemClickListener(new TimePickerWheelDailog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int selection1, String item1, int selection2, String item2) {
                                    editData.scheduleAt = item1 + ":" + item2;
                                    time_tv.setText(item1 + ":" + item2);
                                }
                            })
                            .show();
                    break;
                case R.id.copy_rb:
                    BaseDialog baseDialog = new BaseDialog(CurriculumActivity.this);
                    Button copy_curriculum = new Button(CurriculumActivity.this);
                    copy_curriculum.setText(getString(R.string.other_date));
                    Button copy_curriculum_to_other_tarinee = new Button(CurriculumActivity.this);
                    copy_curriculum_to_other_tarinee.setText(getString(R.string.copy_to_other_trainee));
                    Button my_template = new Button(CurriculumActivity.this);
                    my_template.setText(getString(R.string.my_template));
                    // On API 21 and above, clearing the state list animator drops the default
                    // press elevation animation from the dialog buttons.
                    if (Build.VERSION.SDK_INT >= 21) {
                        copy_curriculum.setStateListAnimator(null);
                        copy_curriculum_to_other_tarinee.setStateListAnimator(null);
                        my_template.setStateListAnimator(null);
                    }
                    baseDialog
                            .removeTtitle()
                            .removeClickButton()
                            .addView()
                            .addView();

                    // The other-date copy is offered only to coaches or the owner; it opens the
                    // copy screen for the sheet's owner, setting openUserID to ownerId and passing
                    // the current ownerData.
                    if (isCoach || curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)) {
                        baseDialog.addView()
                                .addView()
                                .addContentText(CurriculumActivity.this.getString(R.string.copy_and_move))
                                .addContentButton(copy_curriculum, new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View view, BaseDialog baseDialog) {
                                        curriculumData.openUserID = curriculumData.workSheet.ownerId;
                                        Intent copy_curriculum = new Intent(CurriculumActivity.this, CopyCurriculumActivity.class);
                                        copy_curriculum.putExtra("CURRICULUM_DATA", curriculumData);
                                        copy_curriculum.putExtra("OWNER_DATA", ownerData);
                                        startActivityForResult(copy_curriculum, 9998);
                                        baseDialog.dismiss();
                                    }
                                });
                    }
                    // Copying to another trainee is always offered, and passes curriculumData
                    // without owner data.
                    baseDialog.addView()
                            .addView()
                            .addContentText(CurriculumActivity.this.getString(R.string.copy_to))
                            .addView()
                            .addContentButton(copy_curriculum_to_other_tarinee, new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog baseDialog) {
                                    Intent selectTrainee = new Intent(CurriculumActivity.this, SelectTraineeActivity.class);
                                    selectTrainee.putExtra("CURRICULUM_DATA", curriculumData);
                                    startActivity(selectTrainee);
                                    baseDialog.dismiss();
                                }
                            });
                    // Copy-to-me appears only for a user who neither owns nor created the sheet.
                    // openUserID becomes the current user, and OWNER_DATA is a UserData built from
                    // the current user's id, name and image URLs.
                    if (!curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) &&
                            !curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)) {
                        Button copy_curriculum_to_me = new Button(CurriculumActivity.this);
                        copy_curriculum_to_me.setText(getString(R.string.copy_to_me));
                        baseDialog.addView().addContentButton(copy_curriculum_to_me, new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, BaseDialog baseDialog) {
                                curriculumData.openUserID = NorneTroApplication.getUserData().userId;
                                Intent copy_curriculum = new Intent(CurriculumActivity.this, CopyCurriculumActivity.class);
                                copy_curriculum.putExtra("CURRICULUM_DATA", curriculumData);
                                UserData user = new UserData();
                                user.id = NorneTroApplication.getUserData().userId;
                                user.imageUrl = NorneTroApplication.getUserData().imageUrl;
                                user.backgroundUrl = NorneTroApplication.getUserData().backgroundUrl;
                                user.userName = NorneTroApplication.getUserData().userName;
                                copy_curriculum.putExtra("OWNER_DATA", user);
                                startActivityForResult(copy_curriculum, 9998);
                                baseDialog.dismiss();
                            }
                        });
                    }
                    // The sponsor looked up for the copy slot picks which ad view, if any, is
                    // added; with no sponsor the dialog has no ad.
                    Sponsor sponsor = Helper.getADData(CurriculumActivity.this, "copy");

                    if (sponsor != null && !sponsor.sponsorName.equals("BICFP")) {
                        baseDialog.addView().addNorneTroAdView(sponsor.status, sponsor.sponsorImgUrl, sponsor.sponsorUrl);
                    } else if (sponsor != null && sponsor.sponsorName.equals("BICFP")) {
                        baseDialog.addView().addAdView("ca-mb-app-pub-0000000000000000/AD_UNIT_ID");
                    }
                    baseDialog.show();
                    break;
                // Confirming shows a non-cancelable progress dialog and sends ownerId and id to
                // deleteWorkSheet. A ResponseData reply returns result code 1 and closes the
                // screen; anything else shows the server error and leaves the screen open.
                case R.id.delete_rb:
                    new BaseDialog(CurriculumActivity.this)
                            .setTitle(CurriculumActivity.this.getString(R.string.delete))
                            .addView()
                            .addView()
                            .addContentText(CurriculumActivity.this.getString(R.string.delete_curriculum) + "\n" + editData.scheduleDate)
                            .addView()
                            .addView()
                            .setButton(CurriculumActivity.this.getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog baseDialog) {
                                    baseDialog.dismiss();
                                    final ProgressDialog progressDialog = new ProgressDialog(CurriculumActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage(CurriculumActivity.this.getString(R.string.delete) + "...");
                                    progressDialog.show();
                                    SendDataObject sendDataObject = new SendDataObject();
                                    sendDataObject.ownerId = editData.ownerId;
                                    sendDataObject.workSheetId = editData.id;
                                    DownloadTask.getInstance().deleteWorkSheet(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object object) {
                                            progressDialog.dismiss();
                                            if (object instanceof ResponseData) {
                                                setResult(1);
                                                finish();
                                            } else {
                                                Helper.showServerError(getApplicationContext());
                                            }
                                        }
                                    });
                                }
                            })
                            .addButton2(CurriculumActivity.this.getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog baseDialog) {
                                    baseDialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case R.id.memo_et:
                    // The soft keyboard is forced open only while the memo field is editable.
                    if (memo_et.isEnabled()) {
                        InputMethodManager imm = (InputMethodManager) CurriculumActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 for request 9998 replaces curriculumData and editData with the returned
        // copy and updates the date; data must be non-null here. checkStirng keeps its earlier
        // value, so the next save compares the returned sheet against that hash.
        if (requestCode == 9998 && resultCode == 1) {
            curriculumData = (CurriculumData) data.getSerializableExtra("CURRICULUM_DATA");
            editData = curriculumData.workSheet;
            date_tv.setText(curriculumData.date);
        }
    }

    private void setActionBarColor(int color) {
        // The action bar and the title field are painted the same color.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        title_et.setBackgroundColor(color);
    }

    private void renderUI() {
        // set CoachData to RecyclerView
        if (editData.coachData != null && editData.coachData.size() > 0) {
            ShowTrainerListAdapter showTrainerListAdapter = new ShowTrainerListAdapter(this, editData.coachData);
            trainer_image_rv.setAdapter(showTrainerListAdapter);
            showTrainerListAdapter.setOnClickLitener(new ShowTrainerListAdapter.OnClickLitener() {
                @Override
                public void onClick(View view) {
                    // An avatar tap acts as a tap on trainer_ll, and only while that row is
                    // enabled, so read-only roles cannot open the trainer list this way.
                    if (trainer_ll.isEnabled())
                        trainer_ll.performClick();
                }
            });
        }
    }

    private void restoreObject() {
    }

    private void saveData() {
    }

    private void releaseObject() {
    }

}
