/*
 * Screen that logs sets for one action from an external gym source and saves them as an action
 * group. initData registers the U_GYM_ID extra through DownloadTask.machineRegister. On success it
 * records keepTime and starts a 2 s poll that fetches every set since keepTime and rebuilds the
 * list shown. The done button force-closes the workout, fetches the final sets and submits them
 * with sendActionToNorneTro, which posts the server's actionGroup on the default EventBus and
 * finishes. A separate one-second rest timer (intCnt, handler) runs alongside; intCnt also decides
 * the timer button label whenever a fetch answers.
 */
package fit.mohot.andriodapp.ui.ActionGroup

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import fit.mohot.andriodapp.Adapter.UGymActionAdapter
import fit.mohot.andriodapp.IntentObject.CurriculumData
import fit.mohot.andriodapp.NorneTroApplication
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.View.MyLinearLayoutManager
import fit.mohot.andriodapp.model.ActionData
import fit.mohot.andriodapp.model.ActionGroupCreateActions
import fit.mohot.andriodapp.model.ActionObject
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.UGData
import fit.mohot.andriodapp.model.UGResponseHead
import fit.mohot.andriodapp.model.UGResponseHeadGetData
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper
import fit.mohot.andriodapp.util.PriorityExecutor
import fit.mohot.andriodapp.util.PriorityRunnable
import kotlinx.android.synthetic.main.activity_ugym.*
import org.greenrobot.eventbus.EventBus
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class UGYMActivity : AppCompatActivity() {
    /**
     * Created in initData. It is shown during registration and during the done flow, and it is not
     * cancelable, so it blocks input until a callback dismisses it.
     */
    var progressDialog: ProgressDialog? = null
    var adapter: UGymActionAdapter? = null
    /**
     * Seconds counted by the rest timer. Zero means the timer was reset or has not ticked yet; the
     * click handler and both fetch callbacks read it to choose the button label.
     */
    private var intCnt = 0
    var curriculumData: CurriculumData? = null
    /**
     * Template action from the ADD_NEW_ACTION extra. Its units, duration, muscle and wtype are
     * copied onto every row built, and those builders dereference it with !!, so the extra must be
     * present.
     */
    var actionData: ActionObject? = null
    /**
     * The same list instance is handed to the adapter and to the submitted
     * ActionGroupCreateActions. Each rebuild clears it in place rather than replacing it.
     */
    var actionDatas = ArrayList<ActionData>()
    /**
     * Formats keepTime for the final fetch in the done flow, whereas the polling fetches send
     * keepTime as whole seconds.
     */
    var sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Index into objList for the addAction chain; it is advanced once per successful submission.
     */
    private var objSize = 0
    var objList: List<UGData>? = null
    /**
     * Start of the fetch window, in epoch milliseconds. It is set when registration succeeds, and
     * the done flow reads it for the final fetch.
     */
    var keepTime: Long = 0

    internal val updateTimer: Runnable = object : Runnable {
        override fun run() {
            doJob()
        }
    }

    /**
     * One tick of the rest timer. It increments the count, renders it as mm:ss and schedules the
     * next tick.
     */
    fun doJob() {
        intCnt++
        val timeFormat = DecimalFormat("00")
        val mins = intCnt / 60
        val secs = intCnt % 60

        // Example: intCnt 125 gives mins 2 and secs 5, shown as "02:05"; DecimalFormat("00") pads
        // each part to two digits.
        timeShowTV.text = "${timeFormat.format(mins)}:${timeFormat.format(secs)}"
        // The runnable re-posts itself. It stops only when updateTimer is removed: on reset, on a
        // successful final fetch, or in onDestroy.
        handler.postDelayed(updateTimer, 1000)
    }

    /**
     * Handler() with no Looper argument binds to the thread that constructs the activity, so ticks
     * and polls run on the UI thread and may touch views.
     */
    internal val handler = Handler()
    private val handlerAction = Handler()
    private val updateActionTimer: Runnable = object : Runnable {
        override fun run() {
            doActionJob()
        }
    }

    /**
     * Polls again 2 s after each request is issued, whatever the response. Polling stops only when
     * sendActionToNorneTro removes this callback.
     */
    private fun doActionJob() {
        getActionByAll()
        handlerAction.postDelayed(updateActionTimer, 2000)
    }

    /**
     * Fetches sets since the current keepTime, then moves keepTime to now. The move happens as
     * soon as the request is issued, not when it answers.
     */
    val downAction = PriorityRunnable(PriorityRunnable.Priority.HIGH, Runnable {
        getAction(keepTime)
        keepTime = System.currentTimeMillis()
    })

    val downActionPR = PriorityExecutor(1, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ugym)
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }
        setSupportActionBar(toolbar)
        // setSupportActionBar on the line above must run first, or supportActionBar is null and !!
        // throws.
        supportActionBar!!.title = getString(R.string.edit_action_value)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // initData reads the intent extras and starts registration before any listener is
        // attached.
        initData()
        setSystemServices()
        setLinstener()
    }

    /**
     * The adapter is rebuilt on every start over the same actionDatas list, so rows fetched
     * earlier reappear after a stop and start.
     */
    override fun onStart() {
        queryDataBase()
        setAdapter()
        super.onStart()
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onRestart() {
        restoreObject()
        super.onRestart()
    }

    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This starts the done flow unless the dialog is already showing. super.onBackPressed still
     * runs afterwards, so the activity finishes while the done requests are in flight.
     */
    override fun onBackPressed() {
        if (progressDialog != null) {
            if (!progressDialog!!.isShowing) {
                doneBT.performClick()
            }
        } else {
            doneBT.performClick()
        }
        super.onBackPressed()
    }


    fun initData() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.connect))
        progressDialog!!.setCancelable(false)
        // The cast to a nullable type yields null when the extra is missing instead of throwing.
        curriculumData = intent.getSerializableExtra("CURRICULUM_DATA") as CurriculumData?
        actionData = intent.getSerializableExtra("ADD_NEW_ACTION") as ActionObject?
        val ugymID = intent.getStringExtra("U_GYM_ID")

        //show info
        ug_ac_image_view.setImageURI(actionData!!.actImageUrl)
        // actionData!! throws here if the ADD_NEW_ACTION extra was absent.
        ug_ac_title.text = actionData!!.actionName
        progressDialog!!.show()
        val act = this
        // The dialog is dismissed on either outcome. Any result other than UGResponseHead shows a
        // server error and closes the screen, so polling never starts.
        DownloadTask.getInstance().machineRegister(this, ugymID, object : DownloadDataCallback {
            override fun serverRequest_Callback(objA: Any?) {
                progressDialog!!.dismiss()
                if (objA is UGResponseHead) {
                    keepTime = System.currentTimeMillis()
                    // The first poll runs 2 s after registration; each later poll is scheduled by
                    // doActionJob.
                    handlerAction.postDelayed(updateActionTimer, 2000)
                } else {
                    Helper.showServerError(act)
                    finish()
                }

            }

        })

    }

    fun setAdapter() {
        adapter = UGymActionAdapter(this, actionDatas)
        val mLayoutManager = MyLinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        ac_rv.layoutManager = mLayoutManager
        ac_rv.adapter = adapter
    }

    fun setLinstener() {
        // The first click schedules the first tick one second later. Once the timer has ticked
        // (intCnt > 0), a click stops it, resets the label and clears the count.
        timer_BT.setOnClickListener {
            if (intCnt > 0) {
                handler.removeCallbacks(updateTimer)
                timer_BT.text = getString(R.string.start_timer)
                timeShowTV.text = "00:00"
                intCnt = 0
            } else {
                handler.postDelayed(updateTimer, 1000)
                timer_BT.text = getString(R.string.reset_rest_timer)
            }
        }

        // The done flow is a chain: force close, then the final fetch, then submission. The button
        // is disabled to block repeats and is re-enabled on each failure path and on a failed
        // submission.
        doneBT.setOnClickListener {
            doneBT.isEnabled = false
            if (progressDialog != null){
                if (!progressDialog!!.isShowing){
                    progressDialog!!.show()
                }
            }
            DownloadTask.getInstance().workoutForceClose(this@UGYMActivity, object : DownloadDataCallback {
                override fun serverRequest_Callback(objA: Any?) {
                    if (objA is UGResponseHead) {
                        // The final fetch passes keepTime formatted by sf as "yyyy-MM-dd
                        // HH:mm:ss", while the polls pass keepTime / 1000.
                        DownloadTask.getInstance().workoutOutputLimitTime(this@UGYMActivity, sf.format(keepTime), object : DownloadDataCallback {
                            override fun serverRequest_Callback(objA: Any?) {
                                if (objA is UGResponseHeadGetData) {
                                    // The rest timer stops as soon as the final fetch answers with
                                    // data, whether or not it holds any sets.
                                    handler.removeCallbacks(updateTimer)
                                    // If the final fetch holds sets, the list is rebuilt from them
                                    // and then submitted. If it holds none, the list left by the
                                    // last poll is submitted unchanged.
                                    if (objA.Obj.size > 0) {
                                        // Kept for the addAction chain, which walks objList by
                                        // objSize.
                                        objList = objA.Obj
                                        newAddAction(objA.Obj)
                                    } else {
                                        //send back
                                        sendActionToNorneTro()
                                    }
                                } else {
                                    doneBT.isEnabled = true
                                    if (progressDialog != null){
                                        if (progressDialog!!.isShowing){
                                            progressDialog!!.dismiss()
                                        }
                                    }
                                    Helper.showServerError(this@UGYMActivity)
                                }

                            }

                        })
                    } else {
                        doneBT.isEnabled = true
                        if (progressDialog != null){
                            if (progressDialog!!.isShowing){
                                progressDialog!!.dismiss()
                            }
                        }
                        Helper.showServerError(this@UGYMActivity)
                    }

                }

            })
        }

    }


    /**
     * Fetches the sets since inThisTime, sent as whole seconds. A non-empty answer replaces the
     * displayed list through addOneAction, and an empty answer leaves it as it was.
     */
    private fun getAction(inThisTime: Long) {
        DownloadTask.getInstance().workoutOutputLimitTime(this, "${(inThisTime / 1000)}", object : DownloadDataCallback {
            override fun serverRequest_Callback(objA: Any?) {
                // The label is reapplied on each answer so it reads as running while intCnt > 0.
                if (intCnt > 0) timer_BT.text = getString(R.string.reset_rest_timer)
                if (objA is UGResponseHeadGetData) {
                    if (objA.Obj.size > 0) {
                        addOneAction(objA.Obj)
                    }
                } else {
                    Helper.showServerError(this@UGYMActivity)

                }

            }

        })
    }

    /**
     * Each poll uses the unchanged keepTime from registration, so every answer holds all sets so
     * far and addOneAction rebuilds the whole list. Example: keepTime 12345678 ms is sent as
     * "12345".
     */
    private fun getActionByAll() {
        DownloadTask.getInstance().workoutOutputLimitTime(this, "${(keepTime / 1000)}", object : DownloadDataCallback {
            override fun serverRequest_Callback(objA: Any?) {
                // The answer can arrive after the activity is destroyed; returning early avoids
                // touching its views.
                if (this@UGYMActivity.isDestroyed) {
                    return
                } else {
                    if (intCnt > 0) timer_BT.text = getString(R.string.reset_rest_timer)
                    if (objA is UGResponseHeadGetData) {
                        if (objA.Obj.size > 0) {
                            addOneAction(objA.Obj)
                        }
                    } else {
                        Helper.showServerError(this@UGYMActivity)

                    }
                }
            }

        })
    }

    /**
     * Only the queued timer and poll runnables are removed here; requests already issued still
     * call back later.
     */
    override fun onDestroy() {
        handler.removeCallbacks(updateTimer)
        handlerAction.removeCallbacks(updateActionTimer)
        if (progressDialog != null){
            if (progressDialog!!.isShowing){
                progressDialog!!.dismiss()
            }
        }
        super.onDestroy()
    }

    /**
     * Rebuilds the displayed rows from the fetched sets, ordered by StartTime, and hands the
     * result to the adapter.
     */
    private fun addOneAction(objA:List<UGData>) {
        val obj = objA.sortedBy { it.StartTime }
        // Clearing first stops the sets repeated in each poll's answer from piling up in the list.
        actionDatas.clear()
        for (i in 0 until obj.size) {
            val actD = ActionData()
            // Both branches copy TotalReps; only the unit differs, and it is blank when the
            // template has none.
            if (!TextUtils.isEmpty(actionData!!.operationUnit)) {
                actD.operation = obj[i].TotalReps
                actD.operationUnit = actionData!!.operationUnit
            } else {
                actD.operation = obj[i].TotalReps
                actD.operationUnit = ""
            }
            if (!TextUtils.isEmpty(actionData!!.loadUnit)) {
                // The load follows the user's unit system. Example: a template unit of "lb" for a
                // metric user stores lbToKg(Weight) as "kg"; a matching unit copies Weight
                // unchanged.
                if (actionData!!.loadUnit == "kg" || actionData!!.loadUnit == "lb") {
                    if (Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "kg") {
                        actD.load = obj[i].Weight
                        actD.loadUnit = actionData!!.loadUnit
                    } else if (Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "lb") {
                        actD.load = Helper.lbToKg(obj[i].Weight)
                        actD.loadUnit = "kg"
                    } else if (!Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "kg") {
                        //kg to lb
                        actD.load = Helper.kgToLb(obj[i].Weight).toDouble()
                        actD.loadUnit = "lb"
                    } else if (!Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "lb") {
                        actD.load = obj[i].Weight
                        actD.loadUnit = actionData!!.loadUnit
                    }
                } else {
                    // A non-empty unit other than kg or lb copies Weight with the template's unit
                    // as it stands.
                    actD.load = obj[i].Weight
                    actD.loadUnit = actionData!!.loadUnit
                }
            } else {
                actD.load = 0.0
                actD.loadUnit = ""
            }
            // Duration comes from the template, not from the fetched sets.
            if (!TextUtils.isEmpty(actionData!!.durationUnit)) {
                actD.duration = actionData!!.duration
                actD.durationUnit = actionData!!.durationUnit
            } else {
                actD.duration = 0.0
                actD.durationUnit = ""
            }
            // Rest is measured from the end of set i to the start of set i+1. Example: with 3
            // sets, rows 0 and 1 get computed rest and row 2 gets 30.
            if (i < obj.size - 1) {
                actD.restTime = Helper.getUGRestTime(obj[i].EndTime, obj[i + 1].StartTime)
            } else {
                actD.restTime = 30
            }
            // rpe is fixed at 1 for every row.
            actD.rpe = 1
            actD.muscle = actionData!!.muscle
            actD.wtype = actionData!!.wtype
            actionDatas.add(actD)
        }
        // adapter is created in onStart, which runs before any poll can answer.
        adapter!!.resetData(actionDatas)
    }

    /**
     * Submits actionDatas as one action group. Polling is removed first so no queued poll runs
     * after submission.
     */
    internal fun sendActionToNorneTro() {
        handlerAction.removeCallbacks(updateActionTimer)
        val actions = ActionGroupCreateActions()
        actions.workSheetId = curriculumData?.workSheet?.id
        actions.ownerId = curriculumData?.workSheet?.ownerId
        actions.createBy = NorneTroApplication.getUserData().userId
        actions.nornetroActionId = actionData?.nornetroActionId
        // actionDataFN and actionDataTG both reference the same list.
        actions.actionDataFN = actionDatas
        actions.actionDataTG = actionDatas
        DownloadTask.getInstance().actionGroupCreateActions(this, actions, object : DownloadDataCallback {
            override fun serverRequest_Callback(objA: Any?) {
                // The dialog closes on either outcome. On success the group goes to EventBus
                // subscribers and the screen finishes; on failure the done button is re-enabled so
                // the user can retry.
                progressDialog!!.dismiss()
                if (objA is ResponseData) {
                    val obj = objA.actionGroup
                    EventBus.getDefault().post(obj)
                    finish()
                } else {
                    doneBT.isEnabled = true
                    Helper.showServerError(this@UGYMActivity)
                }

            }

        })
    }

    /**
     * Like addOneAction, the list is rebuilt from the final fetch (every set since keepTime), and
     * the whole list is then submitted.
     */
    internal fun newAddAction(objB:List<UGData>) {
        // Rows are built by the same rules as addOneAction, but the rebuilt list is submitted
        // rather than passed to the adapter.
        val obj = objB.sortedBy { it.StartTime }
        actionDatas.clear()
        for (i in 0 until obj.size) {
            val actD = ActionData()
            if (!TextUtils.isEmpty(actionData!!.operationUnit)) {
                actD.operation = obj[i].TotalReps
                actD.operationUnit = actionData!!.operationUnit
            } else {
                actD.operation = obj[i].TotalReps
                actD.operationUnit = ""
            }
            if (!TextUtils.isEmpty(actionData!!.loadUnit)) {
                if (actionData!!.loadUnit == "kg" || actionData!!.loadUnit == "lb") {
                    if (Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "kg") {
                        actD.load = obj[i].Weight
                        actD.loadUnit = actionData!!.loadUnit
                    } else if (Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "lb") {
                        actD.load = Helper.lbToKg(obj[i].Weight)
                        actD.loadUnit = "kg"
                    } else if (!Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "kg") {
                        //kg to lb
                        actD.load = Helper.kgToLb(obj[i].Weight).toDouble()
                        actD.loadUnit = "lb"
                    } else if (!Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "lb") {
                        actD.load = obj[i].Weight
                        actD.loadUnit = actionData!!.loadUnit
                    }
                } else {
                    actD.load = obj[i].Weight
                    actD.loadUnit = actionData!!.loadUnit
                }
            } else {
                actD.load = 0.0
                actD.loadUnit = ""
            }
            if (!TextUtils.isEmpty(actionData!!.durationUnit)) {
                actD.duration = actionData!!.duration
                actD.durationUnit = actionData!!.durationUnit
            } else {
                actD.duration = 0.0
                actD.durationUnit = ""
            }
            if (i < obj.size - 1) {
                actD.restTime = Helper.getUGRestTime(obj[i].EndTime, obj[i + 1].StartTime)
            } else {
                actD.restTime = 30
            }
            actD.rpe = 1
            actD.muscle = actionData!!.muscle
            actD.wtype = actionData!!.wtype
            actionDatas.add(actD)
        }
        sendActionToNorneTro()
    }

    /**
     * Builds one group from a single UGData. Reps and rest come from each entry of SetInfoList,
     * while every row shares the item's Weight.
     */
    private fun addAction(obj: UGData) {
        val actions = ActionGroupCreateActions()
        actions.workSheetId = curriculumData?.workSheet?.id
        actions.ownerId = curriculumData?.workSheet?.ownerId
        actions.createBy = NorneTroApplication.getUserData().userId
        actions.nornetroActionId = actionData?.nornetroActionId
        actions.actionDataFN = ArrayList()
        for (i in 0 until obj.SetInfoList.size) {
            val actD = ActionData()
            if (!TextUtils.isEmpty(actionData!!.operationUnit)) {
                actD.operation = obj.SetInfoList[i].TotalReps
                actD.operationUnit = actionData!!.operationUnit
            } else {
                actD.operation = obj.SetInfoList[i].TotalReps
                actD.operationUnit = ""
            }
            if (!TextUtils.isEmpty(actionData!!.loadUnit)) {
                if (actionData!!.loadUnit == "kg" || actionData!!.loadUnit == "lb") {
                    if (Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "kg") {
                        actD.load = obj.Weight
                        actD.loadUnit = actionData!!.loadUnit
                    } else if (Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "lb") {
                        actD.load = Helper.lbToKg(obj.Weight)
                        actD.loadUnit = "kg"
                    } else if (!Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "kg") {
                        //kg to lb
                        actD.load = Helper.kgToLb(obj.Weight).toDouble()
                        actD.loadUnit = "lb"
                    } else if (!Helper.userSystemIsMetricSystem() && actionData!!.loadUnit == "lb") {
                        actD.load = obj.Weight
                        actD.loadUnit = actionData!!.loadUnit
                    }
                } else {
                    actD.load = obj.Weight
                    actD.loadUnit = actionData!!.loadUnit
                }
            } else {
                actD.load = 0.0
                actD.loadUnit = ""
            }
            if (!TextUtils.isEmpty(actionData!!.durationUnit)) {
                actD.duration = actionData!!.duration
                actD.durationUnit = actionData!!.durationUnit
            } else {
                actD.duration = 0.0
                actD.durationUnit = ""
            }
            if (i < obj.SetInfoList.size - 1) {
                actD.restTime = Helper.getUGRestTime(obj.SetInfoList[i].EndTime, obj.SetInfoList[i + 1].StartTime)
            } else {
                actD.restTime = 30
            }
            actD.rpe = 1
            actD.muscle = actionData!!.muscle
            actD.wtype = actionData!!.wtype
            actions.actionDataFN!!.add(actD)
        }
        // actionDataTG is the same list as actionDataFN.
        actions.actionDataTG = actions.actionDataFN

        // sends one group per item of objList, chaining to the next on success
        DownloadTask.getInstance().actionGroupCreateActions(this, actions, object : DownloadDataCallback {
            override fun serverRequest_Callback(objA: Any?) {
                if (objA is ResponseData) {
                    val obj = objA.actionGroup
                    EventBus.getDefault().post(obj)
                    // Example: with objList of size 3, the first success sets objSize to 1 and
                    // submits objList[1]. The third success reaches 3, so the dialog closes and
                    // the screen finishes.
                    objSize+=1
                    if (objSize < objList!!.size){
                        addAction(objList!![objSize])
                    }else{
                        progressDialog!!.dismiss()
                        finish()
                    }
                } else {
                    // On failure the chain stops at this item and later items are not sent.
                    Helper.showServerError(this@UGYMActivity)
                }

            }

        })

    }


    /**
     * Empty hook called from onCreate after initData, so anything added here runs with the intent
     * extras already read.
     */
    fun setSystemServices() {

    }

    /**
     * Empty hook called from onStart just before setAdapter.
     */
    fun queryDataBase() {

    }

    /**
     * Empty hook called from onResume on every return to the foreground.
     */
    fun renderUI() {


    }

    /**
     * Empty hook called from onStop before releaseObject.
     */
    fun saveData() {

    }

    fun releaseObject() {

    }

    /**
     * Empty hook called from onRestart, which precedes onStart on a return from stopped.
     */
    fun restoreObject() {

    }

}
