/*
 * Shows the users who gave a thumbs-up on one worksheet, fetched from the server each time the
 * screen starts. onCreate styles the status bar and toolbar, and titles the bar with the like
 * label followed by the USERDATA_SIZE extra. It also gives the RecyclerView its layout manager.
 * onStart then calls setAdapter, which asks DownloadTask for the worksheet's data using the
 * USERDATA_WORKSHEET_ID extra. The callback builds a LikeListAdapter from the response's user list
 * and puts it on that same RecyclerView, or shows a server error. Tapping a user opens
 * BusinessCardActivity for that user's id.
 */
package fit.mohot.andriodapp.ui.Rank

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.Adapter.LikeListAdapter
import fit.mohot.andriodapp.View.MyLinearLayoutManager
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.SendDataObject
import fit.mohot.andriodapp.model.UserData
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper

class LikeListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_like_list)

        // A status bar colour can only be set from API 21 on. The translucent flag is cleared and
        // the bar-background flag is added so that the window draws the black colour itself.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }

        this.setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The count in the title comes from the caller's extra, not from the fetched list, and
        // defaults to 0 when the extra is absent; for example, the title reads "<like label> 0".
        val size = intent.getIntExtra("USERDATA_SIZE",0)
        supportActionBar?.setTitle(getString(R.string.like_bt)+" "+size.toString())

        initData()
        setSystemServices()
        setLinstener()
    }

    /**
     * This runs on the first start and again after every return from the stopped state, so the
     * list is requested again and the adapter is replaced each time.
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

    /**
     * The toolbar's up arrow goes through onBackPressed, so it behaves exactly like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setSystemServices() {
    }


    /**
     * The layout manager is set once here in onCreate; setAdapter later reuses the same
     * RecyclerView and relies on it already having a layout manager.
     */
    fun initData() {
        val layoutManager = MyLinearLayoutManager(this)
        val recyclerView = findViewById(R.id.user_RV) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)

    }

    fun setAdapter() {
        val responseCallback = object : DownloadDataCallback {
            override
            fun serverRequest_Callback(obj: Any?) {
                if (obj is ResponseData) {
                    val obj1 : ResponseData = obj
                    // Both a null user list and an empty user list take the server-error branch,
                    // so the list is only shown when it holds at least one user.
                    if(obj1.tumbUpUserData!=null && obj1.tumbUpUserData.size>0){
                        val adapter = LikeListAdapter(this@LikeListActivity, obj1.tumbUpUserData)
                        val recyclerView = findViewById(R.id.user_RV) as RecyclerView

                        adapter.setOnItemClickLitener(object : LikeListAdapter.OnItemClickLitener {
                            override fun onItemClick(type: Int, userData: UserData) {
                                val intent = Intent(this@LikeListActivity, BusinessCardActivity::class.java)
                                intent.putExtra("BUSINESS_CARD_ID", userData.id)
                                startActivity(intent)
                            }
                        })

                        recyclerView.setAdapter(adapter)
                    }else{
                        Helper.showServerError(this@LikeListActivity)
                    }
                } else {
                    Helper.showServerError(this@LikeListActivity)
                }
            }
        }

        var serverData = SendDataObject()
        // getStringExtra returns null when the caller did not supply the worksheet id, and that
        // null is sent as the request's wsId.
        serverData.wsId =  intent.getStringExtra("USERDATA_WORKSHEET_ID")
        DownloadTask.getInstance().getWSTUWithUserData(this, serverData, responseCallback)
    }

    fun queryDataBase() {

    }

    fun releaseObject() {

    }

    fun renderUI() {
    }

    fun setLinstener() {
    }

    fun saveData() {
    }

    fun restoreObject() {
    }

}
