/*
 * Shows one day of a person's schedule per page in a 4000-page ViewPager, where page 2000 maps to
 * the day held in cal. Swiping moves cal by the page difference, retitles the toolbar and posts a
 * CalendarDayEvent. An incoming MoveDayEvent jumps the pager in the same way. On each resume, an
 * asynchronous DownloadTask check decides isCoach, sets the add button's visibility and installs a
 * fresh adapter. The add button starts a new worksheet: through SelectTraineeActivity in all-class
 * mode, otherwise through CurriculumActivity for ownerData.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;

import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity;
import fit.mohot.andriodapp.IntentObject.CalendarDayEvent;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.MoveDayEvent;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 課表日曆 - 日

public class CurriculumByDayActivity extends BaseCurriculumAppCompatActivity
{
    /**
     * Day currently on screen; the same instance is handed to event subscribers and to new
     * worksheets, so changes to it are visible to them.
     */
    private Calendar cal;

    private UserData ownerData;

    private boolean isCoach = false;

    /**
     * Read from the "BY_TRAINER_ALL_CLASS" extra; it chooses the analytics screen name and which
     * activity the add button opens.
     */
    private boolean isCoachAllClass = false;

    public FloatingActionButton add_fab;

    private ViewPager viewpager;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Page index that currently corresponds to cal; paging moves cal by the distance from this
     * value.
     */
    private int keep = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_by_day);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViews();

        initData();
        setSystemServices();

        setLinstener();
    }

    @Override
    protected void onStart()
    {
        queryDataBase();
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        // The pager adapter is rebuilt on every resume, so it restarts from the current cal at
        // page 2000.
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onStop()
    {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                super.onBackPressed();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Jumps the pager to the day chosen elsewhere. keep moves by the number of days from cal to
     * that day. For example, moving three days ahead from page 2000 gives keep 2003.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void calendarEventBus(MoveDayEvent moveDayObj)
    {
        // Day indices are compared instead of raw millis, so the time of day in either calendar
        // does not change the step count.
        int oldDay = daysFromEpoch(cal);
        int currentDay = daysFromEpoch(moveDayObj.cal);
        keep = keep + currentDay - oldDay;
        // keep is already the target, so if onPageSelected fires for this change its position
        // minus keep is zero and cal is not shifted twice.
        viewpager.setCurrentItem(keep);
        cal.setTime(moveDayObj.cal.getTime());
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.format_mm));
        getSupportActionBar().setTitle(format.format(cal.getTime()));
        CalendarDayEvent calendarDayEvent = new CalendarDayEvent();
        // The event carries the activity's own Calendar object, not a copy.
        calendarDayEvent.cal = cal;
        EventBus.getDefault().post(calendarDayEvent);
    }

    private static int daysFromEpoch(Calendar c)
    {
        // Adding the zone and DST offsets turns UTC millis into local wall-clock millis, so each
        // local day maps to one index; for example 00:00 and 23:59 on the same local day both
        // divide down to the same number.
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        // floor rather than truncation keeps times before the epoch on the correct, lower day
        // index.
        return (int) Math.floor(local / 86400000.0);
    }

    private void findViews()
    {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        add_fab = (FloatingActionButton) findViewById(R.id.add_fab);
    }

    private void initData()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isCoachAllClass = getIntent().getBooleanExtra("BY_TRAINER_ALL_CLASS", false);

        // cal starts out null, so the intent is read only the first time; if the
        // "SELECT_CALENDAR_TIME" extra is absent, the current time is used.
        if(cal == null)
        {
            Date dateObj = new Date();
            dateObj.setTime(getIntent().getLongExtra("SELECT_CALENDAR_TIME",Calendar.getInstance().getTimeInMillis()));
            ownerData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");
            // Kept in the application so that renderUI can recover the owner when the field is
            // null.
            NorneTroApplication.setKeepOwnerData(ownerData);

            if(isCoachAllClass)
            {
                mFirebaseAnalytics.setCurrentScreen(this, "課表日曆_所有學員當日課表", null);
                mTracker.setScreenName("課表日曆_所有學員當日課表");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            else
            {
                if(ownerData.id.equals(NorneTroApplication.getUserData().id))
                {
                    mFirebaseAnalytics.setCurrentScreen(this, "課表日曆_我", null);
                    mTracker.setScreenName("課表日曆_我");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
                else
                {
                    mFirebaseAnalytics.setCurrentScreen(this, "課表日曆_別人", null);
                    mTracker.setScreenName("課表日曆_別人");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }

            cal = Calendar.getInstance();
            cal.setTime(dateObj);
        }

        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.format_mm));
        getSupportActionBar().setTitle(format.format(cal.getTime()));
    }

    private void setLinstener()
    {
        add_fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editCurriculum();
            }
        });
    }

    private void renderUI()
    {
        // 864000000 ms is ten days after the epoch; a calendar earlier than that, or keep at zero,
        // makes the activity finish.
        if(cal == null || cal.getTimeInMillis() < 864000000L || keep == 0)
        {
            finish();
        }

        if(ownerData == null)
        {
            ownerData = NorneTroApplication.getKeepOwnerData();
        }

        // The result arrives later through the callback, so the adapter and button visibility are
        // set only after the server replies.
        DownloadTask.getInstance().isUserMyStudent(getApplication(),ownerData.id, new DownloadDataCallback()
        {
            @Override
            public void serverRequest_Callback(Object data)
            {
                // The response can come back after the activity is gone; touching its views then
                // is skipped.
                if(CurriculumByDayActivity.this.isDestroyed())
                    return;

                if(data instanceof ResponseData)
                {
                    // studentState becomes isCoach, which getItem passes into every fragment
                    // created from now on.
                    isCoach = ((ResponseData) data).studentState;

                    // The add button is hidden only when the user is not the owner's coach and the
                    // owner is not the current user.
                    if(!isCoach && !ownerData.id.equals(NorneTroApplication.getUserData().userId))
                        add_fab.setVisibility(View.GONE);
                    else
                        add_fab.setVisibility(View.VISIBLE);

                    // Resetting keep to 2000 matches the new adapter, which puts cal on page 2000.
                    keep = 2000;
                    final CurriculumByDayAdapter adapter = new CurriculumByDayAdapter(getSupportFragmentManager(),ownerData,cal);
                    viewpager.setAdapter(adapter);
                    viewpager.setCurrentItem(keep);
                }
                else
                {
                    // Any other reply is treated as not being a coach; the add button's visibility
                    // is left as it was.
                    isCoach = false;
                    keep = 2000;
                    final CurriculumByDayAdapter adapter = new CurriculumByDayAdapter(getSupportFragmentManager(),ownerData,cal);
                    viewpager.setAdapter(adapter);
                    viewpager.setCurrentItem(keep);
                }
            }
        });

        // renderUI runs on every resume; removing the previous listener stops old listeners from
        // each shifting cal again on one page change.
        if(pageChangeListener != null)
            viewpager.removeOnPageChangeListener(pageChangeListener);
        viewpager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Moving from page 2000 to 2001 adds one day; going from 2001 to 1999 subtracts
                // two.
                cal.add(Calendar.DATE,position-keep);
                keep = position;
                CalendarDayEvent calendarDayEvent = new CalendarDayEvent();
                calendarDayEvent.cal = cal;
                SimpleDateFormat format = new SimpleDateFormat(getString(R.string.format_mm));
                getSupportActionBar().setTitle(format.format(cal.getTime()));
                EventBus.getDefault().post(calendarDayEvent);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setSystemServices()
    {

    }

    // 新增課表
    private void editCurriculum()
    {
        // The fixed yyyy-MM-dd pattern is used for scheduleDate, and the resource pattern is used
        // for the display date.
        SimpleDateFormat bsdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateformat = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));
        Intent intent;

        // In all-class mode no owner is set yet; the current user is put in as creator, coach and
        // the single coachData entry, and the trainee is chosen next.
        if(isCoachAllClass)
        {
            intent = new Intent(this,SelectTraineeActivity.class);
            Date dateObj = cal.getTime();
            CurriculumData curriculumData = new CurriculumData();
            curriculumData.calendar = cal;
            curriculumData.date = dateformat.format(dateObj);
            curriculumData.isNewCurriculum = true;
            WorkSheet workSheet = new WorkSheet();
            workSheet.scheduleDate = bsdf.format(curriculumData.calendar.getTime());
            workSheet.scheduleAt = "00:00";
            workSheet.workSheetType = "Coach";
            workSheet.color = "1";
            workSheet.createBy = NorneTroApplication.getUserData().userId;
            workSheet.coach = NorneTroApplication.getUserData().userId;

            workSheet.coachData = new ArrayList<>();
            {
                UserData coachData = new UserData();
                coachData.id = NorneTroApplication.getUserData().userId;
                coachData.userName = NorneTroApplication.getUserData().userName;
                coachData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                workSheet.coachData.add(coachData);
            }

            workSheet.helpCoach = new ArrayList<>();
            curriculumData.workSheet = workSheet;

            // The CurriculumData object is sent under the "IS_COACH" key here, while the other
            // branch sends it as "CURRICULUM_DATA".
            intent.putExtra("IS_COACH", curriculumData);
            startActivity(intent);
        }
        else
        {
            intent = new Intent(this,CurriculumActivity.class);
            Date dateObj = cal.getTime();
            CurriculumData curriculumData = new CurriculumData();
            curriculumData.calendar = cal;
            curriculumData.date = dateformat.format(dateObj);
            curriculumData.isNewCurriculum = true;
            curriculumData.ownerId = ownerData.id;
            WorkSheet workSheet = new WorkSheet();
            workSheet.scheduleDate = bsdf.format(curriculumData.calendar.getTime());
            workSheet.scheduleAt = "00:00";
            // The worksheet is "Self" when the owner is the current user's userId, and "Coach"
            // otherwise.
            if(ownerData.id.equals(NorneTroApplication.getUserData().userId))
                workSheet.workSheetType = "Self";
            else
                workSheet.workSheetType = "Coach";
            workSheet.color = "1";
            workSheet.ownerId = ownerData.id;
            workSheet.createBy = NorneTroApplication.getUserData().userId;
            workSheet.coach = NorneTroApplication.getUserData().userId;

            workSheet.coachData = new ArrayList<>();
            // The current user is listed in coachData only when they are creating a worksheet for
            // someone else.
            if(!workSheet.ownerId.equals(workSheet.createBy))
            {
                UserData coachData = new UserData();
                coachData.id = NorneTroApplication.getUserData().userId;
                coachData.userName = NorneTroApplication.getUserData().userName;
                coachData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                workSheet.coachData.add(coachData);
            }

            workSheet.helpCoach = new ArrayList<>();
            curriculumData.workSheet = workSheet;
            intent.putExtra("CURRICULUM_DATA", curriculumData);
            intent.putExtra("OWNER_DATA", ownerData);
            intent.putExtra("IS_COACH", isCoach);
            // The result for request code 9998 reaches onActivityResult, which only passes it to
            // the superclass.
            startActivityForResult(intent, 9998);
        }
    }

    private void queryDataBase()
    {
    }

    private void saveData()
    {
    }

    private void restoreObject()
    {
		
    }

    private void releaseObject()
    {
    }

    /**
     * Maps each page to a day: page p shows the adapter's start day plus (p - 2000) days, so
     * paging can go 2000 days either way.
     */
    private class CurriculumByDayAdapter extends FragmentPagerAdapter
    {
        private UserData mData;
        public FragmentManager fm;
        private Calendar mCalendar;

        public CurriculumByDayAdapter(FragmentManager fm, UserData userProfileData, Calendar calendar)
        {
            super(fm);
            this.mData = userProfileData;
            this.fm = fm;
            // Cloned so that later paging, which mutates the activity's cal, does not move the
            // start day this mapping is based on.
            mCalendar = (Calendar) calendar.clone();
        }

        @Override
        public Fragment getItem(int position)
        {
            Long momthAmt;
            // Each page works on its own clone so mCalendar stays fixed; for example, position
            // 1995 gives five days before the start day.
            Calendar cal = (Calendar) mCalendar.clone();
            cal.add(Calendar.DATE,position-2000);
            momthAmt = cal.getTimeInMillis();

            // isCoach and isCoachAllClass are read when the fragment is created, so pages built
            // before the server reply get the earlier value.
            return new CurriculumByDayFragment(mData,momthAmt,position,isCoach,isCoachAllClass);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount()
        {
            return 4000;
        }
    }
}
