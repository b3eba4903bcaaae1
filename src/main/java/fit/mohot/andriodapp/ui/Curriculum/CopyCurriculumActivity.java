/*
 * Shows a month calendar for one worksheet handed in by intent and lets the user copy it, or in
 * some cases move it, to a tapped day. initData reads the intent and draws the first month. The
 * previous and next labels shift the shared cal by one month and redraw, and a day tap opens
 * copyOrMoveDialog. Copy and move each send a SendDataObject through DownloadTask. After a copy
 * the month reloads; after a move the updated CurriculumData goes back with result code 1 and the
 * screen finishes. initCalendar sizes the view to the month's week rows and calls
 * getMonthWorkSheet, which groups the opened user's worksheets by day for the calendar.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.MoveDayEvent;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.CalendarView.MyCalendarView;
import fit.mohot.andriodapp.model.CurriculumDataByDay;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CopyCurriculumActivity extends BaseCurriculumAppCompatActivity {

    /**整個Curriculum的資料物件*/
    private CurriculumData curriculumData;

    private MyCalendarView calendarView;

    private TextView tv_pre,tv_next,tv_month;

    /**
     * Same object as curriculumData.calendar; month navigation and a successful move change it in
     * place, and each month request reads its month and year from it.
     */
    private Calendar cal;

    private SimpleDateFormat formatter;

    private SimpleDateFormat formatterDay;

    /**
     * Maps a day-of-month key, cut from scheduleDate, to a map of worksheet id to its display
     * data; a fresh map is assigned at the start of each month request so late replies can be told
     * apart.
     */
    private Map<String,Map<String,CurriculumDataByDay>> curriculumDatas;

    private List<WorkSheet> workSheetList;

    /**
     * User whose calendar is shown: the target owner for copies and the user whose month is
     * fetched.
     */
    private String openUserID;

    private FirebaseAnalytics mFirebaseAnalytics;

    private UserData ownerData;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_curriculum);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.copy_to_date_tv));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // findViews must run before initData, which hands cal to calendarView and resizes it.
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
        calendarView.removeCopyRes();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow acts like back, so this path calls no setResult.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void restoreObject() {

    }

    private void releaseObject() {

    }

    private void setAdapter() {

    }

    private void setSystemServices() {

    }

    private void saveData() {

    }

    private void queryDataBase() {

    }

    private void findViews() {
        calendarView = findViewById(R.id.calendar_view);
        tv_pre = findViewById(R.id.tv_pre);
        tv_month = findViewById(R.id.tv_month);
        tv_next = findViewById(R.id.tv_next);
    }

    private void initData(){
        // Both extras are required here: curriculumData is dereferenced at once and its calendar
        // becomes cal.
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        ownerData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");
        setTitleShow(true,findViewById(R.id.trainee_ll),ownerData);
        cal = curriculumData.calendar;
        openUserID = curriculumData.openUserID;
        calendarView.setCalendar(cal);
        getSupportActionBar().setTitle(getString(R.string.copy_data_from_date,curriculumData.date));
        // The formatters must exist before initCalendar, which formats the month label with
        // formatter.
        formatter = new SimpleDateFormat(getString(R.string.format_yyyy_mm));
        formatterDay = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));
        initCalendar();
    }

    private void setLinstener() {
        tv_pre.setOnClickListener(clickListener);
        tv_next.setOnClickListener(clickListener);
        calendarView.setOnSelectChangeListener(new MyCalendarView.OnSelectChangeListener() {
            @Override
            public void selectChange(MyCalendarView view, final Date date) {
                copyOrMoveDialog(date);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_pre:

                    // Calendar.add clamps the day, so day 31 stepped back into a 30-day month
                    // becomes day 30; initCalendar runs before setCalendar so the label and the
                    // month request already use the new month.
                    cal.add(Calendar.MONTH,-1);

                    initCalendar();

                    calendarView.setCalendar(cal);

                    break;
                case R.id.tv_next:

                    cal.add(Calendar.MONTH,1);

                    initCalendar();

                    calendarView.setCalendar(cal);

                    break;
            }
        }
    };

    private void copyOrMoveDialog(final Date date){

        // Resource-formatted text used only for the dialog title and, after a move, the toolbar
        // title; the server requests below format the date with a fixed yyyy-MM-dd pattern
        // instead.
        final String dateText = formatterDay.format(date);

        Button mButton = new Button(this);

        mButton.setText(getString(R.string.copy));

        Button moveButton = new Button(this);

        moveButton.setText(getString(R.string.move));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default pressed-elevation animation that Lollipop buttons get, so both
            // buttons sit flat inside the dialog.
            mButton.setStateListAnimator(null);

            moveButton.setStateListAnimator(null);
        }

        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.copy_data_to_date,dateText));

        dialog.removeClickButton().addView().
                addContentButton(mButton, new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {

                        // The dialog closes before the request starts, so the Toast or the error
                        // message shows over the calendar.
                        dialog.dismiss();

                        SendDataObject sendData = new SendDataObject();

                        // The source is the worksheet's own owner while toOwnerId is the opened
                        // user, so a copy can land in a schedule other than the owner's; createBy
                        // records the signed-in user.
                        sendData.ownerId = curriculumData.workSheet.ownerId;

                        sendData.workSheetId = curriculumData.workSheet.id;

                        sendData.toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

                        sendData.toOwnerId = openUserID;

                        sendData.createBy = NorneTroApplication.getUserData().userId;

                        DownloadTask.getInstance().copyWorkSheet(getApplicationContext(), sendData,new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object result) {
                                if(result instanceof ResponseData){
                                    // Reloading the shown month makes the new copy appear when the
                                    // target day falls inside it.
                                    getMonthWorkSheet();
                                    Toast.makeText(CopyCurriculumActivity.this,getString(R.string.complete),Toast.LENGTH_SHORT).show();
                                }else {
                                    Helper.showServerError(getApplicationContext());
                                }
                            }
                        });
                    }
                });

        // Move is offered only for a worksheet not marked finished (finished is not 1) whose owner
        // is the opened user, and only when the signed-in user either owns it as a Self worksheet
        // or created it; otherwise the dialog holds just the copy button.
        if (((curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)
                && "Self".equals(curriculumData.workSheet.workSheetType)
                && curriculumData.workSheet.ownerId.equals(curriculumData.openUserID))
                ||(curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)
                && curriculumData.workSheet.ownerId.equals(curriculumData.openUserID)))
                && curriculumData.workSheet.finished != 1){
            dialog.addContentButton(moveButton, new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, final BaseDialog dialog) {

                    SendDataObject sendData = new SendDataObject();

                    // Move keeps the worksheet with the opened user, who by the condition above is
                    // its owner, and changes only its date.
                    sendData.ownerId = curriculumData.openUserID;

                    sendData.workSheetId = curriculumData.workSheet.id;

                    sendData.toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

                    DownloadTask.getInstance().moveWorkSheet(getApplicationContext(), sendData, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object result) {
                            if(result instanceof ResponseData){
                                Toast.makeText(CopyCurriculumActivity.this,
                                        getString(R.string.complete), Toast.LENGTH_SHORT).show();

                                // cal jumps to the target day so the title, the marked day and the
                                // MoveDayEvent all refer to the new date; subscribers receive this
                                // same Calendar object.
                                cal.setTime(date);

                                getSupportActionBar().setTitle(getString(R.string.copy_data_from_date,dateText));

                                initCalendar();

                                calendarView.setCopyResCalendar(cal);

                                MoveDayEvent mEven = new MoveDayEvent();

                                mEven.cal = cal;

                                EventBus.getDefault().post(mEven);

                                Intent intent = new Intent();

                                // The returned date uses the resource format for display, while
                                // scheduleDate keeps yyyy-MM-dd, the form getMonthWorkSheet cuts
                                // at the last hyphen.
                                curriculumData.date =  new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd)).format(date);

                                curriculumData.workSheet.scheduleDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

                                intent.putExtra("CURRICULUM_DATA", curriculumData);

                                CopyCurriculumActivity.this.setResult(1, intent);

                                // A plain String event for EventBus subscribers, posted before
                                // this screen finishes.
                                EventBus.getDefault().post("Finish ActionGroup");

                                finish();

                            }else {
                                Helper.showServerError(getApplicationContext());
                            }
                        }
                    });

                    // Runs right after the request is queued, so the dialog closes without waiting
                    // for the reply.
                    dialog.dismiss();

                }
            });
        }

        // No ad is added when there is no sponsor data for the copy slot; one sponsor name selects
        // the ad unit view, any other name a view built from the sponsor's status, image and link.
        Sponsor data = Helper.getADData(this, "copy");

        if(data != null && !data.sponsorName.equals("BICFP")) {
            dialog.addView().addNorneTroAdView(data.status,data.sponsorImgUrl,data.sponsorUrl);
        } else if(data != null && data.sponsorName.equals("BICFP")) {
            dialog.addView().addAdView("AD_UNIT_ID_PLACEHOLDER");
        }

        dialog.show();
    }

    private void initCalendar() {
        Date date=cal.getTime();

        // The first day of the week is set before counting, since the number of WEEK_OF_MONTH rows
        // depends on it.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);

        int weekCount = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

        ViewGroup.LayoutParams params = calendarView.getLayoutParams();

        // Each week row gets 70dp: 4 weeks give 280, 6 give 420, any other count 350; when one day
        // is enough for a first week, a 31-day month starting on a Saturday spans 6 rows and gets
        // 420dp.
        switch (weekCount){
            case 4:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,280,getResources().getDisplayMetrics());
                break;
            case 5:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,350,getResources().getDisplayMetrics());
                break;
            case 6:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,420,getResources().getDisplayMetrics());
                break;
            default:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,350,getResources().getDisplayMetrics());
                break;
        }
        calendarView.setLayoutParams(params);

        String dateStr = formatter.format(date);

        tv_month.setText(dateStr);

        getMonthWorkSheet();
    }

    private void getMonthWorkSheet(){

        // Kept in a local so the callback can compare it with the field and tell whether it is
        // still the latest request.
        final Map<String,Map<String,CurriculumDataByDay>> requestDatas = new HashMap<>();
        curriculumDatas = requestDatas;

        // Calendar.MONTH counts from zero, hence the plus one.
        DownloadTask.getInstance().getMonthWorkSheet(getApplicationContext(), openUserID, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                // A newer month request has replaced this one; its reply is no longer shown.
                if(requestDatas != curriculumDatas){
                    return;
                }
                if(result instanceof ResponseData){

                    workSheetList = ((ResponseData)result).workSheets;

                    for(WorkSheet workSheet : workSheetList){
                        // The key is the text after the last hyphen, so a scheduleDate ending in
                        // -07 gives the key 07 with its leading zero kept.
                        String day = workSheet.scheduleDate.substring(workSheet.scheduleDate.lastIndexOf("-") + 1);

                        // Both branches build the same entry: the first adds it to the day's
                        // existing map, the second starts a new one. A repeated worksheet id on
                        // one day replaces the earlier entry.
                        if(curriculumDatas.containsKey(day)){
                            Map<String,CurriculumDataByDay> auxMap = curriculumDatas.get(day);

                            CurriculumDataByDay curriculumDataByDay = new CurriculumDataByDay();

                            curriculumDataByDay.title = workSheet.title;

                            curriculumDataByDay.color = Integer.valueOf(workSheet.color);

                            // True for Coach or Coached, false for any other type, including null.
                            curriculumDataByDay.workSheetType = "Coach".equals(workSheet.workSheetType)
                                    || "Coached".equals(workSheet.workSheetType);

                            curriculumDataByDay.scheduleAt = workSheet.scheduleAt;

                            auxMap.put(workSheet.id,curriculumDataByDay);

                        }else {

                            Map<String,CurriculumDataByDay> auxMap= new HashMap<>();

                            CurriculumDataByDay curriculumDataByDay = new CurriculumDataByDay();

                            curriculumDataByDay.title = workSheet.title;

                            curriculumDataByDay.color = Integer.valueOf(workSheet.color);

                            curriculumDataByDay.workSheetType = "Coach".equals(workSheet.workSheetType)
                                    || "Coached".equals(workSheet.workSheetType);

                            curriculumDataByDay.scheduleAt = workSheet.scheduleAt;

                            auxMap.put(workSheet.id,curriculumDataByDay);

                            curriculumDatas.put(day,auxMap);
                        }
                    }

                    // The whole map is handed over and the view is redrawn so the day markers show
                    // this month's reply.
                    calendarView.setCurriculumData(curriculumDatas);

                    calendarView.invalidate();
                }else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }
}
