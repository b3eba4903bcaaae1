/*
 * Runs a keyword search for actions and lists the results, with an optional sponsor banner above
 * them. onCreate styles the status bar, sets the toolbar and calls initData, which reads the
 * curriculum data from the intent and sets up the banner. onCreateOptionsMenu then builds the
 * SearchView, whose submit and text-change callbacks both end in loadData. loadData sends the
 * cleaned keyword through DownloadTask and fills one SearchActionAdapter that is kept across
 * searches and given the curriculum data read in initData.
 */
package fit.mohot.andriodapp.ui.ActionGroup.SearchAction

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import fit.mohot.andriodapp.Adapter.SearchActionAdapter
import fit.mohot.andriodapp.IntentObject.CurriculumData
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.model.ResponseData
import fit.mohot.andriodapp.model.SendDataObject
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.DownloadTask
import fit.mohot.andriodapp.util.Helper
import fit.mohot.andriodapp.util.MyContextWrapper
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.activity_search_action.*

class SearchActionActivity : AppCompatActivity() {
    
    // Created on the first result and reused afterwards through resetData, so later searches
    // replace the rows instead of building a new adapter.
    var adapter: SearchActionAdapter? = null
    // Set in initData during onCreate, before the search menu exists, so it is filled before any
    // search can start.
    var curriculumData:CurriculumData? = null

    // Latest non-empty text typed into the search field; runnable reads it when it runs.
    var sendKeyWord: String? = null
    var handler = Handler()
    // Posted by onQueryTextChange; it schedules itself again after one second, runs loadData for
    // the current keyword, then removes its own pending callbacks, so each post runs one search.
    var runnable: Runnable = object: Runnable {
        override fun run() {
            handler.postDelayed(this, 1000)
            sendKeyWord?.let {
                loadData(sendKeyWord)
            }
            handler.removeCallbacks(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_action)

        // The translucent flag is cleared and system bar drawing enabled so that statusBarColor
        // takes effect on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initData()
    }

    // Every resource and string lookup in this activity goes through the context returned by
    // MyContextWrapper.wrap rather than the raw base context.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase))
    }

    //load menu view
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //inflate search menu
        menuInflater.inflate(R.menu.base_search_menu,menu)
        val searchMenu : SearchView
        val searchManager : SearchManager
        val searchItem = menu.findItem(R.id.search_contact)

        //configure the SearchView
        searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchMenu = searchItem.actionView as SearchView

        // Binds the view to this activity's searchable configuration; setIconifiedByDefault(false)
        // keeps the field expanded instead of collapsed to an icon.
        searchMenu.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchMenu.setIconifiedByDefault(false)
        searchMenu.queryHint = getString(R.string.search_action_hint)

        //set listener
        searchMenu.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Hides the keyboard before searching so the result list is not covered.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchMenu.windowToken,0)
                loadData(query)
                return true
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                // Empty text is ignored, so clearing the field leaves the last results on screen;
                // removeCallbacks drops a run that has not executed yet, so only the newest
                // keyword is searched.
                if (!TextUtils.isEmpty(newText)) {
                    handler.removeCallbacks(runnable)
                    sendKeyWord = newText
                    handler.post(runnable)
                }
                return true
            }

        })

        //get search data
        val searchStr = intent?.getStringExtra("KEY_WORD")

        // A KEY_WORD extra is placed in the field and submitted at once (second argument true),
        // which goes through onQueryTextSubmit and starts a search without user input.
        if (!TextUtils.isEmpty(searchStr)) {
            searchMenu.setQuery(searchStr, true)
        }

        return true
    }

    // The toolbar's up arrow behaves like the back button.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun initData(){
        // The non-null cast requires the CURRICULUM_DATA extra; if it is missing, this line throws
        // and the activity does not start.
        curriculumData = intent.getSerializableExtra("CURRICULUM_DATA") as CurriculumData
        // Nested scrolling and the whole sponsor banner are set up only on API 21 and above; older
        // devices get neither.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listview.isNestedScrollingEnabled = true

            val adData = Helper.getADData(this,"search")
            // The image is shown only when ad data exists, has an image URL and is not named
            // BICFP; a BICFP entry shows the ad layout with the image hidden, and any other case
            // keeps the layout's own visibility.
            if (adData != null && !TextUtils.isEmpty(adData.sponsorImgUrl) && !adData.sponsorName.equals("BICFP")) {
                nornetro_ad_view.visibility = View.VISIBLE
                ad_layout.visibility = View.VISIBLE
                nornetro_ad_view.setImageURI(adData.sponsorImgUrl)

                // Status 10 sends a click to UpGradeActivity; otherwise a non-empty sponsorUrl
                // opens through ACTION_VIEW, and with neither the image gets no click listener.
                if (adData.status == 10) {
                    nornetro_ad_view.setOnClickListener {
                        val intent = Intent(this@SearchActionActivity,
                                UpGradeActivity::class.java)
                        startActivity(intent)
                    }
                } else if (!TextUtils.isEmpty(adData.sponsorUrl)) {
                    nornetro_ad_view.setOnClickListener {
                        val action = Intent(Intent.ACTION_VIEW)
                        action.setData(Uri.parse(adData.sponsorUrl))
                        startActivity(action)
                    }
                }
            } else if (adData != null && adData.sponsorName.equals("BICFP")) {
                ad_layout.visibility = View.VISIBLE
                nornetro_ad_view.visibility = View.GONE
            }
        }
    }

    fun loadData(query: String?) {
        // Null or empty queries send no request.
        if (TextUtils.isEmpty(query)) {
            return
        }
        val sendData = SendDataObject()
        // Separator characters become spaces before sending; for example "yoga,core+abs?" becomes
        // "yoga core abs ".
        query?.let {
            sendData.keyword = it
                    .replace(",", " ")
                    .replace("+", " ")
                    .replace("&", " ")
                    .replace(":", " ")
                    .replace("|", " ")
                    .replace("?", " ")
        }
        // Responses that are not ResponseData are dropped without any feedback; a ResponseData
        // replaces the list's rows with its actions.
        DownloadTask.getInstance().searchKey(applicationContext, sendData, object : DownloadDataCallback {
            override fun serverRequest_Callback(requestId: Any?) {
                // 获取服务器端运动数据数据
                if (requestId is ResponseData) {
                    if (adapter == null) {
                        adapter = SearchActionAdapter(applicationContext, requestId.actions, curriculumData)
                    } else {
                        adapter!!.resetData(requestId.actions)
                    }
                    // The adapter is assigned to the list again on every response, even when only
                    // its data was reset.
                    listview.adapter = adapter
                }
            }
        })
    }

}
