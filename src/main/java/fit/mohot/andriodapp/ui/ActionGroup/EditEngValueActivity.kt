/*
 * Shows six pairs of an effort rating and a time, pre-filled from the work sheet in the launching
 * intent, and lets the user adjust them while a summary of total time, load and average rating
 * updates. onCreate runs initData to estimate and display the values, then setLinstener wires
 * every spinner and time field so each edit writes into engValData and calls restTitleData.
 * restTitleData recomputes the summary and posts engValData on the EventBus. The finish button
 * sends two requests in order, updating the action groups and then signing the work sheet, and
 * closes with RESULT_OK only when both return a ResponseData.
 */
package fit.mohot.andriodapp.ui.ActionGroup

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import fit.mohot.andriodapp.IntentObject.CurriculumData
import fit.mohot.andriodapp.NorneTroApplication
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.View.RMEditText
import fit.mohot.andriodapp.model.AutoEngValueData
import fit.mohot.andriodapp.model.EngValData
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.SendDataObject
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper
import fit.mohot.andriodapp.util.MyContextWrapper
import fit.mohot.andriodapp.util.MyMath

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_edit_eng_value.*

import org.greenrobot.eventbus.EventBus

class EditEngValueActivity : AppCompatActivity() {

    /**
     * Read from the "CURRICULUM_DATA" intent extra and null when that extra is absent. Its work
     * sheet supplies the action groups for the estimate and the owner id, sheet id and action
     * groups for both server requests.
     */
    private var curriculumData: CurriculumData? = null
    /**
     * The one mutable record of the six ratings (engNR) and six times (engNT). The listeners, the
     * summary, the EventBus post and the sign request all use this same object.
     */
    private var engValData: EngValData = EngValData()

    override  fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_eng_value)

        // statusBarColor only exists from API 21, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.edit_eng_value)


        initData()
        setSystemServices()
        setLinstener()
    }

    override  fun onStart() {
        queryDataBase()
        setAdapter()
        super.onStart()
    }

    override  fun onResume() {
        renderUI()
        super.onResume()
    }

    override  fun onRestart() {
        restoreObject()
        super.onRestart()
    }

    override  fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    /**
     * Every resource and string lookup in this activity goes through the context returned by
     * MyContextWrapper.wrap.
     */
    override  fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase))
    }

    override  fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        //noinspection SimplifiableIfStatement
        when (id) {
            // The up arrow behaves like back, so the caller gets the default result rather than
            // RESULT_OK.
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun initData() {


        // One adapter built from R.array.RPE_engValue is shared by all six spinners. Spinner
        // position p stands for rating p + 1 throughout this class.
        val spadapter = ArrayAdapter
                .createFromResource(this, R.array.RPE_engValue, R.layout.spinner_center_item)
        spadapter.setDropDownViewResource(R.layout.spinner_center_item)

        evR0.setAdapter(spadapter)
        evR1.setAdapter(spadapter)
        evR2.setAdapter(spadapter)
        evR3.setAdapter(spadapter)
        evR4.setAdapter(spadapter)
        evR5.setAdapter(spadapter)

        // All six time fields get the same settings: a setSkip of 0.5 and a maximum value of
        // 1440.0.
        evT0.setSkip(0.5)
        evT1.setSkip(0.5)
        evT2.setSkip(0.5)
        evT3.setSkip(0.5)
        evT4.setSkip(0.5)
        evT5.setSkip(0.5)

        evT0.setMaxValue(1440.0)
        evT1.setMaxValue(1440.0)
        evT2.setMaxValue(1440.0)
        evT3.setMaxValue(1440.0)
        evT4.setMaxValue(1440.0)
        evT5.setMaxValue(1440.0)


        engValData.eng0R = 1
        engValData.eng1R = 1
        engValData.eng2R = 1
        engValData.eng3R = 1
        engValData.eng4R = 1
        engValData.eng5R = 1

        engValData.eng0T = 0.0
        engValData.eng1T = 0.0
        engValData.eng2T = 0.0
        engValData.eng3T = 0.0
        engValData.eng4T = 0.0
        engValData.eng5T = 0.0

        val i = intent
        // When the extra is missing, the cast yields null, the loop below is skipped, and the
        // estimates come from six fresh AutoEngValueData objects.
        curriculumData = i.getSerializableExtra("CURRICULUM_DATA") as CurriculumData?

        var autoEngValueDataList = arrayOf(
                AutoEngValueData(),
                AutoEngValueData(),
                AutoEngValueData(),
                AutoEngValueData(),
                AutoEngValueData(),
                AutoEngValueData()
        )

        // Each null check guards the !! dereferences in the loop header.
        if (curriculumData != null
                && curriculumData!!.workSheet != null
                && curriculumData!!.workSheet!!.actionGroups != null)
            for (aGroup in curriculumData!!.workSheet!!.actionGroups!!.iterator()) {
                // groups in state 1 are left out of the estimate
                if (aGroup.agState != 1) {
                    for (action in aGroup._actionDataFN!!.iterator()) {
                        // autoEngValueNoShow returns the array to use next, so the result replaces
                        // the list and accumulates over every action in every group that is not
                        // skipped. The group's aTag is passed along with each action.
                        autoEngValueDataList = MyMath.getInstance().autoEngValueNoShow(action, autoEngValueDataList, aGroup.aTag)
                    }
                }
            }

        // Each rating becomes the result of avgIntList over the rpeData collected for its slot.
        engValData.eng0R = MyMath.getInstance().avgIntList(autoEngValueDataList[0].rpeData)
        engValData.eng1R = MyMath.getInstance().avgIntList(autoEngValueDataList[1].rpeData)
        engValData.eng2R = MyMath.getInstance().avgIntList(autoEngValueDataList[2].rpeData)
        engValData.eng3R = MyMath.getInstance().avgIntList(autoEngValueDataList[3].rpeData)
        engValData.eng4R = MyMath.getInstance().avgIntList(autoEngValueDataList[4].rpeData)
        engValData.eng5R = MyMath.getInstance().avgIntList(autoEngValueDataList[5].rpeData)

        engValData.eng0T = Math.round(autoEngValueDataList[0].totalTime / 60.0).toDouble()
        engValData.eng1T = Math.round(autoEngValueDataList[1].totalTime / 60.0).toDouble()
        engValData.eng2T = Math.round(autoEngValueDataList[2].totalTime / 60.0).toDouble()
        engValData.eng3T = Math.round(autoEngValueDataList[3].totalTime / 60.0).toDouble()
        engValData.eng4T = Math.round(autoEngValueDataList[4].totalTime / 60.0).toDouble()
        engValData.eng5T = Math.round(autoEngValueDataList[5].totalTime / 60.0).toDouble()

        // Ratings map back to spinner positions by subtracting 1, the reverse of position + 1 in
        // the listeners.
        evR0.setSelection(engValData.eng0R - 1)
        evR1.setSelection(engValData.eng1R - 1)
        evR2.setSelection(engValData.eng2R - 1)
        evR3.setSelection(engValData.eng3R - 1)
        evR4.setSelection(engValData.eng4R - 1)
        evR5.setSelection(engValData.eng5R - 1)

        evT0.setValue(engValData.eng0T)
        evT1.setValue(engValData.eng1T)
        evT2.setValue(engValData.eng2T)
        evT3.setValue(engValData.eng3T)
        evT4.setValue(engValData.eng4T)
        evT5.setValue(engValData.eng5T)

    }

    fun queryDataBase() {


    }

    fun setAdapter() {

    }

    fun renderUI() {


    }

    fun setLinstener() {

        evR0.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // A spinner usually reports its initial selection after layout as well, so this
                // can run without a user touch and still refresh the summary.
                engValData.eng0R = position + 1
                restTitleData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Another interface callback
            }
        })

        evR1.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                engValData.eng1R = position + 1
                restTitleData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Another interface callback
            }
        })

        evR2.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                engValData.eng2R = position + 1
                restTitleData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Another interface callback
            }
        })
        evR3.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                engValData.eng3R = position + 1
                restTitleData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Another interface callback
            }
        })

        evR4.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                engValData.eng4R = position + 1
                restTitleData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Another interface callback
            }
        })

        evR5.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                engValData.eng5R = position + 1
                restTitleData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Another interface callback
            }
        })

        evT0.setOnDataChangeListener(object : RMEditText.OnDataChangeListener {
            override fun onChange(view: View?) {
                // getValue is read back from the field, so engValData holds whatever value the
                // field reports.
                engValData.eng0T = evT0.getValue()
                restTitleData()
            }
        })

        evT1.setOnDataChangeListener(object : RMEditText.OnDataChangeListener {
            override fun onChange(view: View?) {
                engValData.eng1T = evT1.getValue()
                restTitleData()
            }
        })

        evT2.setOnDataChangeListener(object : RMEditText.OnDataChangeListener {
            override fun onChange(view: View?) {
                engValData.eng2T = evT2.getValue()
                restTitleData()
            }
        })
        evT3.setOnDataChangeListener(object : RMEditText.OnDataChangeListener {
            override fun onChange(view: View?) {
                engValData.eng3T = evT3.getValue()
                restTitleData()
            }
        })
        evT4.setOnDataChangeListener(object : RMEditText.OnDataChangeListener {
            override fun onChange(view: View?) {
                engValData.eng4T = evT4.getValue()
                restTitleData()
            }
        })
        evT5.setOnDataChangeListener(object : RMEditText.OnDataChangeListener {
            override fun onChange(view: View?) {
                engValData.eng5T = evT5.getValue()
                restTitleData()
            }
        })

        finish_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The times are read again from the fields, so the request carries exactly what
                // the fields show at the moment of the tap.
                engValData.eng0T = evT0.getValue()
                engValData.eng1T = evT1.getValue()
                engValData.eng2T = evT2.getValue()
                engValData.eng3T = evT3.getValue()
                engValData.eng4T = evT4.getValue()
                engValData.eng5T = evT5.getValue()

                // The button stays disabled while requests are pending, which blocks duplicate
                // submissions. Each failure branch turns it back on.
                finish_bt.isEnabled = false

                val sendData1 = SendDataObject()
                sendData1.ownerId = curriculumData?.workSheet?.ownerId
                sendData1.workSheetId = curriculumData?.workSheet?.id
                sendData1.actionGroups = curriculumData?.workSheet?.actionGroups
                sendData1.modifyBy = NorneTroApplication.getUserData().userId
                // The first request sends the work sheet's action groups, with the current user as
                // modifyBy. Signing is nested in its callback, so it only starts after this update
                // returns a ResponseData.
                DownloadTask.getInstance().updateActionGroupsInWS(applicationContext, sendData1, object : DownloadDataCallback {
                    override fun serverRequest_Callback(obj: Any?) {

                        if (obj is ResponseData) {
                            val sendData = SendDataObject()
                            sendData.ownerId = curriculumData?.workSheet?.ownerId
                            sendData.workSheetId = curriculumData?.workSheet?.id
                            sendData.signId = NorneTroApplication.getUserData().userId
                            // The sign request carries the shared engValData object, including any
                            // ratings picked by the user.
                            sendData.engVal = engValData
                            DownloadTask.getInstance().signWorkSheet(applicationContext, sendData, object : DownloadDataCallback {
                                override fun serverRequest_Callback(obj: Any?) {
                                    if (obj is ResponseData) {
                                        // Only this path reports success. Any callback value that
                                        // is not a ResponseData, including null, counts as a
                                        // server error.
                                        setResult(AppCompatActivity.RESULT_OK)
                                        finish()
                                    } else {
                                        finish_bt.isEnabled = true
                                        Helper.showServerError(applicationContext)
                                    }
                                }
                            })

                        } else {
                            finish_bt.isEnabled = true
                            Helper.showServerError(applicationContext)
                        }
                    }
                })

            }
        })

    }

    fun setSystemServices() {


    }

    fun saveData() {

    }

    fun restoreObject() {


    }

    fun releaseObject() {

    }

    /**
     * Derives the summary from engValData. Total time is the sum of the six times, and load is the
     * sum of each time multiplied by its rating. The average rating is load divided by time. For
     * example, T0 = 10 with R0 = 5 and T1 = 20 with R1 = 2 give time 30, load 90 and rating 3.
     */
    fun restTitleData() {
        val time = engValData.eng0T + engValData.eng1T + engValData.eng2T + engValData.eng3T + engValData.eng4T + engValData.eng5T
        val engVal = engValData.eng0T * engValData.eng0R + engValData.eng1T * engValData.eng1R + engValData.eng2T * engValData.eng2R + engValData.eng3T * engValData.eng3R + engValData.eng4T * engValData.eng4R + engValData.eng5T * engValData.eng5R

        // The pattern ",###.#" groups thousands and keeps at most one decimal, so 1234.56 shows as
        // "1,234.6". The load and rating patterns keep up to two decimals.
        title_time.text = DecimalFormat(",###.#").format(time)
        title_eng.text = DecimalFormat(",###.##").format(engVal)
        // A zero time would make the division produce NaN or Infinity for doubles, so the rating
        // shows 0 instead. A zero load would give 0 either way.
        if (time == 0.0 || engVal == 0.0) {
            title_rpe.text = 0.toString()
        } else {
            title_rpe.text = DecimalFormat(",###.##").format(engVal / time)
        }

        // Every edit posts the same engValData instance, so subscribers see later changes to it as
        // well.
        EventBus.getDefault().post(engValData)
    }
}
