/*
 * Lists the signed-in user's Facebook friends who also have accounts in this app, and lets the
 * user open a friend's card or send a buddy request. On every resume, renderUI asks the Graph API
 * for the friends list and sends up to 100 of their ids to the server through DownloadTask. If the
 * server returns matching users, setAdapter fills the RecyclerView with them; otherwise the list
 * is hidden and a message TextView is shown in its place. Each adapter row has two callbacks: one
 * opens BusinessCardActivity, the other shows a greeting dialog and sends the request.
 */
package fit.mohot.andriodapp.ui.MyData

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.google.gson.Gson

import fit.mohot.andriodapp.Adapter.AddBuddyOrOtherAdapter
import fit.mohot.andriodapp.NorneTroApplication
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.View.BaseDialog
import fit.mohot.andriodapp.View.MyLinearLayoutManager
import fit.mohot.andriodapp.model.FaceBookFriendsData
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.SendDataObject
import fit.mohot.andriodapp.model.UserData
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper

import fj.edittextcount.lib.FJEditTextCount

class FindFBFriendActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_fb_friend)
        // setStatusBarColor only exists from Lollipop, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(getResources().getColor(R.color.black))
        }
        // The layout must contain a Toolbar with id toolbar, or the supportActionBar!! calls below
        // throw.
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar!!.setTitle(getString(R.string.find_fb_friends))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // This runs in onCreate, before renderUI in onResume, so the RecyclerView already has a
        // layout manager when setAdapter attaches an adapter.
        initData()
        setSystemServices()
        setLinstener()
    }

    override fun onStart() {
        queryDataBase()
        super.onStart()
    }

    /**
     * Because renderUI runs on every resume, the friends list is fetched again and a new adapter
     * is built each time the activity comes back to the front.
     */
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
     * The Up arrow in the toolbar behaves the same as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun initData() {
        val recyclerView = findViewById(R.id.swipe_target) as RecyclerView
        recyclerView.layoutManager = MyLinearLayoutManager(this)
        val swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout) as SwipeToLoadLayout
        // Load-more is turned off because all matches arrive in one response to a single request
        // of at most 100 ids.
        swipeToLoadLayout.setLoadMoreEnabled(false)
    }

    /**
     * Each call replaces the RecyclerView's adapter. Both listeners receive the UserData of the
     * row that was tapped.
     */
    fun setAdapter(dataList:List<UserData>){
        var mAdapter = AddBuddyOrOtherAdapter(this.baseContext,dataList)
        var mRecyclerView = findViewById(R.id.swipe_target) as RecyclerView
        mRecyclerView.adapter = mAdapter
        // The image callback opens BusinessCardActivity with the tapped user's id under
        // BUSINESS_CARD_ID. It dereferences data with !!.
        mAdapter.setOnItemImageViewClickLitener(object : AddBuddyOrOtherAdapter.OnItemImageViewClickLitener{
            override fun onInviteButtonClick(view: View?,data: UserData?) {
                val intent = Intent(this@FindFBFriendActivity, BusinessCardActivity::class.java)
                intent.putExtra("BUSINESS_CARD_ID",data!!.id)
                startActivity(intent)
            }
        })
        mAdapter.setOnItemInviteButtonClickLitener(object : AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener{
            override fun onInviteButtonClick(button: Button?,data:UserData?) {
                var dialogView = LayoutInflater.from(this@FindFBFriendActivity).inflate(R.layout.input_ui_layout, null, false)
                lateinit var edit: FJEditTextCount
                edit = dialogView.findViewById(R.id.fjEdit) as FJEditTextCount
                // Fills the field with the greeting that was last sent, if one was saved.
                if(Helper.getSayHiString()!=null){
                    edit.setText(Helper.getSayHiString())
                }
                BaseDialog(this@FindFBFriendActivity).setTitle(getString(R.string.add_new_friend)).addContentView(dialogView).setButton(getString(R.string.send), object : BaseDialog.OnAddContentViewClickListener {
                    override fun onClick(view: View, dialog: BaseDialog) {
                        dialog.dismiss()
                        // Disables the button before the request so extra taps cannot send a
                        // second request. It is enabled again only if the request fails.
                        button!!.isEnabled = false
                        val sendDataObject = SendDataObject()
                        sendDataObject.myOwnerId = NorneTroApplication.getUserData()!!.userId
                        sendDataObject.buddyOwnerId = data!!.id
                        // A message is sent and saved only when the field is not empty. Only the
                        // saved copy is trimmed: typing " hi " sends " hi " but saves "hi".
                        if(!TextUtils.isEmpty(edit.text)) {
                            sendDataObject.userMessage = edit.text
                            Helper.saveSayHiString(edit.text.trim { it <= ' ' })
                        }
                        DownloadTask.getInstance().requestAsBuddy(this@FindFBFriendActivity,sendDataObject,object: DownloadDataCallback{
                            override fun serverRequest_Callback(result: Any?) {
                                if(result is ResponseData){
                                    // On success, the row's wait flag becomes 1 and the button
                                    // stays disabled with the invited text.
                                    data.wait = 1
                                    button.text = getString(R.string.invited_by_name)
                                }else{
                                    // Any result that is not a ResponseData counts as a failure.
                                    button!!.isEnabled = true
                                    Helper.showServerError(this@FindFBFriendActivity)
                                }
                            }
                        })
                    }
                }).show()
            }
        })
    }

    fun renderUI(){
        // Asks the Graph API for the friends edge of the stored openId, using the current Facebook
        // access token.
        val request = GraphRequest(
                AccessToken.getCurrentAccessToken(), "/" + NorneTroApplication.getUserData()!!.openId + "/friends", null, HttpMethod.GET,
                GraphRequest.Callback {
                    // If the activity was destroyed before the response arrived, the result is
                    // dropped and no views are touched.
                    if(this@FindFBFriendActivity.isDestroyed ){
                        Helper.log("AAAAAAA")
                        return@Callback
                    }
                    val gson = Gson()
                    // A missing body, or a body with no data field, leaves facebookFriendsData or
                    // its data null, and the branch below then shows the error text.
                    val facebookFriendsData = gson.fromJson(it?.getRawResponse(), FaceBookFriendsData::class.java)
                    Helper.log("AAAAAAA "+it!!.rawResponse)
                    if(facebookFriendsData?.data==null){
                        findViewById<RecyclerView>(R.id.swipe_target).visibility = View.GONE
                        findViewById<TextView>(R.id.fb_no_data_tv).visibility = View.VISIBLE
                        (findViewById(R.id.fb_no_data_tv) as TextView).text = getString(R.string.fb_error)
                    }else if(facebookFriendsData.data.size>=1){
                        val sendDataObject = SendDataObject()
                        sendDataObject.openIds = java.util.ArrayList()
                        for(data in facebookFriendsData.data){
                            sendDataObject.openIds.add(data.id)
                            // Caps the lookup at 100 ids. With 250 friends only the first 100 are
                            // checked, but the no-match message still shows
                            // facebookFriendsData.data.size.
                            if(sendDataObject.openIds.size>=100){
                                break
                            }
                        }
                        // The owner is identified by id here, whereas the buddy request above uses
                        // userId.
                        sendDataObject.ownerId = NorneTroApplication.getUserData()!!.id
                        DownloadTask.getInstance().checkFBUsersInNornetro(this,sendDataObject,object: DownloadDataCallback{
                            override fun serverRequest_Callback(result: Any?) {
                                // This is checked again because the activity can close while the
                                // server call is pending.
                                if(isDestroyed){
                                    return
                                }
                                if(result is ResponseData){
                                    val completeList = result.userList
                                    // An empty userList means none of the friends checked use the
                                    // app, so the message reports how many Facebook friends were
                                    // found.
                                    if(completeList.size>0){
                                        findViewById<RecyclerView>(R.id.swipe_target).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.fb_no_data_tv).visibility = View.GONE
                                        setAdapter(completeList)
                                    }else{
                                        findViewById<RecyclerView>(R.id.swipe_target).visibility = View.GONE
                                        findViewById<TextView>(R.id.fb_no_data_tv).visibility = View.VISIBLE
                                        (findViewById(R.id.fb_no_data_tv) as TextView).text = getString(R.string.no_fb_friends_data,facebookFriendsData.data.size.toString())
                                    }
                                }else{
                                    Helper.showServerError(this@FindFBFriendActivity)

                                }
                            }
                        })
                    }else{
                        findViewById<RecyclerView>(R.id.swipe_target).visibility = View.GONE
                        findViewById<TextView>(R.id.fb_no_data_tv).visibility = View.VISIBLE
                        (findViewById(R.id.fb_no_data_tv) as TextView).text = getString(R.string.no_fb_friends_data,facebookFriendsData.data.size.toString())

                    }
                }
                )
        // Returns at once; all view changes happen later in the callback.
        request.executeAsync()
    }


    fun releaseObject(){

    }

    fun restoreObject(){

    }

    fun setLinstener(){
    }

    fun setSystemServices(){

    }

    fun queryDataBase(){

    }

    fun saveData(){}

}
