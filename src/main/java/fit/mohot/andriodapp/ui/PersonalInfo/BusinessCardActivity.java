/*
 * Shows a user's profile card, which can be another user's or the viewer's own. It shows a level
 * and experience bar, the avatar, the title and counts, and a set of buttons whose visibility
 * depends on how the viewer relates to the card owner. On every resume, renderUI fetches stats for
 * the id in the BUSINESS_CARD_ID extra. On success it stores the ResponseData in the data field
 * and calls showUI, which fills the views and turns the relation list into userType through
 * checkRelation. Clicks go through onClick, which does nothing until data has loaded. It builds
 * intents or dialogs from data.userData, and its favourite and buddy requests run through
 * DownloadTask callbacks that update the views in place.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.LevelData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.ui.Curriculum.OtherCurriculumMainActivity;
import fit.mohot.andriodapp.ui.MyData.FinishHistoryActivity;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.GuestBook.GuestBookActivity;
import fit.mohot.andriodapp.ui.Report.ReportMainActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;
import fit.mohot.andriodapp.util.MyMath;

import fj.edittextcount.lib.FJEditTextCount;

import java.util.List;

/**
 * One listener serves every clickable view on the card, and onClick dispatches on the view id, so
 * any view registered in setLinstener needs a matching case there or its taps fall through with no
 * intent.
 */
public class BusinessCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null until the first successful getUserStat response arrives. It is replaced on every later
     * successful fetch, so onClick and showUI always read the most recent server copy.
     */
    private ResponseData data;
    private NumberProgressBar number_progress_bar;
    private TextView lv_tv;
    private SimpleDraweeView header, user_icon;
    private TextView goto_finish_bt,goto_body_condition_bt,goto_body_weight_bt,student_and_curriculum_number_tv;
    private TextView  goto_report_bt, goto_guest_book_bt, goto_curriculum_bt, add_buddy_bt,my_curriculum_number_tv;
    private View trainer_tv, buddy_tv, intro_tv;
    private LinearLayout my_curriculum_number_ll, student_and_curriculum_number_ll;
    /**
     * Relation code chosen by showUI, either the checkRelation result or 99 in god mode. It stays
     * 0 until the first response, and onClick reads it to decide the IS_COACH extra.
     */
    private int userType = 0;
    private TextView user_name_tv, user_title, user_type_tv;
    private ImageView fav_iv;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read once from the launching intent in onCreate and only forwarded to
     * PersonalInfoMainActivity when the avatar or body-condition button is tapped.
     */
    private boolean isVS = false;

    /**
     * Maps each relation string from the server to a rank. checkRelation keeps the highest rank,
     * which means every waiting or pending state except buddyRequest counts as 0, the same as a
     * stranger. Constant names must match the server strings exactly because they are looked up
     * with valueOf.
     */
    public enum Relation {
        buddy(2),
        buddyWait(0),
        buddyRequest(1),
        vstudent(7),
        coach(4),
        coachWait(0),
        coachRequest(0),
        student(5),
        studentWait(0),
        studentRequest(0),
        ;

        private int value;

        Relation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        // setStatusBarColor exists from API 21. Clearing the translucent flag and adding the
        // draws-system-bar-backgrounds flag is required for the black colour to actually be
        // painted behind the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        // The toolbar supplies the up arrow handled in onOptionsItemSelected, and its title is
        // blanked so only the card's own views show the name.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Defaults to false when the caller did not pass the extra.
        isVS=this.getIntent().getBooleanExtra("IS_VS",false);
        findViews();
        setLinstener();
    }

    @Override
    protected void onStart() {
        setAdapter();
        super.onStart();
    }


    @Override
    protected void onResume() {
        // Fetching on every resume rather than once in onCreate refreshes the card after returning
        // from screens that may change favourites, buddies or profile data.
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        releaseObject();
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through MyContextWrapper.wrap before it is attached, so
        // resource lookups in this activity use whatever context that call returns.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button instead of navigating to
            // a parent activity.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        header = (SimpleDraweeView) findViewById(R.id.header);
        user_icon = (SimpleDraweeView) findViewById(R.id.user_icon);
        fav_iv = (ImageView) findViewById(R.id.fav_iv);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        user_type_tv = (TextView) findViewById(R.id.user_type_tv);
        user_title = (TextView) findViewById(R.id.user_title);
        goto_finish_bt = (TextView) findViewById(R.id.goto_finish_bt);
        goto_body_condition_bt = (TextView) findViewById(R.id.goto_body_condition_bt);
        goto_body_weight_bt = (TextView) findViewById(R.id.goto_body_weight_bt);
        student_and_curriculum_number_tv = (TextView) findViewById(R.id.student_and_curriculum_number_tv);
        student_and_curriculum_number_ll = (LinearLayout) findViewById(R.id.student_and_curriculum_number_ll);

        my_curriculum_number_tv = (TextView) findViewById(R.id.my_curriculum_number_tv);
        my_curriculum_number_ll = (LinearLayout) findViewById(R.id.my_curriculum_number_ll);

        trainer_tv = findViewById(R.id.trainer_tv);
        buddy_tv = findViewById(R.id.buddy_tv);
        intro_tv = findViewById(R.id.intro_tv);
        goto_curriculum_bt = (TextView) findViewById(R.id.goto_curriculum_bt);
        goto_report_bt = (TextView) findViewById(R.id.goto_report_bt);
        goto_guest_book_bt = (TextView) findViewById(R.id.goto_guest_book_bt);
        add_buddy_bt = (TextView) findViewById(R.id.add_buddy_bt);
        // These three views start hidden so nothing flashes before the first response; showUI
        // decides their final visibility once data is set.
        my_curriculum_number_ll.setVisibility(View.GONE);
        student_and_curriculum_number_ll.setVisibility(View.GONE);
        add_buddy_bt.setVisibility(View.GONE);

        lv_tv = (TextView) findViewById(R.id.lv_tv);
        number_progress_bar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
    }

    private void setLinstener() {
        goto_curriculum_bt.setOnClickListener(this);
        goto_report_bt.setOnClickListener(this);
        goto_body_weight_bt.setOnClickListener(this);
        add_buddy_bt.setOnClickListener(this);
        fav_iv.setOnClickListener(this);
        user_icon.setOnClickListener(this);
        trainer_tv.setOnClickListener(this);
        buddy_tv.setOnClickListener(this);
        intro_tv.setOnClickListener(this);
        goto_finish_bt.setOnClickListener(this);
        goto_body_condition_bt.setOnClickListener(this);
        goto_guest_book_bt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        Intent intent = null;
        // Final because the buddy-request and favourite callbacks capture it. myOwnerId is the
        // logged-in user and buddyOwnerId the card owner, which the server calls use to identify
        // both sides.
        final SendDataObject so = new SendDataObject();
        so.myOwnerId = NorneTroApplication.getUserData().userId;
        // Taps before data arrives, or on a card whose owner id is empty, are ignored entirely,
        // since every branch below dereferences data.userData.
        if (data != null && data.userData != null) {
            if (TextUtils.isEmpty(data.userData.id))
                return;
            so.buddyOwnerId = data.userData.id;
            switch (v.getId()) {
                case R.id.goto_finish_bt:
                    intent = new Intent(getApplicationContext(), FinishHistoryActivity.class);
                    intent.putExtra("OWNER_ID", data.userData.id);
                    intent.putExtra("OWNER_DATA", data.userData);
                    break;
                case R.id.goto_curriculum_bt:
                    intent = new Intent(getApplicationContext(), OtherCurriculumMainActivity.class);
                    intent.putExtra("OWNER_DATA", data.userData);
                    break;
                case R.id.goto_body_weight_bt:
                    intent = new Intent(getApplicationContext(), PersonalInfoMainActivity.class);
                    intent.putExtra("OWNER_ID", data.userData.id);
                    // True only when the relation resolved to 5 (student). A god-mode value of 99
                    // therefore sends false.
                    intent.putExtra("IS_COACH", (userType == 5));
                    intent.putExtra("GO_TO_WEIGHT", true);
                    break;
                case R.id.goto_body_condition_bt:
                case R.id.user_icon:
                    intent = new Intent(getApplicationContext(), PersonalInfoMainActivity.class);
                    intent.putExtra("OWNER_ID", data.userData.id);
                    intent.putExtra("IS_COACH",  (userType == 5));
                    intent.putExtra("IS_VS",  (isVS));
                    // The avatar and the body-condition button open the same screen, and the flag
                    // tells it to jump to the condition section only when the button, not the
                    // avatar, was tapped.
                    intent.putExtra("GO_TO_CONDITION", (v.getId() == R.id.goto_body_condition_bt));
                    break;
                case R.id.goto_report_bt:

                    // First gate: a viewer whose subscription type ranks 0 cannot open another
                    // user's report at all. They get an upgrade dialog instead, and the method
                    // returns before any intent is built.
                    if(NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()==0&&
                            !NorneTroApplication.getUserData().userId.equals(data.userData.id)){
                        new BaseDialog(this).setTitle(getString(R.string.upgrade_dialog_title))
                                .addContentText(
                                        getString(R.string.up_text_by_other_report)+"\n\n"+
                                                getString(R.string.upgrade_dialog_report)
                                ).addView().setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View v, BaseDialog dialog) {
                                Intent intent = new Intent(getApplicationContext(), UpGradeActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View v, BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    }

                    // Second gate, reached by a rank-0 viewer only on their own card. They are
                    // still blocked if they own fewer than 8 curricula and have no purchase
                    // containing "Report". The last condition compares the userData id field
                    // rather than userId, so the outcome depends on both ids matching the card
                    // owner.
                    if(NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()==0&&
                            NorneTroApplication.getUserData().wsOwn<8 &&
                            (NorneTroApplication.getUserData().userPurchase==null ||
                                    !NorneTroApplication.getUserData().userPurchase.contains("Report")||
                                    !NorneTroApplication.getUserData().id.equals(data.userData.id)
                            )
                    ){
                        // The message tells how many more curricula are needed: with wsOwn at 3 it
                        // shows 8 - 3 = 5. The dialog is kept in BD so an ad row can be appended
                        // before show.
                        BaseDialog BD=new BaseDialog(this).setTitle(getString(R.string.upgrade_dialog_title))
                                .addContentText(
                                        getString(R.string.up_text_by_my_report,Integer.toString(8-NorneTroApplication.getUserData().wsOwn))+"\n\n"+
                                                getString(R.string.upgrade_dialog_report)
                                ).addView().setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog dialog) {
                                        Intent intent = new Intent(BusinessCardActivity.this, UpGradeActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                        // An ad row is added only when sponsor data exists for the report slot and
                        // its sponsor name differs from the one literal checked here. Otherwise
                        // the dialog shows without it.
                        Sponsor SPS=Helper.getADData(this, "report");
                        if (SPS != null)
                            if (!SPS.sponsorName.equals("BICFP")) {
                                BD.addView().addNorneTroAdView(SPS.status,SPS.sponsorImgUrl,SPS.sponsorUrl);
                            }
                        BD.show();

                        return;
                    }

                    intent = new Intent(getApplicationContext(), ReportMainActivity.class);
                    intent.putExtra("OWNER_ID", data.userData.id);
                    break;
                case R.id.goto_guest_book_bt:
                    intent = new Intent(getApplicationContext(), GuestBookActivity.class);
                    intent.putExtra("OWNER_DATA", data.userData);
                    break;

                case R.id.add_buddy_bt:
                    new FJEditTextCount(this);
                    // Inflated with no parent because BaseDialog.addContentView attaches it later.
                    // The FJEditTextCount field inside supplies the greeting text.
                    View view = LayoutInflater.from(this).inflate(R.layout.input_ui_layout, null, false);
                    final FJEditTextCount inputEdit = (FJEditTextCount) view.findViewById(R.id.fjEdit);

                    // Prefills the greeting the user last sent, if one was saved.
                    if (Helper.getSayHiString() != null)
                        inputEdit.setText(Helper.getSayHiString());
                    new BaseDialog(this)
                            .setTitle(getString(R.string.add_new_friend))
                            .addContentView(view)
                            .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    dialog.dismiss();
                                    // Disabling the button before the request starts blocks a
                                    // second request while this one is in flight. The callback
                                    // either hides the button or enables it again.
                                    add_buddy_bt.setEnabled(false);
                                    // An empty input leaves userMessage unset and keeps the
                                    // previous saved greeting. The message is sent untrimmed, but
                                    // the saved copy is trimmed.
                                    if (!TextUtils.isEmpty(inputEdit.getText())) {
                                        so.userMessage = inputEdit.getText();
                                        Helper.saveSayHiString(inputEdit.getText().trim());
                                    }

                                    DownloadTask.getInstance().requestAsBuddy(getApplicationContext(), so, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object responseData) {
                                            // Only a ResponseData counts as success. Anything
                                            // else, including an error object, is treated as a
                                            // failure, so the user can retry.
                                            if (responseData instanceof ResponseData) {
                                                add_buddy_bt.setVisibility(View.GONE);
                                            } else {
                                                add_buddy_bt.setEnabled(true);
                                                Helper.showServerError(getApplication());
                                            }
                                        }
                                    });

                                }
                            })
                            .show();

                    break;
                case R.id.fav_iv:
                    // The star stays disabled until the callback runs, so rapid taps cannot send
                    // add and remove requests that race each other.
                    fav_iv.setEnabled(false);
                    // The current fav value picks the call, where 1 means currently a favourite,
                    // so a tap always toggles state.
                    if (data.userData.fav == 1) {
                        DownloadTask.getInstance().removeBuddyFromFavorite(getApplicationContext(), so, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object responseData) {
                                fav_iv.setEnabled(true);
                                if (responseData instanceof ResponseData) {
                                    // Updating the local copy keeps the next tap toggling in the
                                    // right direction without refetching. If the request fails,
                                    // fav and the icon stay as they were.
                                    data.userData.fav = 0;
                                    fav_iv.setImageResource(R.drawable.ic_star_off_18dp);
                                } else {
                                    Helper.showServerError(getApplication());
                                }
                            }
                        });
                    } else {
                        DownloadTask.getInstance().addBuddyToFavorite(getApplicationContext(), so, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object responseData) {
                                fav_iv.setEnabled(true);
                                if (responseData instanceof ResponseData) {
                                    data.userData.fav = 1;
                                    fav_iv.setImageResource(R.drawable.ic_star_on_18dp);
                                } else {
                                    Helper.showServerError(getApplication());
                                }
                            }
                        });
                    }
                    break;
                case R.id.intro_tv:
                    new BaseDialog(this)
                            .setTitle(data.userData.userName + getString(R.string.intro_show))
                            .addContentTextCanShowHtml(data.userData.intro)
                            .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                case R.id.buddy_tv:
                    intent = new Intent(getApplicationContext(), UserBuddyListActivity.class);
                    // The lists are passed as JSON strings, so the receiving activity must parse
                    // the same element type. A null list serialises to the JSON literal null,
                    // though showUI hides this view when the list is null or empty.
                    intent.putExtra("USER_BUDDY_LIST_DATA", new Gson().toJson(data.allMyBuddy));
                    intent.putExtra("USERNAME", data.userData.userName);
                    break;
                case R.id.trainer_tv:
                    intent = new Intent(getApplicationContext(), UserTrainerListActivity.class);
                    intent.putExtra("USER_TRAINER_LIST_DATA", new Gson().toJson(data.allMyCoach));
                    intent.putExtra("USERNAME", data.userData.userName);
                    break;

            }

            // Branches that show a dialog or send a request leave intent null, so only the
            // navigation cases start an activity here.
            if (intent != null)
                startActivity(intent);
        }
    }


    private void setAdapter() {
    }

    private void releaseObject() {
    }

    private void renderUI() {
        // Asks for the card owner's stats on behalf of the logged-in user. The owner id comes from
        // the launching intent, and the callback runs later, possibly after the activity has gone.
        DownloadTask.getInstance().getUserStat(getApplicationContext(), NorneTroApplication.getUserData().userId, getIntent().getStringExtra("BUSINESS_CARD_ID"), new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object responseData) {
                // Skipping the update once the activity is destroyed avoids touching views and
                // dialogs that no longer exist.
                if (isDestroyed())
                    return;
                if (responseData instanceof ResponseData) {
                    data = (ResponseData) responseData;
                    showUI();
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    private void showUI() {
        // The level and progress are derived from the owned and coached curriculum counts. The
        // bar's max is set before progress so the progress is measured against the new max.
        LevelData levelData = MyMath.getInstance().getLevelData(data.wsOwn, data.wsCoach);
        lv_tv.setText("LV." + levelData.lv);
        number_progress_bar.setMax(levelData.maxEx);
        number_progress_bar.setProgress(levelData.ex);

        // The row hides only when both the coached curriculum and student counts are zero or less.
        // For example, 3 students and 12 coached curricula show "3/12".
        if(data.wsCoach <= 0 && data.stCount <= 0){
            student_and_curriculum_number_ll.setVisibility(View.GONE);
        }else{
            student_and_curriculum_number_ll.setVisibility(View.VISIBLE);
            student_and_curriculum_number_tv.setText(data.stCount+"/"+data.wsCoach);
        }

        // The own-curriculum row shows only for a positive count, and its visibility is set in
        // both branches because showUI runs again on every resume.
        if(data.wsOwn > 0){
            my_curriculum_number_ll.setVisibility(View.VISIBLE);
            my_curriculum_number_tv.setText(Integer.toString(data.wsOwn));
        }else{
            my_curriculum_number_ll.setVisibility(View.GONE);
        }

        // Setting an image URI on these Fresco views starts loading the background and avatar
        // images.
        header.setImageURI(data.userData.backgroundUrl);

        user_icon.setImageURI(data.userData.imageUrl);
        user_name_tv.setText(data.userData.userName);

        if (data.userData.fav == 1) {
            fav_iv.setImageResource(R.drawable.ic_star_on_18dp);
        } else {
            fav_iv.setImageResource(R.drawable.ic_star_off_18dp);
        }

        // An empty title hides the view. A non-empty title shows it again.
        if (!TextUtils.isEmpty(data.userData.userTitle)) {
            user_title.setText(data.userData.userTitle);
            user_title.setVisibility(View.VISIBLE);
        } else {
            user_title.setVisibility(View.GONE);
        }

        // The trainer and buddy links appear only for a non-empty list, matching the JSON that
        // onClick passes to the list screens. The relation switch below may hide them again.
        if (data.allMyCoach != null && data.allMyCoach.size() > 0) {
            trainer_tv.setVisibility(View.VISIBLE);
        } else {
            trainer_tv.setVisibility(View.GONE);
        }

        if (data.allMyBuddy != null && data.allMyBuddy.size() > 0) {
            buddy_tv.setVisibility(View.VISIBLE);
        } else {
            buddy_tv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.userData.intro)) {
            intro_tv.setVisibility(View.VISIBLE);
        } else {
            intro_tv.setVisibility(View.GONE);
        }

        // Must run after data is assigned, because checkRelation compares the logged-in id with
        // data.userData.id.
        userType = checkRelation(data.relation);

        // God mode overrides every relation with 99, which shows all controls.
        if (Helper.GodMode())
            userType = 99;

        // Case 0 has no break and falls into case 1 on purpose. A stranger gets the add-buddy
        // button plus all of the buddy-request hiding, while a pending buddy request hides
        // everything without offering the button again.
        switch (userType) {
            case 0: // 陌生人
                add_buddy_bt.setVisibility(View.VISIBLE);
            case 1: // buddy Request
                user_icon.setEnabled(false);

                fav_iv.setVisibility(View.GONE);
                trainer_tv.setVisibility(View.GONE);
                buddy_tv.setVisibility(View.GONE);
                goto_finish_bt.setVisibility(View.GONE);
                findViewById(R.id.bt_layout1).setVisibility(View.GONE);
                findViewById(R.id.bt_layout2).setVisibility(View.GONE);
                break;
            // Buddies and coaches share one layout: the favourite star and the first button row
            // show, and the second row stays hidden.
            case 2: // buddy
            case 4: // coach
                user_icon.setEnabled(false);
                goto_finish_bt.setVisibility(View.VISIBLE);
                fav_iv.setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout1).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout2).setVisibility(View.GONE);
                break;
            // Only students, the user's own card, virtual students and god mode enable the avatar,
            // which opens PersonalInfoMainActivity through onClick.
            case 5: // student
                user_icon.setEnabled(true);
                goto_finish_bt.setVisibility(View.VISIBLE);
                fav_iv.setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout1).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout2).setVisibility(View.VISIBLE);
                break;
            // On the user's own card the favourite star is hidden, since the user cannot favourite
            // themselves.
            case 6: // self data
                user_icon.setEnabled(true);
                fav_iv.setVisibility(View.GONE);
                goto_finish_bt.setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout1).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout2).setVisibility(View.VISIBLE);
                break;
            // Same layout as a student, plus a label text set from the vs string resource.
            case 7: // Vstudent data
                user_icon.setEnabled(true);
                fav_iv.setVisibility(View.VISIBLE);
                user_type_tv.setText(getString(R.string.vs));
                goto_finish_bt.setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout1).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout2).setVisibility(View.VISIBLE);
                break;
            // The only case that sets the guest book button visible explicitly. Other cases leave
            // it as the layout defines it.
            case 99: // GOD MODE
                user_icon.setEnabled(true);
                goto_finish_bt.setVisibility(View.VISIBLE);
                goto_guest_book_bt.setVisibility(View.VISIBLE);
                fav_iv.setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout1).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_layout2).setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Returns 6 when the card belongs to the logged-in user, whatever the list holds. It returns 0
     * for a null or empty list, and otherwise returns the highest Relation rank among the strings.
     */
    private int checkRelation(List<String> relation) {
        if (NorneTroApplication.getUserData().userId.equals(data.userData.id)) {
            return 6;
        } else
        if (relation == null || relation.size() == 0)
            return 0;
        else {
            int maxValue = 0;
            for (String s : relation) {
                // Relation.valueOf throws IllegalArgumentException for any string that is not
                // exactly a constant name. Waiting states rank 0 and never raise maxValue above
                // its starting 0.
                if (maxValue < Relation.valueOf(s).getValue())
                    maxValue = Relation.valueOf(s).getValue();
            }
            // Example: ["buddyWait", "coach", "buddy"] gives ranks 0, 4 and 2, so the result is 4
            // and showUI uses the buddy/coach layout.
            return maxValue;
        }
    }
}
