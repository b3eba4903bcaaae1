/*
 * Shows a month calendar of another user's training worksheets, plus a horizontal list of the
 * coaches in that month, for the user passed in as OWNER_DATA. Whenever the shown month changes
 * (the arrow buttons, a CalendarDayEvent from EventBus, onCreate or onResume), initCalendar
 * resizes the calendar, clears its marks and calls getMonthWorkSheet. getMonthWorkSheet downloads
 * that month and groups the sheets by day of month into curriculumDatas, which the calendar draws.
 * Tapping coaches in the list rebuilds that map from the cached workSheetList so only sheets
 * involving checked coaches stay marked. Tapping a day opens the per-day screen for the same
 * owner.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.TrainerGalleryAdapter;
import fit.mohot.andriodapp.IntentObject.CalendarDayEvent;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CalendarView.MyCalendarView;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.Coach;
import fit.mohot.andriodapp.model.CurriculumDataByDay;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.PersonalInfo.UserTrainerListActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherCurriculumMainActivity extends AppCompatActivity {
    private MyCalendarView calendarView;
    /**
     * Month currently shown; shared by the arrow buttons, the EventBus handler and every fetch,
     * which reads its MONTH and YEAR.
     */
    private Calendar cal;
    private TextView tv_pre;
    private TextView tv_month;
    private TextView tv_next;
    private TextView trainer_list_title_text;
    private RecyclerView trainer_list_rv;
    private View more_TV;
    private TextView hours_tv;

    private UserData ownerData;
    /**
     * Maps a day-of-month string (the text after the last '-' of scheduleDate) to a map of
     * worksheet id to its display data; replaced with a new map at the start of each fetch and
     * each coach filter.
     */
    private Map<String, Map<String, CurriculumDataByDay>> curriculumDatas;
    /**
     * Last downloaded month of worksheets, kept so reSetCalendar can refilter without another
     * request.
     */
    private List<WorkSheet> workSheetList;
    /**
     * Incremented once per month request; a callback whose captured id no longer matches is
     * dropped, so only the latest month's reply is drawn.
     */
    private int monthRequestId;

    private TrainerGalleryAdapter adapter;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_curriculum_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.curriculum));

        EventBus.getDefault().register(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();
        mFirebaseAnalytics.setCurrentScreen(this, "課表月曆_別人", null);
        mTracker.setScreenName("課表月曆_別人");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Views must be found before initData, because initData fills the header views and
        // initCalendar reads calendarView's layout params.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Runs initCalendar on every resume, so the month is downloaded again after returning from
        // another screen. On first launch this follows the fetch started from onCreate, and the
        // request counter discards the earlier reply. It also re-enables the day taps that
        // selectChange turned off.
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
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the main thread because it touches views; it adopts the event's Calendar as the
     * shown month and fetches that month.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void calendarEventBus(CalendarDayEvent event) {
        cal = event.cal;
        initCalendar();
        calendarView.setCalendar(cal);
    }

    private void setSystemServices() {
    }

    private void findViews() {
        calendarView = (MyCalendarView) findViewById(R.id.calendarView);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_next = (TextView) findViewById(R.id.tv_next);
        trainer_list_title_text = (TextView) findViewById(R.id.trainer_list_title_text);
        trainer_list_rv = (RecyclerView) findViewById(R.id.trainer_list_rv);
        more_TV = findViewById(R.id.more_TV);
        trainer_list_rv.setNestedScrollingEnabled(false);
        hours_tv = (TextView) findViewById(R.id.hours_tv);
    }

    private void initData() {
        // ownerData is dereferenced below without a null check, so the launching Intent must carry
        // a UserData under OWNER_DATA.
        ownerData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");

        SimpleDraweeView title_mini_image_civ = (SimpleDraweeView) findViewById(R.id.title_mini_image_civ);
        TextView title_mini_nickname_tv = (TextView) findViewById(R.id.title_mini_nickname_tv);
        title_mini_nickname_tv.setText(ownerData.userName);
        title_mini_image_civ.setImageURI(ownerData.imageUrl);

        // The screen starts on the current month.
        cal = Calendar.getInstance();
        initCalendar();
    }


    private void queryDataBase() {
    }


    private void getMonthWorkSheet() {
        // Replaced before the request is sent, so the grouping in the callback starts from an
        // empty map for this month.
        curriculumDatas = new HashMap<>();
        final int requestId = ++monthRequestId;
        // Calendar.MONTH is zero-based, hence the +1: a cal set to March has MONTH 2 and sends 3.
        DownloadTask.getInstance().getMonthWorkSheet(getApplicationContext(), ownerData.id, (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR), new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // Replies that arrive while the activity is finishing, or after a newer month
                // request was issued, are ignored.
                if (isFinishing() || requestId != monthRequestId) {
                    return;
                }
                if (obj instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) obj;
                    workSheetList = responseData.workSheets;
                    // The hours label shows the count of worksheets returned for the month.
                    hours_tv.setText(Integer.toString(workSheetList.size()));
                    if (workSheetList.size() > 0) {
                        trainer_list_title_text.setText(getString(R.string.trainer_list_by_month_title));
                        for (WorkSheet sheet : workSheetList) {
                            String mString = sheet.scheduleDate;
                            // The day key is the text after the last '-', so a scheduleDate ending
                            // in "-07" is stored under "07", with the zero padding kept as sent.
                            int lastIndex = sheet.scheduleDate.lastIndexOf("-");
                            String day = mString.substring(lastIndex + 1);
                            if (curriculumDatas.containsKey(day)) {
                                CurriculumDataByDay curriculumDataByDay = new CurriculumDataByDay();
                                curriculumDataByDay.title = sheet.title;
                                // Integer.valueOf throws NumberFormatException if color is not a
                                // decimal integer string, which ends the callback before the
                                // calendar is updated.
                                curriculumDataByDay.color = Integer.valueOf(sheet.color);
                                // True only for the types "Coach" and "Coached"; a null
                                // workSheetType throws.
                                curriculumDataByDay.workSheetType = (sheet.workSheetType.equals("Coach") || sheet.workSheetType.equals("Coached"));
                                curriculumDataByDay.scheduleAt = sheet.scheduleAt;
                                // Entries are keyed by sheet id, so a repeated id on the same day
                                // overwrites the earlier entry.
                                curriculumDatas.get(day).put(sheet.id, curriculumDataByDay);
                            } else {
                                Map<String, CurriculumDataByDay> datas = new HashMap<>();
                                CurriculumDataByDay curriculumDataByDay = new CurriculumDataByDay();
                                curriculumDataByDay.title = sheet.title;
                                curriculumDataByDay.color = Integer.valueOf(sheet.color);
                                curriculumDataByDay.workSheetType = sheet.workSheetType.equals("Coach") || sheet.workSheetType.equals("Coached");
                                curriculumDataByDay.scheduleAt = sheet.scheduleAt;
                                datas.put(sheet.id, curriculumDataByDay);
                                curriculumDatas.put(day, datas);
                            }
                        }
                        // A new adapter and layout manager are created on every non-empty reply,
                        // replacing the previous coach list.
                        setAdapter(responseData.coachs);
                        calendarView.setCurriculumData(curriculumDatas);
                        calendarView.invalidate();
                    } else {
                        // adapter stays null until the first non-empty month has loaded; after
                        // that an empty month empties the existing coach list instead of
                        // rebuilding it.
                        if (adapter != null) {
                            adapter.setAdapterData(new ArrayList<Coach>());
                        }
                        trainer_list_title_text.setText(getString(R.string.no_trainer_list_by_month_title));
                    }
                } else {
                    // Any reply that is not a ResponseData is treated as a server failure.
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    private void setAdapter(final List<Coach> mDatas) {
        adapter = new TrainerGalleryAdapter(this, mDatas);
        adapter.setIsFirst(true);
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trainer_list_rv.setLayoutManager(mLayoutManager);
        trainer_list_rv.setAdapter(adapter);
        adapter.setOnItemClickLitener(new TrainerGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap flips that coach's isCheck, refreshes the list, then filters the calendar
                // down to sheets of checked coaches via reSetCalendar.
                adapter.setIsFirst(false);
                adapter.getAdapter().get(position).isCheck = !adapter.getAdapter().get(position).isCheck;
                adapter.setAdapterData(adapter.getAdapter());
                reSetCalendar(mDatas);
            }
        });
    }

    private void renderUI() {
        initCalendar();
        calendarView.setTouchEnable(true);
    }


    /**
     * The arrow buttons move cal by one month, and Calendar.add rolls the year, so stepping back
     * from January shows December of the previous year. The third view opens the owner's trainer
     * list with the owner's id and name.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pre:
                    cal.add(Calendar.MONTH, -1);
                    initCalendar();
                    calendarView.setCalendar(cal);
                    break;
                case R.id.tv_next:
                    cal.add(Calendar.MONTH, 1);
                    initCalendar();
                    calendarView.setCalendar(cal);
                    break;
                case R.id.more_TV:
                    Intent intent = new Intent(getApplicationContext(), UserTrainerListActivity.class);
                    intent.putExtra("OWNER_ID", ownerData.id);
                    intent.putExtra("USERNAME", ownerData.userName);
                    OtherCurriculumMainActivity.this.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void setLinstener() {
        tv_pre.setOnClickListener(clickListener);
        tv_next.setOnClickListener(clickListener);
        more_TV.setOnClickListener(clickListener);
        calendarView
                .setOnSelectChangeListener(new MyCalendarView.OnSelectChangeListener() {

                    @Override
                    public void selectChange(MyCalendarView view, Date date) {
                        // Touch stays off until onResume calls renderUI, so further day taps do
                        // nothing while the day screen opens.
                        view.setTouchEnable(false);
                        Intent intent = new Intent(getApplicationContext(), NewCurriculumByDayActivity.class);
                        // The tapped day is passed as epoch milliseconds.
                        intent.putExtra("SELECT_CALENDAR_TIME", date.getTime());
                        intent.putExtra("OWNER_DATA", ownerData);
                        OtherCurriculumMainActivity.this.startActivity(intent);
                    }
                });
    }

    private void initCalendar() {
        String format = getString(R.string.format_yyyy_mm);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date nDate = cal.getTime();
        // With Sunday as the first day, getActualMaximum(WEEK_OF_MONTH) is the number of week rows
        // the month needs, from 4 to 6.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        int m = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

        // Calendar height follows the number of week rows in the month
        ViewGroup.LayoutParams params = calendarView.getLayoutParams();
        // Heights work out to 70dp per row: 6 rows give 420dp, 4 rows give 280dp, and any other
        // count, normally 5, gets 350dp. applyDimension converts the dp value to pixels for the
        // screen density.
        switch (m) {
            case 6:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420f, this.getResources().getDisplayMetrics());
                break;
            case 4:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280f, this.getResources().getDisplayMetrics());
                break;
            default:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350f, this.getResources().getDisplayMetrics());
                break;
        }
        calendarView.setLayoutParams(params);

        tv_month.setText(sdf.format(nDate));
        // Clears the previous month's marks before fetching; this is skipped only before the first
        // fetch, when no map exists yet.
        if (curriculumDatas != null) {
            calendarView.setCurriculumData(null);
        }
        getMonthWorkSheet();
    }

    /**
     * Rebuilds curriculumDatas from the cached workSheetList, keeping a sheet when a checked coach
     * is its coach or one of its helpCoach ids. With no coach checked the map stays empty and the
     * calendar shows no marks.
     */
    private void reSetCalendar(List<Coach> mDatas) {
        curriculumDatas = new HashMap<>();
        for (Coach coach : mDatas) {
            if (coach.isCheck) {
                for (WorkSheet sheet : workSheetList) {
                    int lastIndex = sheet.scheduleDate.lastIndexOf("-");
                    String date = sheet.scheduleDate.substring(lastIndex + 1);
                    List<String> coachArray = new ArrayList<>();
                    // Sheets with a null coach are skipped even if they list help coaches.
                    if (sheet.coach != null) {
                        coachArray.add(sheet.coach);
                        if (sheet.helpCoach != null && sheet.helpCoach.size() > 0) {
                            coachArray.addAll(sheet.helpCoach);
                        }
                        for (String coachId : coachArray) {
                            if (coachId.equals(coach.id)) {
                                if (curriculumDatas.containsKey(date)) {
                                    CurriculumDataByDay curriculumDataByDay = new CurriculumDataByDay();
                                    curriculumDataByDay.title = sheet.title;
                                    curriculumDataByDay.color = Integer.valueOf(sheet.color);
                                    curriculumDataByDay.workSheetType = (sheet.workSheetType.equals("Coach") || sheet.workSheetType.equals("Coached"));
                                    curriculumDataByDay.scheduleAt = sheet.scheduleAt;
                                    // Keyed by sheet id, so a sheet matched by several checked
                                    // coaches, or listing the same coach twice, still appears once
                                    // on its day.
                                    curriculumDatas.get(date).put(sheet.id, curriculumDataByDay);
                                } else {
                                    Map<String, CurriculumDataByDay> datas = new HashMap<>();
                                    CurriculumDataByDay curriculumDataByDay = new CurriculumDataByDay();
                                    curriculumDataByDay.title = sheet.title;
                                    curriculumDataByDay.color = Integer.valueOf(sheet.color);
                                    curriculumDataByDay.workSheetType = (sheet.workSheetType.equals("Coach") || sheet.workSheetType.equals("Coached"));
                                    curriculumDataByDay.scheduleAt = sheet.scheduleAt;
                                    datas.put(sheet.id, curriculumDataByDay);
                                    curriculumDatas.put(date, datas);
                                }
                            }
                        }

                    }
                }
            }
        }
        // invalidate forces a redraw with the filtered map.
        calendarView.setCurriculumData(curriculumDatas);
        calendarView.invalidate();
    }

    private void saveData() {

    }

    private void restoreObject() {

    }


    private void releaseObject() {

    }
}
