/*
 * Base activity for searchable, paged lists. It sets a black status bar on Lollipop and later,
 * adds a toolbar with an up button, places a RecyclerView inside a SwipeToLoadLayout, and puts a
 * search field in the options menu. Subclasses plug in behaviour through setters: search text goes
 * to an OnSearchListener, and reaching the end of the list starts load-more on the swipe layout.
 * onStop resets any refresh or load-more that is still running. View setters work only after
 * onCreate, and setSearchText works only after the menu is created.
 */
package fit.mohot.andriodapp.Base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.Objects;

public class BaseSearchUserActivity extends AppCompatActivity {
    public SwipeToLoadLayout swipeToLoadLayout;
    public RecyclerView recyclerView;
    private SearchView mSearchView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Button send_data_bt;
    private OnSearchListener onSearchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_search);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // requireNonNull turns a missing action bar into an immediate exception; the
        // setSupportActionBar call just before it supplies one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // findViews must run after setContentView, because it looks up views that live in
        // base_activity_search.
        findViews();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStop() {
        // Ends any refresh or load-more in progress, so the swipe layout is idle when the activity
        // becomes visible again.
        releaseObject();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key instead of navigating to a parent
            // activity.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_search_menu, menu);

        // 右上角搜尋
        MenuItem searchMenuItem = menu.findItem(R.id.search_contact);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (onSearchListener != null) {
                    onSearchListener.onQueryTextSubmit(query);
                }
                // Returning false lets SearchView go on with its default handling; the boolean
                // that the listener returns is ignored.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (onSearchListener != null) {
                    onSearchListener.onQueryTextChange(newText);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    private void findViews() {
        send_data_bt = findViewById(R.id.send_data_bt);
        swipeToLoadLayout = findViewById(R.id.swipe_container);
        // Pull-to-refresh is off, so the swipe layout is only triggered into load-more, from the
        // scroll listener below.
        swipeToLoadLayout.setRefreshEnabled(false);

        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // With direction 1, canScrollVertically asks whether the list can move further
                // down. If it cannot once scrolling has stopped, the last rows are on screen, so
                // load-more starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    private void releaseObject(){
        if (swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void setAdapter(){

    }

    public void setTitle(String titleText){
        Objects.requireNonNull(getSupportActionBar()).setTitle(titleText);
    }


    public void setSearchText(String hintText){
        // mSearchView is assigned in onCreateOptionsMenu, so calling this before the menu exists,
        // for example from onCreate, throws a NullPointerException.
        mSearchView.setQueryHint(hintText);
    }

    public interface OnSearchListener{
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener){
        this.onSearchListener = onSearchListener;
    }

    /**
     * swipeToLoadLayout is assigned in onCreate, so this setter and setOnRefreshListener must be
     * called after super.onCreate.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        swipeToLoadLayout.setOnLoadMoreListener(listener);
    }

    public void setOnRefreshListener(OnRefreshListener listener){
        swipeToLoadLayout.setOnRefreshListener(listener);
    }

    /**
     * The no_data view is looked up on each call. Its text changes only when it is shown, so
     * hiding it keeps the last message.
     */
    public void showNoData(boolean no_data, String no_data_context){
        TextView no_data_tv = findViewById(R.id.no_data);
        if (no_data){
            Helper.log("BBBB");
            no_data_tv.setText(no_data_context);
            no_data_tv.setVisibility(View.VISIBLE);
        }else {
            Helper.log("AAA");
            no_data_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the send button visible and replaces its label and click listener on each call;
     * nothing in this class hides it again.
     */
    public void showSendBotton(String string, View.OnClickListener onClickListener){
        send_data_bt.setVisibility(View.VISIBLE);
        send_data_bt.setText(string);
        send_data_bt.setOnClickListener(onClickListener);
    }
}
