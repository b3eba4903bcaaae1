/*
 * Shows the signed-in user's purchase orders in a swipe-to-refresh list and loads them from the
 * server each time the screen becomes visible. onCreate styles the status bar and toolbar, and
 * initData configures the list before onStart calls setAdapter. setAdapter sends the user's id
 * through DownloadTask and then fills the single OrderListAdapter or shows an empty or error
 * message. The other lifecycle hooks call empty methods and have no effect.
 */
package fit.mohot.andriodapp.ui.MyData

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import fit.mohot.andriodapp.NorneTroApplication
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.View.MyLinearLayoutManager
import fit.mohot.andriodapp.model.OrderData
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.SendDataObject
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper
import kotlinx.android.synthetic.main.activity_bill_history.*
import nornetro.fit.coachassistant.Adapter.OrderListAdapter
import java.util.ArrayList


class BillHistoryActivity : AppCompatActivity() {

    /**
     * Built from the first non-empty response and refilled with reSetData on later loads.
     */
    private var adapter: OrderListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_history)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.title =  getString(R.string.bill_history)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initData()
        setSystemServices()
        setLinstener()
    }

    /**
     * Runs on first launch and on every return to the screen, so the orders are fetched again each
     * time.
     */
    override fun onStart() {
        queryDataBase()
        setAdapter()
        super.onStart()
    }


    override fun onResume() {
        //刷新UI
        renderUI()
        super.onResume()
    }

    override fun onRestart() {
        //恢复保存的对象
        restoreObject()
        super.onRestart()
    }

    override fun onStop() {
        //保存数据
        saveData()
        //释放对象
        releaseObject()
        super.onStop()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean =  when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * data
     */
    fun saveData() {}
    fun queryDataBase() {}
    fun restoreObject() {}
    fun releaseObject() {}

    /**
     * UI
     */
    fun renderUI() {}

    fun initData(){
        swipe_target.layoutManager = MyLinearLayoutManager(this@BillHistoryActivity)
        // Load-more is off, so the layout offers only refresh, and all orders come from one
        // request.
        swipeToLoadLayout.setLoadMoreEnabled(false)
    }
    fun setAdapter() {
        val sendData = SendDataObject()
        // The request is scoped to the current user's id from the application's user data.
        sendData.ownerId = NorneTroApplication.getUserData().userId
        // The spinner stays on until the callback turns it off, which happens for every outcome
        // except a destroyed activity.
        swipeToLoadLayout.setRefreshing(true)
        DownloadTask.getInstance().getMyPurchaseOrders(this@BillHistoryActivity,sendData,object : DownloadDataCallback {
            override fun serverRequest_Callback(requestId: Any?) {
                // A response that arrives after the activity is destroyed is ignored, so no view
                // is touched.
                if (isDestroyed) {
                    return
                }

                swipeToLoadLayout.setRefreshing(false)
                if (requestId is ResponseData) {
                    // The empty message is hidden for every ResponseData and shown again, with the
                    // no_bill_history text, only when the order list is empty.
                    no_data_tv.visibility = View.GONE
                    if (requestId.orders.size > 0) {
                        if (adapter != null && adapter != null) {
                            // The orders list must be an ArrayList for this cast to succeed.
                            adapter?.reSetData(requestId.orders as ArrayList<OrderData>)
                        } else {
                            adapter = OrderListAdapter(requestId.orders as ArrayList<OrderData>)
                            swipe_target.adapter = adapter
                        }
                    } else {
                        no_data_tv.text = getText(R.string.no_bill_history)
                        no_data_tv.visibility = View.VISIBLE
                    }
                } else {
                    // Any callback value that is not a ResponseData is treated as a server
                    // failure.
                    Helper.showServerError(this@BillHistoryActivity)
                }

            }
        })
    }

    /**
     * listener
     */
    fun setSystemServices() {}
    fun setLinstener() {}

}
