/*
 * Shows one owner's training schedule as a month calendar view above a nine-page ViewPager, with
 * one fragment per day. The chosen day is held in cal, and every week calculation backs it up to
 * Sunday by subtracting DAY_OF_WEEK - 1. The pager pages, the calendar scroll position and the
 * server query for marked days all start from that Sunday. On create, the intent supplies the
 * date, the owner and the all-trainees flag. On each resume, renderUI checks the owner's student
 * status with the server, rebuilds the pager and refreshes the marks, while two listeners keep
 * calendar and pager in step.
 */
package fit.mohot.andriodapp.ui.Curriculum

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.analytics.HitBuilders
import com.haibin.calendarview.CalendarView

import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity
import fit.mohot.andriodapp.IntentObject.CurriculumData
import fit.mohot.andriodapp.NorneTroApplication
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.SendDataObject
import fit.mohot.andriodapp.model.UserData
import fit.mohot.andriodapp.model.WorkSheet
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * All mutable state lives in the fields below and is read and written by the two listeners, the
 * server callbacks and the editor launchers.
 */
class NewCurriculumByDayActivity : BaseCurriculumAppCompatActivity() {

    /**
     * Selected day; it is null until initData reads the intent, and the week start is derived from
     * it each time it is needed.
     */
    private var cal: Calendar? = null
    private var ownerData: UserData? = null
    /**
     * Pattern taken from resources and used for the action bar title after a date selection.
     */
    private var formatter: SimpleDateFormat? = null
    /**
     * True until the calendar view's first date-selected callback, which is swallowed so that the
     * initial selection does not move cal; initData sets it back to true.
     */
    private var fistIn: Boolean = true
    /**
     * Result of the server's student check in renderUI, or false for any other reply; it is passed
     * to each day fragment and to the editor.
     */
    private var isCoach = false
    /**
     * Set from the BY_TRAINER_ALL_CLASS extra. In this mode the week query filters by the current
     * user as coach instead of by the owner, and new curricula go through trainee selection.
     */
    private var isCoachAllClass = false
    /**
     * When true, renderUI returns at once, so a resume leaves the pager and marks untouched.
     */
    private var isDontReload = false

    /**
     * Pages are built from the Sunday passed in thisCal, so the adapter must be replaced whenever
     * the week changes.
     */
    private inner class ThisAdapter(
        val fm: FragmentManager,
        private val mData: UserData,
        private val thisCal: Calendar
    ) :
        FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Cloned so that adding days for one page does not shift the shared week start.
            val cal = thisCal.clone() as Calendar
            // Position 0 is the Saturday before the week, positions 1 to 7 are Sunday to Saturday,
            // and position 8 is the next Sunday; for example, position 4 is Sunday plus 3 days, a
            // Wednesday.
            cal.add(Calendar.DATE, position - 1)
            return NewCurriculumByDayFragment(mData, cal.timeInMillis, position, isCoach, isCoachAllClass)
        }

        override fun getCount(): Int {
            // Nine pages: the seven days of the week plus one neighbouring day on each side.
            return 9
        }
    }

    /**
     * This hook and the four after it have empty bodies, but the lifecycle methods still call
     * them, so code added here runs at those points.
     */
    fun setSystemServices() {
    }

    fun queryDataBase() {
    }

    /**
     * Not the same as setadapter: this empty hook runs from onStart, while the pager is actually
     * built by setadapter.
     */
    fun setAdapter() {

    }

    fun saveData() {
    }

    fun restoreObject() {
    }

    fun releaseObject() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_curriculum_by_day)
        // The status bar colour can only be set from Lollipop on, and the translucent flag is
        // cleared so that the colour is visible.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Order matters here: initData sets cal and ownerData, which the listeners registered by
        // setLinstener read.
        initData()
        setSystemServices();
        setLinstener()
    }

    override fun onStart() {
        queryDataBase()
        setAdapter()
        super.onStart()
    }

    override fun onResume() {
        // Runs on every resume, including the return from the editor, so the pager and marks are
        // rebuilt from fresh server data unless setDontRELoad(true) was called.
        renderUI()
        super.onResume()
    }

    // 從上個畫面回來
    override fun onRestart() {
        restoreObject()
        super.onRestart()
    }

    // 離開此區，去上一畫面或 Home
    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow acts like the back button.
        if (id == android.R.id.home) {
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun initData() {
        fistIn = true;
        formatter = SimpleDateFormat(getString(R.string.format_yyyy_mm))
        isCoachAllClass = intent.getBooleanExtra("BY_TRAINER_ALL_CLASS", false)
        // cal is null on a fresh instance, so this block reads the intent once per activity
        // instance.
        if (cal == null) {
            val date = Date()
            // Falls back to the current time when the intent has no SELECT_CALENDAR_TIME extra.
            date.time = intent.getLongExtra("SELECT_CALENDAR_TIME", Calendar.getInstance().timeInMillis)
            // OWNER_DATA is required, because the non-null cast throws if it is absent. The owner
            // is also kept in the application so that later methods can recover it when ownerData
            // is null.
            ownerData = intent.getSerializableExtra("OWNER_DATA") as UserData
            NorneTroApplication.setKeepOwnerData(ownerData)
            // The analytics screen name reflects the mode: all trainees, the user's own schedule,
            // or someone else's. The self check here compares the owner's id with the user's id
            // field.
            if (isCoachAllClass) {
                mFirebaseAnalytics.setCurrentScreen(this, "課表日曆_所有學員當日課表", null)
                mTracker.setScreenName("課表日曆_所有學員當日課表")
                mTracker.send(HitBuilders.ScreenViewBuilder().build())
            } else {
                if (ownerData!!.id == NorneTroApplication.getUserData().id) {
                    mFirebaseAnalytics.setCurrentScreen(this, "課表日曆_我", null)
                    mTracker.setScreenName("課表日曆_我")
                    mTracker.send(HitBuilders.ScreenViewBuilder().build())
                } else {
                    mFirebaseAnalytics.setCurrentScreen(this, "課表日曆_別人", null)
                    mTracker.setScreenName("課表日曆_別人")
                    mTracker.send(HitBuilders.ScreenViewBuilder().build())
                }
            }
            // The time of day comes from the intent timestamp, not from midnight.
            cal = Calendar.getInstance().clone() as Calendar
            cal!!.time = date
            val calendarView = findViewById<View>(R.id.calendarView) as CalendarView
            // Allows browsing from January of year Y-2 to December of Y+2, where Y is the chosen
            // date's year.
            calendarView.setRange(cal!!.get(Calendar.YEAR) - 2, 1, cal!!.get(Calendar.YEAR) + 2, 12)
            Helper.log("~~Date 1  " + cal!!.get(Calendar.YEAR) + "-" +
                    (cal!!.get(Calendar.MONTH) + 1) + "-" + cal!!.get(Calendar.DAY_OF_MONTH))
        }
    }

    fun setLinstener() {
        val calendarView = findViewById<View>(R.id.calendarView) as CalendarView
        calendarView.setOnDateSelectedListener(object : CalendarView.OnDateSelectedListener {
            override fun onDateSelected(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                // The first callback after creation only refreshes the marks and leaves cal and
                // the pager alone.
                if (fistIn) {
                    fistIn = false
                    reSetCalendarViewTag()
                    return
                }
                // Both the new date and the current cal are rolled back to their Sunday and
                // compared by year and day of year, to tell whether the week changed.
                val calendarGet = getJavaCalendar(calendar!!)
                val calendarKeep = cal!!.clone() as Calendar

                // 若day相同為同一週
                calendarGet.add(Calendar.DAY_OF_WEEK, -(calendarGet.get(Calendar.DAY_OF_WEEK) - 1))
                calendarKeep.add(Calendar.DAY_OF_WEEK, -(calendarKeep.get(Calendar.DAY_OF_WEEK) - 1))
                // A non-click move into another week adopts the new day and rebuilds both the
                // marks and the pager for that week.
                if ((calendarGet.get(Calendar.YEAR) != calendarKeep.get(Calendar.YEAR) ||
                        calendarGet.get(Calendar.DAY_OF_YEAR) != calendarKeep.get(Calendar.DAY_OF_YEAR)) && !isClick) {
                    cal = getJavaCalendar(calendar)
                    reSetCalendarViewTag()
                    setadapter()
                } else {
                    // A click moves the pager to the day's position, which is its DAY_OF_WEEK,
                    // within the pages already built. A non-click within the same week changes
                    // only the title.
                    if (isClick) {
                        cal = getJavaCalendar(calendar)
                        val viewpager = findViewById<View>(R.id.viewpager) as ViewPager
                        viewpager.currentItem = cal!!.get(Calendar.DAY_OF_WEEK)
                    }
                }
                val actionBar = supportActionBar
                if (actionBar != null) {
                    actionBar.title = formatter?.format(cal?.timeInMillis)
                }

            }
        })

        val viewpager = findViewById<View>(R.id.viewpager) as ViewPager
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Maps a page back to its date with the same arithmetic as getItem (Sunday of cal
                // plus position - 1), so page 0 scrolls the calendar to the previous Saturday and
                // page 8 to the next Sunday.
                val cs = cal!!.clone() as Calendar
                cs.add(Calendar.DAY_OF_WEEK, -(cs.get(Calendar.DAY_OF_WEEK) - 1))
                cs.add(Calendar.DAY_OF_WEEK, position - 1)
                val calendarView = findViewById<View>(R.id.calendarView) as CalendarView
                calendarView.scrollToCalendar(cs.get(Calendar.YEAR), cs.get(Calendar.MONTH) + 1, cs.get(Calendar.DAY_OF_MONTH))
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        val add_fab = findViewById<View>(R.id.add_fab) as FloatingActionButton
        add_fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The FAB creates a curriculum for cal's day.
                editCurriculum()
            }
        })


    }

    fun renderUI() {
        if (isDontReload) {
            return
        }
        // Close the screen when no usable date was set
        if (cal != null) {
            // The threshold is 60*60*24*10000 = 864,000,000 ms, ten days after the epoch; a
            // smaller timestamp counts as no usable date.
            if (cal!!.timeInMillis < 60 * 60 * 24 * 10000) {
                finish()
            }
        } else {
            finish()
        }
        // Falls back to the owner kept by initData when the field is null.
        if (ownerData == null) {
            ownerData = NorneTroApplication.getKeepOwnerData()
        }
        DownloadTask.getInstance()
            .isUserMyStudent(application, ownerData?.id, object : DownloadDataCallback {
                override fun serverRequest_Callback(clientObject: Any?) {
                    // The reply can arrive after the activity is destroyed, and view updates are
                    // skipped in that case.
                    if (isDestroyed) return;
                    if (clientObject is ResponseData) {
                        isCoach = clientObject.studentState
                        // The FAB is shown for a coach of this owner, or when the owner is the
                        // user, and hidden otherwise. A reply that is not ResponseData leaves its
                        // visibility as it was.
                        if (!isCoach) {
                            if (ownerData?.id != NorneTroApplication.getUserData().userId) {
                                findViewById<FloatingActionButton>(R.id.add_fab).visibility = View.GONE
                            } else {
                                findViewById<FloatingActionButton>(R.id.add_fab).visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<FloatingActionButton>(R.id.add_fab).visibility = View.VISIBLE
                        }
                    } else {
                        isCoach = false
                    }
                    setadapter()
                }
            })
        val calendarView = findViewById<View>(R.id.calendarView) as CalendarView
        // The library's months are 1-based, while java.util.Calendar's are 0-based, hence + 1.
        calendarView.scrollToCalendar(cal!!.get(Calendar.YEAR), cal!!.get(Calendar.MONTH) + 1, cal!!.get(Calendar.DAY_OF_MONTH))
        // Marks for cal's week are requested without waiting for the student check.
        reSetCalendarViewTag()
    }

    fun setadapter() {
        val viewpager = findViewById<View>(R.id.viewpager) as ViewPager
        // Detaching the old adapter first makes the pager destroy the old week's pages before the
        // new adapter is attached.
        viewpager.adapter = null
        val cs = cal!!.clone() as Calendar
        // Week start: for a Thursday (DAY_OF_WEEK 5) this subtracts 4 days to reach Sunday.
        cs.add(Calendar.DAY_OF_WEEK, -(cal!!.get(Calendar.DAY_OF_WEEK) - 1))
        val adapter = ThisAdapter(supportFragmentManager, ownerData!!, cs)
        val viewpager1 = findViewById<View>(R.id.viewpager) as ViewPager
        viewpager1.adapter = adapter
        val viewpager2 = findViewById<View>(R.id.viewpager) as ViewPager
        // A DAY_OF_WEEK value from 1 to 7 equals that day's pager position, because position 1 is
        // Sunday.
        viewpager2.currentItem = cal!!.get(Calendar.DAY_OF_WEEK)
    }

    private fun reSetCalendarViewTag() {
        // Left becomes Sunday and right becomes Saturday of cal's week; for a Wednesday (4), left
        // goes back 3 days and right forward 3.
        val calendarLeft = cal!!.clone() as Calendar
        val calendarRight = cal!!.clone() as Calendar
        calendarLeft.add(Calendar.DAY_OF_WEEK, -(cal!!.get(Calendar.DAY_OF_WEEK) - 1))
        calendarRight.add(Calendar.DAY_OF_WEEK, 7 - cal!!.get(Calendar.DAY_OF_WEEK))
        if (ownerData == null) {
            ownerData = NorneTroApplication.getKeepOwnerData()
        }
        // 放日期到 md
        val sdfYYYYMMdd = SimpleDateFormat("yyyy-MM-dd")
        val md = SendDataObject()

        // In all-trainees mode the range is queried by the user as coach; otherwise it is queried
        // by the owner.
        if (isCoachAllClass) {
            md.coachId = NorneTroApplication.getUserData().userId
        } else {
            md.ownerId = ownerData?.id
        }
        md.fromDate = sdfYYYYMMdd.format(calendarLeft.time)
        md.toDate = sdfYYYYMMdd.format(calendarRight.time)
        // Seven strings, Sunday to Saturday, in the same yyyy-MM-dd form as the query, so that
        // schemeCal can match them against the server's dates.
        val listDate = ArrayList<String>()

        listDate.add(sdfYYYYMMdd.format(calendarLeft.time))
        for (i in 0..5) {
            calendarLeft.add(Calendar.DATE, 1)
            listDate.add(sdfYYYYMMdd.format(calendarLeft.time))
        }

        DownloadTask.getInstance()
            .checkWorkSheetCountFromTo(
                this@NewCurriculumByDayActivity, md,
                object : DownloadDataCallback {
                    override fun serverRequest_Callback(clientObject: Any?) {

                        // Any other reply leaves the previous marks in place.
                        if (clientObject is ResponseData) {
                            val responseDatListSendDate = clientObject.existDate
                            schemeCal(responseDatListSendDate, listDate)
                        }
                    }
                })
    }


    /**
     * Rebuilds marks for the given days only. Each day gets a scheme of type 1 if its string
     * appears in list, or type 0 otherwise, and the set replaces what the calendar view showed.
     * Matching is exact string equality, so only server dates in the same yyyy-MM-dd text will
     * match.
     */
    fun schemeCal(list: List<String>, listDate: List<String>) {

        val sdfYYYYMMdd = SimpleDateFormat("yyyy-MM-dd")
        val map = ArrayList<com.haibin.calendarview.Calendar>()
        for (date in listDate) {
            val calendar = com.haibin.calendarview.Calendar()
            val calendarjava: Calendar = Calendar.getInstance()
            calendarjava.time = sdfYYYYMMdd.parse(date)
            calendar.year = calendarjava.get(Calendar.YEAR)
            // Library months are 1-based.
            calendar.month = calendarjava.get(Calendar.MONTH) + 1
            calendar.day = calendarjava.get(Calendar.DAY_OF_MONTH)
            val scheme = com.haibin.calendarview.Calendar.Scheme()
            scheme.type =0
            for(sendDate in list) {
                if(sendDate == date) {
                    scheme.type =1
                }
            }
            calendar.addScheme(scheme)
            map.add(calendar)
        }
        val calendarView = findViewById<View>(R.id.calendarView) as CalendarView
        calendarView.setSchemeDate(map)
    }

    /**
     * Converts the library's 1-based month back and sets the time to 00:00. Seconds and
     * milliseconds keep the current clock's values, because this set overload leaves them
     * unchanged.
     */
    private fun getJavaCalendar(cr: com.haibin.calendarview.Calendar): Calendar {
        val calendar = Calendar.getInstance().clone() as Calendar
        calendar.set(cr.year, cr.month - 1, cr.day, 0, 0)
        return calendar
    }

    /**
     * Exposes the FAB to other code.
     */
    fun getFab(): View{
        return this.findViewById<FloatingActionButton>(R.id.add_fab)
    }

    /**
     * Builds a blank curriculum for cal's day at 00:00, with colour 1 and the current user as
     * creator and coach, then opens the editor.
     */
    private fun editCurriculum() {
        // 空的formateDate,創建一個
        if (ownerData == null) {
            ownerData = NorneTroApplication.getKeepOwnerData()
        }
        val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
        val sdfYMDw = SimpleDateFormat(getString(R.string.format_yyyy_mm_dd))
        // All-trainees mode leaves ownerId unset and goes to trainee selection first. The
        // CurriculumData travels under the IS_COACH key, and no result is awaited.
        if (isCoachAllClass) {
            val intent = Intent(this@NewCurriculumByDayActivity, SelectTraineeActivity::class.java)
            val date = cal?.time
            val curriculumData = CurriculumData()
            curriculumData.calendar = cal
            curriculumData.date = sdfYMDw.format(date)

            curriculumData.isNewCurriculum = true
            val workSheet = WorkSheet()
            workSheet.scheduleDate = sdfYMD.format(curriculumData.calendar!!.time)
            workSheet.scheduleAt = "00:00"
            workSheet.workSheetType = "Coach"
            workSheet.color = "1"
            workSheet.createBy = NorneTroApplication.getUserData().userId
            workSheet.coach = NorneTroApplication.getUserData().userId
            workSheet.coachData = ArrayList()
            val coachData = UserData()
            coachData.id = NorneTroApplication.getUserData().userId
            coachData.userName = NorneTroApplication.getUserData().userName
            coachData.imageUrl = NorneTroApplication.getUserData().imageUrl
            workSheet.coachData.add(coachData)
            workSheet.helpCoach = ArrayList()
            curriculumData.workSheet = workSheet

            intent.putExtra("IS_COACH", curriculumData)
            startActivity(intent)
        } else {
            // The type is Self when the owner is the user and Coach otherwise. The user is listed
            // in coachData only when owner and creator differ.
            val intent = Intent(this@NewCurriculumByDayActivity, CurriculumActivity::class.java)
            val date = cal?.time
            val curriculumData = CurriculumData()
            curriculumData.calendar = cal
            curriculumData.date = sdfYMDw.format(date)

            curriculumData.isNewCurriculum = true
            curriculumData.ownerId = ownerData!!.id
            val workSheet = WorkSheet()
            workSheet.scheduleDate = sdfYMD.format(curriculumData.calendar!!.time)
            workSheet.scheduleAt = "00:00"
            if (ownerData!!.id == NorneTroApplication.getUserData().userId) {
                workSheet.workSheetType = "Self"
            } else {
                workSheet.workSheetType = "Coach"
            }
            workSheet.color = "1"
            workSheet.ownerId = ownerData!!.id
            workSheet.createBy = NorneTroApplication.getUserData().userId
            workSheet.coach = NorneTroApplication.getUserData().userId
            workSheet.coachData = ArrayList()
            if (workSheet.ownerId != workSheet.createBy) {
                val coachData = UserData()
                coachData.id = NorneTroApplication.getUserData().userId
                coachData.userName = NorneTroApplication.getUserData().userName
                coachData.imageUrl = NorneTroApplication.getUserData().imageUrl
                workSheet.coachData.add(coachData)
            }
            workSheet.helpCoach = ArrayList()
            curriculumData.workSheet = workSheet

            intent.putExtra("CURRICULUM_DATA", curriculumData)
            intent.putExtra("OWNER_DATA", ownerData)
            // The same IS_COACH key holds a Boolean here but a CurriculumData in the all-trainees
            // branch, depending on the target screen.
            intent.putExtra("IS_COACH", isCoach)
            // Opened with request code 9998; returning from it triggers onResume, which reloads
            // through renderUI.
            startActivityForResult(intent, 9998)
        }
    }

    /**
     * Same construction as the no-argument editCurriculum but for a caller-supplied day. The
     * calendar object is stored in CurriculumData as is, and ownerData is read null-safely.
     */
    fun editCurriculum(calendar: Calendar){
        // 空的formateDate,創建一個
        if (ownerData == null) {
            ownerData = NorneTroApplication.getKeepOwnerData()
        }
        val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
        val sdfYMDw = SimpleDateFormat(getString(R.string.format_yyyy_mm_dd))
        if (isCoachAllClass) {
            val intent = Intent(this@NewCurriculumByDayActivity, SelectTraineeActivity::class.java)
            val date = calendar.time
            val curriculumData = CurriculumData()
            curriculumData.calendar = calendar
            curriculumData.date = sdfYMDw.format(date)

            curriculumData.isNewCurriculum = true
            val workSheet = WorkSheet()
            workSheet.scheduleDate = sdfYMD.format(curriculumData.calendar!!.time)
            workSheet.scheduleAt = "00:00"
            workSheet.workSheetType = "Coach"
            workSheet.color = "1"
            workSheet.createBy = NorneTroApplication.getUserData().userId
            workSheet.coach = NorneTroApplication.getUserData().userId
            workSheet.coachData = ArrayList()
            val coachData = UserData()
            coachData.id = NorneTroApplication.getUserData().userId
            coachData.userName = NorneTroApplication.getUserData().userName
            coachData.imageUrl = NorneTroApplication.getUserData().imageUrl
            workSheet.coachData.add(coachData)
            workSheet.helpCoach = ArrayList()
            curriculumData.workSheet = workSheet

            intent.putExtra("IS_COACH", curriculumData)
            startActivity(intent)
        } else {
            val intent = Intent(this@NewCurriculumByDayActivity, CurriculumActivity::class.java)
            val date = calendar.time
            val curriculumData = CurriculumData()
            curriculumData.calendar = calendar
            curriculumData.date = sdfYMDw.format(date)

            curriculumData.isNewCurriculum = true
            curriculumData.ownerId = ownerData?.id
            val workSheet = WorkSheet()
            workSheet.scheduleDate = sdfYMD.format(curriculumData.calendar!!.time)
            workSheet.scheduleAt = "00:00"
            if (ownerData?.id == NorneTroApplication.getUserData().userId) {
                workSheet.workSheetType = "Self"
            } else {
                workSheet.workSheetType = "Coach"
            }
            workSheet.color = "1"
            workSheet.ownerId = ownerData?.id
            workSheet.createBy = NorneTroApplication.getUserData().userId
            workSheet.coach = NorneTroApplication.getUserData().userId
            workSheet.coachData = ArrayList()
            if (workSheet.ownerId != workSheet.createBy) {
                val coachData = UserData()
                coachData.id = NorneTroApplication.getUserData().userId
                coachData.userName = NorneTroApplication.getUserData().userName
                coachData.imageUrl = NorneTroApplication.getUserData().imageUrl
                workSheet.coachData.add(coachData)
            }
            workSheet.helpCoach = ArrayList()
            curriculumData.workSheet = workSheet

            intent.putExtra("CURRICULUM_DATA", curriculumData)
            intent.putExtra("OWNER_DATA", ownerData)
            intent.putExtra("IS_COACH", isCoach)
            startActivityForResult(intent, 9998)
        }
    }

    /**
     * Lets other code stop the following resumes from reloading; the setting stays in effect until
     * it is set back to false.
     */
    fun setDontRELoad(b: Boolean) {
        isDontReload = b
    }
}
