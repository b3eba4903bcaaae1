/*
 * Shows one month of workout worksheets on a calendar, with a horizontal list of people tied to
 * that month, in two modes picked by a switch: the user's own schedule (switchType false) and
 * their trainees' schedule (true). onResume empties the response cache and calls initCalendar.
 * initCalendar sizes the calendar to the month's week rows and, after the next layout pass, calls
 * getMonthWorkSheet. That method takes the month from cacheRes or downloads and caches it, groups
 * the worksheets by day into curriculumDatas and hands them to the calendar and the person list.
 * Tapping people filters the marks through reSetCalendar. The month buttons, the mode switch and
 * CalendarDayEvent posts all change cal or the mode and run initCalendar again, while day taps and
 * the quick-create button open other activities.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import fit.mohot.andriodapp.Adapter.TrainerGalleryAdapter;
import fit.mohot.andriodapp.IntentObject.CalendarDayEvent;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CalendarView.MyCalendarView;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.Coach;
import fit.mohot.andriodapp.model.CurriculumDataByDay;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CurriculumMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CurriculumMainFragment extends Fragment {

    /**
     * hours_tv is set to the number of worksheets in the shown month, and fast_create_worksheet_bt
     * is a TextView used as the quick-create button, whose label follows the mode switch.
     */
    private TextView tv_pre, tv_next, tv_month, hours_tv, trainer_list_title_text, fast_create_worksheet_bt;
    private MyCalendarView calendarView;
    /**
     * Month on display; navigation changes or replaces this one object, and getMonthWorkSheet
     * reads its MONTH and YEAR when it runs after layout, not when the load was scheduled.
     */
    private Calendar cal;
    private RecyclerView trainer_list_rv;
    /**
     * Calendar marks: the outer key is the day text cut from a worksheet's scheduleDate, such as
     * "05", and the inner key is the worksheet id, so two worksheets with the same id on one day
     * keep only the last one.
     */
    private Map<String, Map<String, CurriculumDataByDay>> curriculumDatas;
    /**
     * Worksheets of the month last drawn; reSetCalendar filters this list, so it has to be loaded
     * before a person in the list can be tapped.
     */
    private List<WorkSheet> workSheetList;
    /**
     * Replaced on each setAdapter call; it stays null until a month with worksheets has been
     * shown, hence the null checks before clearing it.
     */
    private TrainerGalleryAdapter adapter;
    private SwitchCompat switch_sb;
    private boolean switchType = false; //false 表示為自己的課表, true 為個別訓練者的課表
    /**
     * Read from the fragment arguments in onCreate and sent with both month requests; it stays
     * null if the fragment was built without arguments.
     */
    private String ownerID;

    /**
     * Keys join the 1-based month, the year and a mode suffix ("student" or "my") with no
     * separator; renderUI empties the map on every resume, so it only saves repeat requests while
     * the screen stays in front.
     */
    private Map<String, ResponseData> cacheRes = new HashMap<>(); //使用快取的型式

    private static final String ARG_PARAM1 = "param1";

    public CurriculumMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CurriculumMainFragment.
     */
    public static CurriculumMainFragment newInstance(String param1) {
        // The owner id goes into the argument Bundle so it is restored with the fragment, and
        // onCreate copies it back into ownerID.
        CurriculumMainFragment fragment = new CurriculumMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from here until onDestroy, and calendarEventBus only receives
        // CalendarDayEvent posts during that span.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            ownerID = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_curriculum_main, container, false);
        // Order matters: findViews must assign every view before setLinstener attaches listeners,
        // and initData must set cal before any listener can move it.
        findViews(view);
        initData();
        setSystemServices();
        setLinstener();
        return view;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Runs each time the screen comes back to the front, so months are downloaded again after
        // the activities opened from here finish.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void renderUI() {
        // Clearing the cache forces fresh downloads, and touch is turned back on here because
        // selectChange turns it off when it opens a day.
        cacheRes.clear();
        initCalendar();
        calendarView.setTouchEnable(true);
    }

    private void queryDataBase() {
    }
    private void saveData() {
    }
    private void setSystemServices() {
    }
    private void releaseObject() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void calendarEventBus(CalendarDayEvent event) {
        // ThreadMode.MAIN delivers on the main thread, so views may be touched; the event's
        // Calendar object becomes cal itself, so later month shifts act on that same object.
        cal = event.cal;
        initCalendar();
        calendarView.setCalendar(cal);
    }

    private void findViews(View view) {
        calendarView = (MyCalendarView) view.findViewById(R.id.calendar);

        // The intro overlay is built only while the "calendarView" flag in this preference file is
        // false; the same id is passed to the builder through setUsageId.
        SharedPreferences settings = getActivity().getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE);
        if (!settings.getBoolean("calendarView", false)) {
            // The focus padding is minus a third of the calendar's layout height; for example, a
            // 600 px height gives a padding of -200.
            int outHeight = calendarView.getLayoutParams().height;
            new MaterialIntroView.Builder(getActivity())
                    .enableDotAnimation(true)
                    .enableIcon(true)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.MINIMUM)
                    .setDelayMillis(500)
                    .setTargetPadding(0 - outHeight / 3)
                    .enableFadeAnimation(true)
                    .performClick(false)
                    .setInfoText(getString(R.string.intro_curriculum))
                    .setTarget(calendarView)
                    .setUsageId("calendarView")//THIS SHOULD BE UNIQUE ID
                    .show();
        }
        tv_pre = (TextView) view.findViewById(R.id.tv_pre);
        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_next = (TextView) view.findViewById(R.id.tv_next);

        trainer_list_title_text = (TextView)view.findViewById(R.id.trainer_list_title_text);
        hours_tv = (TextView)view.findViewById(R.id.hours_tv);
        trainer_list_rv = (RecyclerView)view.findViewById(R.id.trainer_list_rv);
        // Nested scrolling is off so the horizontal list does not take part in a scrolling
        // parent's nested scroll.
        trainer_list_rv.setNestedScrollingEnabled(false);

        fast_create_worksheet_bt = (TextView)view.findViewById(R.id.fast_create_worksheet_bt);

        switch_sb = (SwitchCompat)view.findViewById(R.id.switch_sb);
    }

    private void initData() {
        // cal starts at the current date and time, and the month buttons change it in place with
        // Calendar.add.
        cal = (Calendar) Calendar.getInstance().clone();
    }

    /**
     * Builds the month key from cal and the mode, then takes the response from cacheRes or
     * downloads it. Both paths fill curriculumDatas and the person list the same way, and a
     * download result is drawn only if the same month and mode are still showing when it arrives.
     */
    private void getMonthWorkSheet() {
        // A new map on each call, so marks from the previous month or mode never carry over.
        curriculumDatas = new HashMap<>();
        if (switchType) {
            // Calendar.MONTH is zero-based, so for November the key is "11" followed by the
            // four-digit year and "student".
            if (cacheRes.containsKey(Integer.toString(cal.get(Calendar.MONTH)+1) + Integer.toString(cal.get(Calendar.YEAR)) + "student")) { //查詢有沒有快取
                ResponseData res = cacheRes.get(Integer.toString(cal.get(Calendar.MONTH)+1) + Integer.toString(cal.get(Calendar.YEAR)) + "student");
                workSheetList = res.workSheets;
                // This is a worksheet count, not a sum of durations.
                hours_tv.setText(Integer.toString(workSheetList.size()));

                if (workSheetList.size() > 0) {
                    trainer_list_title_text.setText(getString(R.string.student));
                    for (WorkSheet data : workSheetList) {
                        // Keeps the text after the last dash of scheduleDate; a date ending in
                        // "-05" gives the day key "05", leading zero kept.
                        String d = data.scheduleDate.substring(data.scheduleDate.lastIndexOf("-") + 1);
                        if (curriculumDatas.containsKey(d)) {
                            CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                            curriculumData.title = data.title;
                            // color must be a decimal integer string, or Integer.valueOf throws
                            // NumberFormatException.
                            curriculumData.color = Integer.valueOf(data.color);
                            // The flag is true only for the types "Coach" and "Coached"; "Self"
                            // and any other value give false.
                            curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                            curriculumData.scheduleAt = data.scheduleAt;
                            curriculumDatas.get(d).put(data.id, curriculumData);
                        } else {
                            Map<String, CurriculumDataByDay> map = new HashMap<>();
                            CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                            curriculumData.title = data.title;
                            curriculumData.color = Integer.valueOf(data.color);
                            curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                            curriculumData.scheduleAt = data.scheduleAt;
                            map.put(data.id, curriculumData);
                            curriculumDatas.put(d, map);
                        }
                    }

                    // A cached response hands back the same Coach objects as before, so their
                    // selection flags are cleared and the list starts unfiltered.
                    for (Coach data : res.students) {
                        data.isCheck = false;
                    }
                    setAdapter(res.students);

                    calendarView.setCurriculumData(curriculumDatas);
                    calendarView.invalidate();
                } else {
                    if (adapter != null) {
                        adapter.setAdapterData(new ArrayList<Coach>());
                    }
                    trainer_list_title_text.setText(getString(R.string.no_trainer_list_by_month_title));
                }

            } else {
                // The key is captured now, so the reply is cached under the month it was requested
                // for even if cal has moved on by then.
                final String requestKey = Integer.toString(cal.get(Calendar.MONTH)+1) + Integer.toString(cal.get(Calendar.YEAR)) + "student";
                DownloadTask.getInstance().getMonthWorkSheetOfMyStudents(getActivity().getApplicationContext(), ownerID, (cal.get(Calendar.MONTH) + 1),cal.get(Calendar.YEAR), new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        // A reply that arrives after the fragment has left its activity, or after
                        // the activity is destroyed, is dropped without being cached.
                        if (getActivity() == null || getActivity().isDestroyed() || !CurriculumMainFragment.this.isAdded()) {
                            return;
                        }
                        if (result instanceof ResponseData) {
                            // The cache key is the one the request was made for. A response for a
                            // month or mode no longer shown is cached but not displayed.
                            cacheRes.put(requestKey, (ResponseData) result);
                            if (!switchType || !requestKey.equals(Integer.toString(cal.get(Calendar.MONTH)+1) + Integer.toString(cal.get(Calendar.YEAR)) + "student")) {
                                return;
                            }
                            workSheetList = ((ResponseData) result).workSheets;
                            hours_tv.setText(Integer.toString(workSheetList.size()));

                            if (workSheetList.size() > 0) {
                                trainer_list_title_text.setText(getString(R.string.student));
                                for (WorkSheet data : workSheetList) {
                                    String d = data.scheduleDate.substring(data.scheduleDate.lastIndexOf("-") + 1);
                                    if (curriculumDatas.containsKey(d)) {
                                        CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                                        curriculumData.title = data.title;
                                        curriculumData.color = Integer.valueOf(data.color);
                                        curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                                        curriculumData.scheduleAt = data.scheduleAt;
                                        curriculumDatas.get(d).put(data.id, curriculumData);
                                    } else {
                                        Map<String, CurriculumDataByDay> map = new HashMap<>();
                                        CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                                        curriculumData.title = data.title;
                                        curriculumData.color = Integer.valueOf(data.color);
                                        curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                                        curriculumData.scheduleAt = data.scheduleAt;
                                        map.put(data.id, curriculumData);
                                        curriculumDatas.put(d, map);
                                    }
                                }
                                setAdapter(((ResponseData) result).students);


                                calendarView.setCurriculumData(curriculumDatas);
                                calendarView.invalidate();
                            } else {
                                if (adapter != null) {
                                    adapter.setAdapterData(new ArrayList<Coach>());
                                }
                                trainer_list_title_text.setText(getString(R.string.no_trainer_list_by_month_title));
                            }
                        } else {
                            // Any result other than ResponseData shows a server error and caches
                            // nothing, so the next initCalendar for this month asks again.
                            Helper.showServerError(getActivity());
                        }
                    }
                });
            }
        } else {
            // Same as the trainee branch, but keyed with "my", titled for the user's own trainers
            // and using the coachs list.
            if (cacheRes.containsKey(Integer.toString(cal.get(Calendar.MONTH) + 1) + Integer.toString(cal.get(Calendar.YEAR)) + "my")) { //查詢有沒有快取
                ResponseData res = cacheRes.get(Integer.toString(cal.get(Calendar.MONTH) + 1) + Integer.toString(cal.get(Calendar.YEAR)) + "my");
                workSheetList = res.workSheets;
                hours_tv.setText(Integer.toString(workSheetList.size()));

                if (workSheetList.size() > 0) {
                    trainer_list_title_text.setText(getString(R.string.trainer_list_by_month_title));
                    for (WorkSheet data : workSheetList) {
                        String d = data.scheduleDate.substring(data.scheduleDate.lastIndexOf("-") + 1);
                        if (curriculumDatas.containsKey(d)) {
                            CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                            curriculumData.title = data.title;
                            curriculumData.color = Integer.valueOf(data.color);
                            curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                            curriculumData.scheduleAt = data.scheduleAt;
                            curriculumDatas.get(d).put(data.id, curriculumData);
                        } else {
                            Map<String, CurriculumDataByDay> map = new HashMap<>();
                            CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                            curriculumData.title = data.title;
                            curriculumData.color = Integer.valueOf(data.color);
                            curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                            curriculumData.scheduleAt = data.scheduleAt;
                            map.put(data.id, curriculumData);
                            curriculumDatas.put(d, map);
                        }
                    }

                    // Selection flags are cleared here for the same reason as in the trainee
                    // branch.
                    for (Coach data : res.coachs) {
                        data.isCheck = false;
                    }
                    setAdapter(res.coachs);

                    calendarView.setCurriculumData(curriculumDatas);
                    calendarView.invalidate();
                } else {
                    if (adapter != null) {
                        adapter.setAdapterData(new ArrayList<Coach>());
                    }
                    trainer_list_title_text.setText(getString(R.string.no_trainer_list_by_month_title));
                }
            } else {
                // The key is captured for the same reason as in the trainee request.
                final String requestKey = Integer.toString(cal.get(Calendar.MONTH)+1) + Integer.toString(cal.get(Calendar.YEAR)) + "my";
                DownloadTask.getInstance().getMonthWorkSheet(getActivity().getApplicationContext(), ownerID, (cal.get(Calendar.MONTH) + 1),cal.get(Calendar.YEAR), new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        if (getActivity() == null || getActivity().isDestroyed() || !CurriculumMainFragment.this.isAdded()) {
                            return;
                        }
                        if (result instanceof ResponseData) {
                            cacheRes.put(requestKey, (ResponseData) result);
                            // The test is the mirror of the trainee callback: this reply is shown
                            // only while switchType is false.
                            if (switchType || !requestKey.equals(Integer.toString(cal.get(Calendar.MONTH)+1) + Integer.toString(cal.get(Calendar.YEAR)) + "my")) {
                                return;
                            }
                            workSheetList = ((ResponseData) result).workSheets;
                            hours_tv.setText(Integer.toString(workSheetList.size()));

                            if (workSheetList.size() > 0) {
                                trainer_list_title_text.setText(getString(R.string.trainer_list_by_month_title));
                                for (WorkSheet data : workSheetList) {
                                    String d = data.scheduleDate.substring(data.scheduleDate.lastIndexOf("-") + 1);
                                    if (curriculumDatas.containsKey(d)) {
                                        CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                                        curriculumData.title = data.title;
                                        curriculumData.color = Integer.valueOf(data.color);
                                        curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                                        curriculumData.scheduleAt = data.scheduleAt;
                                        curriculumDatas.get(d).put(data.id, curriculumData);
                                    } else {
                                        Map<String, CurriculumDataByDay> map = new HashMap<>();
                                        CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                                        curriculumData.title = data.title;
                                        curriculumData.color = Integer.valueOf(data.color);
                                        curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                                        curriculumData.scheduleAt = data.scheduleAt;
                                        map.put(data.id, curriculumData);
                                        curriculumDatas.put(d, map);
                                    }
                                }
                                setAdapter(((ResponseData) result).coachs);


                                calendarView.setCurriculumData(curriculumDatas);
                                calendarView.invalidate();
                            } else {
                                if (adapter != null) {
                                    adapter.setAdapterData(new ArrayList<Coach>());
                                }
                                trainer_list_title_text.setText(getString(R.string.no_trainer_list_by_month_title));
                            }
                        }else {
                            Helper.showServerError(getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a new adapter and layout manager each time, so the previous list and its selection
     * are discarded. A tap toggles one person and refilters the calendar through reSetCalendar.
     */
    private void setAdapter(final List<Coach> mDatas) {
        adapter = new TrainerGalleryAdapter(getActivity(), mDatas);
        // Set to true for the first display and to false on the first tap.
        adapter.setIsFirst(true);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trainer_list_rv.setLayoutManager(linearLayoutManager);
        trainer_list_rv.setAdapter(adapter);
        adapter.setOnItemClickLitener(new TrainerGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos) {
                adapter.setIsFirst(false);

                // Toggles the selection flag of the tapped item in the adapter's list.
                if(adapter.getAdapter().get(pos).isCheck){
                    adapter.getAdapter().get(pos).isCheck = false;
                }else{
                    adapter.getAdapter().get(pos).isCheck = true;
                }
                adapter.setAdapterData(adapter.getAdapter());

                // The filter reads the isCheck flags of mDatas, the list this adapter was built
                // from.
                reSetCalendar(mDatas);
            }

        });
    }

    private void setLinstener() {
        tv_pre.setOnClickListener(clickListener);
        tv_next.setOnClickListener(clickListener);
        fast_create_worksheet_bt.setOnClickListener(clickListener);

        calendarView.setOnSelectChangeListener(new MyCalendarView.OnSelectChangeListener() {
            @Override
            public void selectChange(MyCalendarView myCalendarView, Date selectDate) {
                // Touch stays off until renderUI turns it back on when the screen resumes.
                myCalendarView.setTouchEnable(false);

                Intent intent = new Intent(getActivity(), NewCurriculumByDayActivity.class);
                // The chosen day is passed as epoch milliseconds.
                intent.putExtra("SELECT_CALENDAR_TIME", selectDate.getTime());
                UserData data = new UserData();
                // The owner is built from the current user's userId field, while the quick-create
                // button uses the id field.
                data.id = NorneTroApplication.getUserData().userId;
                data.imageUrl = NorneTroApplication.getUserData().imageUrl;
                data.backgroundUrl = NorneTroApplication.getUserData().backgroundUrl;
                data.userName = NorneTroApplication.getUserData().userName;
                intent.putExtra("OWNER_DATA", data);
                // The receiving activity gets the current mode: true for the trainee schedule.
                intent.putExtra("BY_TRAINER_ALL_CLASS",switchType);
                getActivity().startActivity(intent);

                //打开课表详情的页面
            }
        });

        switch_sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode changes before initCalendar, so the load after layout picks the
                // matching key and request.
                switchType = isChecked;
                if(switchType){
                    fast_create_worksheet_bt.setText(R.string.fast_create_my_trainee_worksheet);
                }else{
                    fast_create_worksheet_bt.setText(R.string.fast_create_my_worksheet);
                }
                initCalendar();
            }
        });
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pre:
                    // Calendar.add carries across years, so one month back from January gives
                    // December of the previous year.
                    cal.add(Calendar.MONTH, -1);
                    initCalendar();
                    // initCalendar runs before the calendar gets the new month; its loading waits
                    // for the layout pass caused by the height change.
                    calendarView.setCalendar(cal);
                    break;
                case R.id.tv_next:
                    cal.add(Calendar.MONTH, +1);
                    initCalendar();
                    calendarView.setCalendar(cal);
                    break;
                case R.id.fast_create_worksheet_bt:
                    Date date = Calendar.getInstance().getTime();
                    // sdf gives the display text from a resource pattern, and sdf2 gives the
                    // dash-separated form that getMonthWorkSheet splits to get the day.
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    WorkSheet eventdata = new WorkSheet();
                    CurriculumData data = new CurriculumData();
                    data.calendar = Calendar.getInstance();
                    data.date = sdf.format(date);
                    data.isNewCurriculum = true;
                    data.ownerId = NorneTroApplication.getUserData().id;
                    eventdata.scheduleDate = sdf2.format(data.calendar.getTime());
                    // The new worksheet starts today at "00:00" with color "1", which parses as an
                    // integer when it is later drawn.
                    eventdata.scheduleAt = "00:00";
                    eventdata.color = "1";
                    eventdata.createBy = NorneTroApplication.getUserData().id;

                    eventdata.coach = NorneTroApplication.getUserData().id;
                    eventdata.coachData = new ArrayList<>();
                    UserData userData = new UserData();
                    userData.id = NorneTroApplication.getUserData().id;
                    userData.userName = NorneTroApplication.getUserData().userName;
                    userData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                    eventdata.coachData.add(userData);

                    eventdata.helpCoach = new ArrayList<>();
                    eventdata.ownerData = userData;

                    // Trainee mode marks the worksheet "Coach" and opens trainee selection first,
                    // while own mode marks it "Self", sets the owner and opens the editor
                    // directly.
                    if(switchType){
                        eventdata.workSheetType = "Coach";
                        data.workSheet = eventdata;
                        Intent intent = new Intent(getActivity(), SelectTraineeActivity.class);
                        intent.putExtra("IS_COACH",data);
                        startActivity(intent);
                    }else{
                        eventdata.workSheetType = "Self";
                        eventdata.ownerId = NorneTroApplication.getUserData().id;
                        data.workSheet = eventdata;
                        Intent intent = new Intent(getActivity(), CurriculumActivity.class);
                        intent.putExtra("CURRICULUM_DATA",data);
                        intent.putExtra("OWNER_DATA",userData);
                        intent.putExtra("IS_COACH",false);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * 初始化日历控件
     */
    private void initCalendar() {
        // The formatter and curDate are captured now, so the month label shows the month cal held
        // at this call.
        final SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.format_yyyy_mm));
        final Date curDate = cal.getTime();
        // Sunday as the first day decides how many week rows WEEK_OF_MONTH reports.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);

        cal.getMaximum(Calendar.WEEK_OF_MONTH);
        // For example, a 30-day month that starts on a Saturday, with one minimal day in the first
        // week, spreads over 6 weeks: the 1st, then 2–8, 9–15, 16–22, 23–29 and the 30th.
        int weekOfMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        ViewGroup.LayoutParams params = calendarView.getLayoutParams();

        // Heights in dp: 4 rows give 280, 6 rows give 385 + 35 = 420, and 5 or any other count
        // gives 315 + 35 = 350.
        switch (weekOfMonth) {
            case 4:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                        getResources().getDisplayMetrics());
                break;
            case 6:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 385 + 35,
                        getResources().getDisplayMetrics());
                break;
            case 5:
            default:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315 + 35,
                        getResources().getDisplayMetrics());
                break;
        }

        calendarView.setLayoutParams(params);
        // Loading waits for the layout pass that the new height triggers, so the calendar has its
        // size before marks are set.
        calendarView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so each initCalendar call causes exactly
                        // one load.
                        calendarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        calendarView.invalidate();
                        String month = formatter.format(curDate);

                        tv_month.setText(month);

                        // Old marks are cleared before the new month loads, so a slow download
                        // does not leave another month's marks on screen.
                        if (curriculumDatas != null) {
                            calendarView.setCurriculumData(null);
                        }
                        getMonthWorkSheet();
                    }
                });
    }

    /**
     * Rebuilds the marks from workSheetList, keeping only worksheets whose ownerId (trainee mode)
     * or coach (own mode) equals the id of a checked person. With nothing checked the map stays
     * empty and the calendar shows no marks.
     */
    private void reSetCalendar(final List<Coach> mDatas) {

        curriculumDatas = new HashMap<>();
        for(Coach coach:mDatas){
            if(coach.isCheck){
                // A worksheet matching several checked people is written once per match under the
                // same day and id, so it still appears once.
                for(WorkSheet data : workSheetList){
                    String d = data.scheduleDate.substring(data.scheduleDate.lastIndexOf("-") + 1);
                    List<String> userIDList = new ArrayList<>();
                    String id;
                    if(switchType){
                        id = data.ownerId;
                    }else{
                        id = data.coach;
                    }
                    // Worksheets with a null or empty id are skipped, and the list holds at most
                    // that one id.
                    if(!TextUtils.isEmpty(id)){
                        userIDList.add(id);
                        for(String userID:userIDList){
                            if(userID.equals(coach.id)){
                                if(curriculumDatas.containsKey(d)){
                                    CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                                    curriculumData.title = data.title;
                                    curriculumData.color = Integer.valueOf(data.color);
                                    curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                                    curriculumData.scheduleAt = data.scheduleAt;
                                    curriculumDatas.get(d).put(data.id,curriculumData);
                                }else{
                                    Map<String, CurriculumDataByDay> map = new HashMap<>();
                                    CurriculumDataByDay curriculumData = new CurriculumDataByDay();
                                    curriculumData.title = data.title;
                                    curriculumData.color = Integer.valueOf(data.color);
                                    curriculumData.workSheetType = data.workSheetType.equals("Coach") || data.workSheetType.equals("Coached");
                                    curriculumData.scheduleAt = data.scheduleAt;
                                    map.put(data.id,curriculumData);
                                    curriculumDatas.put(d,map);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The filtered map replaces the calendar data even when it is empty.
        calendarView.setCurriculumData(curriculumDatas);
        calendarView.invalidate();
    }

}
