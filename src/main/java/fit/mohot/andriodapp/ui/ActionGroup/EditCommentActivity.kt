/*
 * Screen for editing a comment and the action groups attached to it, starting from an
 * UpdateCommentData passed in the intent. initData fills the text box and picks which panel to
 * show, and the listeners then write each edit straight into upData. The save item in the menu
 * compares an MD5 of upData's JSON with the one taken at start: if they match it just finishes,
 * otherwise it uploads a copy and finishes once a ResponseData comes back. initData has to run
 * before setLinstener, because the listeners dereference upData with !!.
 */
package fit.mohot.andriodapp.ui.ActionGroup

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import fit.mohot.andriodapp.Adapter.CommendActionAdapter
import fit.mohot.andriodapp.Adapter.CommendListActionAdapter
import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.View.BaseDialog
import fit.mohot.andriodapp.View.CurriculumMenuView
import fit.mohot.andriodapp.View.MyLinearLayoutManager
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.UpdateCommentData
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper

import kotlinx.android.synthetic.main.activity_edit_comment.*

class EditCommentActivity : BaseCurriculumAppCompatActivity() {

    // The object being edited. Listeners change it in place, and the save handler reads from it.
    private var upData: UpdateCommentData? = null

    // MD5 of the data as received, used to tell whether anything was edited
    private var keepData: String? = null

    // Progress dialog shown during an upload. It is recreated on each save, dismissed in the
    // callback and dropped again on restart.
    private var mProgressDialog: ProgressDialog? = null

    // Adapter for the list of attached action groups. It is created the first time that list has
    // entries, and after that it gets new data through resetData.
    var mAdapter: CommendListActionAdapter?=null

    fun getUpData(): UpdateCommentData? {
        return upData
    }

    fun setUpData(upData: UpdateCommentData?) {
        this.upData = upData
    }

    fun getKeepData(): String? {
        return keepData
    }

    fun setKeepData(keepData: String?) {
        this.keepData = keepData
    }

    fun getMProgressDialog(): ProgressDialog? {
        return mProgressDialog
    }

    fun setMProgressDialog(mProgressDialog: ProgressDialog?) {
        this.mProgressDialog = mProgressDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_comment)
        // statusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.edit)
        // initData sets upData and keepData, which the listeners set up after it rely on.
        initData()
        setSystemServices()
        setLinstener()
    }

    fun setSystemServices() {
    }

    override fun onStart() {
        queryDataBase()
        setAdapter()
        super.onStart()

    }

    fun queryDataBase() {
    }

    fun setAdapter() {
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    fun renderUI() {
    }

    override fun onRestart() {
        restoreObject()
        super.onRestart()
    }

    fun restoreObject() {
        // Only a dialog that is showing is dismissed and cleared; one that exists but is hidden
        // stays referenced.
        if (mProgressDialog != null) if (mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
        // With the adapter cleared, the next confirm in the add dialog builds a fresh one and
        // attaches it to ac_list.
        if (mAdapter!=null){
            mAdapter = null

        }
    }

    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    fun saveData() {
    }

    fun releaseObject() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts as back and skips the save check, so unsaved edits are
                // dropped.
                super@EditCommentActivity.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.curriculum_menu, menu)
        val item = menu.findItem(R.id.menu_icon)
        val view = item.actionView as CurriculumMenuView
        view.setSaveMode()
        view.setOnClickListener(object : CurriculumMenuView.OnClickListener {
            override fun onClickListener(view: View, start: Boolean) {
                // Example: the user types into the text and then restores it, so the JSON, and
                // with it the MD5, is the same as at start, and the screen closes without
                // uploading.
                if (!keepData.equals(Helper.getMd5(Gson().toJson(upData)))) {

                    // Only text, id and attached groups are copied into the request;
                    // actionGroupList is not sent.
                    val data = UpdateCommentData()
                    data.commentText = upData!!.commentText
                    data.commentId = upData!!.commentId
                    data.moreAG = upData!!.moreAG
                    // Any earlier dialog is dismissed so that only one is on screen.
                    if (mProgressDialog != null) {
                        mProgressDialog!!.dismiss()
                        mProgressDialog = null

                    }
                    mProgressDialog = ProgressDialog(this@EditCommentActivity)
                    mProgressDialog!!.setCancelable(false)
                    mProgressDialog!!.setMessage(getString(R.string.uploading))
                    mProgressDialog!!.show()
                    DownloadTask.getInstance().updateComment2(this@EditCommentActivity, data, object : DownloadDataCallback {
                        override fun serverRequest_Callback(obj: Any?) {
                            mProgressDialog?.dismiss()
                            // Any other result, null included, shows a server error and leaves the
                            // screen open so the user can save again.
                            if (obj is ResponseData) {
                                finish()
                            } else Helper.showServerError(applicationContext)
                        }
                    })
                } else finish()
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    fun initData() {
        val layoutParams = MyLinearLayoutManager(this)
        layoutParams.orientation = LinearLayoutManager.VERTICAL
        ac_list.layoutManager = layoutParams
        // The non-null cast throws if the extra is missing or has another type.
        val curriculumActionData = intent.getSerializableExtra("COMMEND_DATA") as UpdateCommentData
        upData = curriculumActionData
        // The hash is taken before any listener is registered, so it reflects the data as
        // received.
        keepData = Helper.getMd5(Gson().toJson(upData))
        commend_ET.setText(upData!!.commentText)
        // There are three cases: with attached groups the list is shown; with none attached but
        // groups available, the add link is shown; with neither, both are hidden.
        if (upData!!.moreAG != null && upData!!.moreAG!!.size > 0) {
            add_action_tv.visibility = View.GONE
            action_ll.visibility = View.VISIBLE
            if (mAdapter==null) {
                mAdapter = CommendListActionAdapter(this@EditCommentActivity, upData!!.moreAG)
                ac_list.adapter = mAdapter
            }else mAdapter!!.resetData(upData!!.moreAG)
        }else if (upData!!.actionGroupList != null && upData!!.actionGroupList!!.size>0){
            add_action_tv.visibility = View.VISIBLE
            action_ll.visibility = View.GONE
        }
        else {
            add_action_tv.visibility = View.GONE
            action_ll.visibility = View.GONE
        }
    }

    fun setLinstener(){
        delete_action_IV.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                action_ll.visibility = View.GONE
                // Clearing moreAG changes the JSON, so the next save uploads. The list adapter
                // keeps its old rows, but its panel is hidden.
                if (getUpData()!=null) getUpData()!!.moreAG = null
                add_action_tv.visibility = View.VISIBLE
            }

        })
        // The watcher is added after setText in initData, so filling the box does not trigger it.
        commend_ET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence,
                                       start: Int, before: Int, count: Int) {
                // The text is trimmed. For example, "hi" edited to "hi " stores "hi", the hash is
                // unchanged, and no upload happens.
                getUpData()!!.commentText = commend_ET.text.toString().trim()
            }
        })
        add_action_tv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog adapter gets both the available groups and the currently attached
                // ones.
                val adapter = CommendActionAdapter(this@EditCommentActivity,getUpData()!!.actionGroupList,getUpData()!!.moreAG)
                val contentView = RecyclerView(this@EditCommentActivity)
                val layoutParams = MyLinearLayoutManager(this@EditCommentActivity)
                layoutParams.orientation = LinearLayoutManager.VERTICAL
                contentView.layoutManager = layoutParams
                contentView.adapter = adapter
                BaseDialog(this@EditCommentActivity).setTitle(getString(R.string.add_action_to_commend)).addContentView(contentView).setButton(getString(android.R.string.ok),object : BaseDialog.OnAddContentViewClickListener {
                    override fun onClick(view: View, baseDialog: BaseDialog?) {
                        // The dialog closes before the selection is read. An empty or null
                        // selection leaves moreAG as it was.
                        baseDialog!!.dismiss()

                        if (adapter.getSelectedData()!=null && adapter.getSelectedData().size>0){
                            add_action_tv.visibility = View.GONE
                            action_ll.visibility = View.VISIBLE
                            // The selection replaces the previous attached groups and does not add
                            // to them.
                            getUpData()!!.moreAG = adapter.getSelectedData()
                            if (mAdapter==null) {
                                mAdapter = CommendListActionAdapter(this@EditCommentActivity, getUpData()!!.moreAG)
                                ac_list.adapter = mAdapter
                            }else mAdapter!!.resetData(getUpData()!!.moreAG)
                        }
                    }

                }).show()
            }

        })
    }

}
