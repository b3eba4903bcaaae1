/*
 * Hosts a report screen where three radio buttons swap the fragment in report_frame. Week and
 * month load a ReportMainFragment with a row limit taken from integer resources. The custom button
 * collects a start date and an end date through two chained dialogs, then loads a
 * ReportUserDefineFragment. Month and custom first check the signed-in user's subscription type
 * and purchases. If that check fails, an upgrade dialog appears and the selection moves back to
 * week. Each load through initData also logs a screen view named by whether the owner is the
 * current user, and a static worksheet map reached through synchronized methods is emptied on
 * destroy.
 */
package fit.mohot.andriodapp.ui.Report;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.BirthDayDialog;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportMainActivity extends AppCompatActivity  implements CompoundButton.OnCheckedChangeListener {

    /**
     * Owner of the report. It is read from the OWNER_ID extra once, then reused by every reload
     * and access check.
     */
    private String ownerId ;
    /**
     * Shared by all instances because it is static, and created lazily by the accessors below.
     */
    private static Map<String, List<Map.Entry<String, List<WorkSheet>>>> mDataMap;
    /**
     * Row limit of the ReportMainFragment last loaded by a tab click, used to skip reloading the
     * same range. onCreate loads the week limit without setting this field, so it holds 520 until
     * a tab changes it. setEndTime sets it to 0.
     */
    private int maxSize = 520;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;

    private RadioButton week_bt,month_bt,uDef_bt;
    private Date startDate,endDate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.report));

        // Both analytics objects must exist before initData runs, since every call to it logs a
        // screen view.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();

        findViews();
        // The screen opens on the weekly report.
        initData(getResources().getInteger(R.integer.report_week_max));
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    private void findViews(){
        week_bt = (RadioButton)findViewById(R.id.week_bt);
        month_bt = (RadioButton)findViewById(R.id.month_bt);
        uDef_bt = (RadioButton)findViewById(R.id.uDef_bt);
    }

    private void queryDataBase() {}

    private void setAdapter() {}

    private void setSystemServices() {}

    private void initData(int max) {
        // Only the first call reads the extra; later reloads keep the stored ownerId.
        if (TextUtils.isEmpty(ownerId))
            this.ownerId = getIntent().getStringExtra("OWNER_ID");
        // This compares against the user's id field, while the month and custom access checks
        // compare against userId.
        if(ownerId.equals(NorneTroApplication.getUserData().id)){
            mFirebaseAnalytics.setCurrentScreen(this, "報表_我", null /* class override */);
            mTracker.setScreenName("報表_我");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }else{
            mFirebaseAnalytics.setCurrentScreen(this, "報表_別人", null /* class override */);
            mTracker.setScreenName("報表_別人");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // replace discards whatever fragment report_frame held, including a custom range one.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.report_frame,ReportMainFragment.newInstance(max,ownerId)).commit();
    }

    private void setLinstener(){
        week_bt.setOnCheckedChangeListener(this);
        month_bt.setOnCheckedChangeListener(this);
        uDef_bt.setOnCheckedChangeListener(this);
    }

    private final Runnable checkWeek = new Runnable() {
        @Override
        public void run() {
            week_bt.setChecked(true);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A radio group change also fires this for the button being unchecked. Only the newly
        // checked button acts.
        if(!isChecked) return;
        switch (buttonView.getId()){
            case R.id.week_bt:{
                // Reloads only when the last loaded range was not already the weekly one.
                if (maxSize != getResources().getInteger(R.integer.report_week_max)){
                    this.maxSize = getResources().getInteger(R.integer.report_week_max);
                    this.initData(maxSize);
                }
                break;
            }
            case R.id.month_bt:{
                // Access is refused unless the subscription value is 2, or the purchase list
                // contains Report and ownerId equals the user's userId. For example, a user with
                // subscription value 1 who bought Report but is viewing another owner's report
                // gets the upgrade dialog.
                if(NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()  != 2 && (NorneTroApplication.getUserData().userPurchase == null || !NorneTroApplication.getUserData().userPurchase.contains("Report") || !this.ownerId.equals(NorneTroApplication.getUserData().userId))){
                    // Week is checked once this listener has returned (the group unchecks week only
                    // then); that re-enters onCheckedChanged for week_bt, which reloads only if
                    // maxSize differs from the week max.
                    this.week_bt.post(checkWeek);
                    BaseDialog mDialog = new BaseDialog(this);
                    mDialog.setTitle(getString(R.string.upgrade_dialog_title))
                            .addContentText(getString(R.string.up_text_by_my_report2))
                            .addView()
                            .setButton(getString(R.string.go_to_upgrade_activity),new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    Intent intent = new Intent(ReportMainActivity.this,UpGradeActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }else if (maxSize != getResources().getInteger(R.integer.report_month_max)){
                    this.maxSize = getResources().getInteger(R.integer.report_month_max);
                    this.initData(maxSize);
                }
                break;
            }
            case R.id.uDef_bt:{
                // Uses the same access rule and upgrade dialog as the month button.
                if(NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()  != 2 && (NorneTroApplication.getUserData().userPurchase == null || !NorneTroApplication.getUserData().userPurchase.contains("Report") || !this.ownerId.equals(NorneTroApplication.getUserData().userId))){
                    this.week_bt.post(checkWeek);
                    BaseDialog mDialog = new BaseDialog(this);
                    mDialog.setTitle(getString(R.string.upgrade_dialog_title))
                            .addContentText(getString(R.string.up_text_by_my_report2))
                            .addView()
                            .setButton(getString(R.string.go_to_upgrade_activity),new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    Intent intent = new Intent(ReportMainActivity.this,UpGradeActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }else{
                    // First of two dialogs: this one picks the start date, then setEndTime asks
                    // for the end date.
                    BirthDayDialog mDialog = new BirthDayDialog(this);
                    Calendar ca = Calendar.getInstance();
                    mDialog.setTitle(getString(R.string.report_start))
                            .setMinDate(ca.getTimeInMillis()-180L*24L*60L*60L*1000L)
                            .setMaxDate(ca.getTimeInMillis())
                            .setDate(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH))
                            .setButtonText(getString(android.R.string.ok))
                            .setOnCancelListener(new BirthDayDialog.OnCancelListener() {
                                @Override
                                public void onCancelClick() {
                                    // Cancelling moves the selection to week. That reloads the
                                    // weekly report only when maxSize is not the week limit.
                                    week_bt.setChecked(true);
                                }
                            })
                            .setOnButtonClickListener(new BirthDayDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(int year, int month, int dayOfMonth) {
                                    // ca still holds the current time, so only year, month and day
                                    // change and startDate keeps today's time of day.
                                    ca.set(year, month, dayOfMonth);
                                    startDate = ca.getTime();
                                    setEndTime();
                                }
                            })
                            .show();
                }

                break;
            }
        }

    }

    /**
     * Second step of the custom range. It needs startDate from the first dialog and opens on that
     * date.
     */
    private void setEndTime(){
        BirthDayDialog mDialog = new BirthDayDialog(this);
        Calendar ca = Calendar.getInstance();
        ca.setTime(startDate);
        mDialog.setTitle(getString(R.string.report_end))
                .setDrawingCacheBackgroundColor(R.color.next_done_icon_color)
                .setMinDate(Calendar.getInstance().getTimeInMillis()-180L*24L*60L*60L*1000L)
                .setMaxDate(Calendar.getInstance().getTimeInMillis())
                .setDate(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH))
                .setButtonText(getString(R.string.complete))
                .setOnCancelListener(new BirthDayDialog.OnCancelListener() {
                    @Override
                    public void onCancelClick() {
                        week_bt.setChecked(true);
                    }
                })
                .setOnButtonClickListener(new BirthDayDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(int year, int month, int dayOfMonth) {
                        ca.set(year, month, dayOfMonth);
                        endDate = ca.getTime();
                        // Dates picked in reverse are swapped. Choosing the 10th and then the 3rd
                        // gives a range from the 3rd to the 10th.
                        if(endDate.getTime() < startDate.getTime()){
                            Date temp = startDate;
                            startDate = endDate;
                            endDate = temp;
                        }
                        // The fragment receives the end instant and the result of Helper.date on
                        // both dates. This load skips initData, so no screen view is logged.
                        getSupportFragmentManager().beginTransaction().replace(R.id.report_frame,ReportUserDefineFragment.
                                newInstance(ownerId,endDate.getTime(), Helper.date(startDate,endDate)))
                                .commit();
                        // A value of 0 differs from the week and month limits unless one of those
                        // resources is 0. The next week or month click therefore reloads.
                        maxSize = 0;
                    }
                }).show();
    }
    private void restoreObject() {}

    private void saveData() {}

    private void releaseObject() {}


    /**
     * A static synchronized method locks ReportMainActivity.class, the same monitor onDestroy
     * takes explicitly.
     */
    public synchronized static Map<String, List<Map.Entry<String, List<WorkSheet>>>> getDataMap(){
        if(mDataMap == null)
            mDataMap = new HashMap<>();
         return mDataMap;
    }

    /**
     * Creates the map lazily like getDataMap. A repeated key replaces the earlier list.
     */
    public synchronized static void setDataMap(String key,List<Map.Entry<String, List<WorkSheet>>> value) {
        if(mDataMap == null)
            mDataMap = new HashMap<>();
        mDataMap.put(key,value);
    }

    @Override
    protected void onDestroy() {
        // This empties the map shared by every instance and by any caller still holding the
        // reference returned from getDataMap.
        synchronized (ReportMainActivity.class) { getDataMap().clear(); }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts as back.
            case android.R.id.home:{
                super.onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
