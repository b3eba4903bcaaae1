/*
 * Shows a searchable list of users so the current user can link a given VS user to one of them
 * after confirming a merge. The VS user arrives as a serialized extra and the candidate list as
 * JSON text. initData parses the list, sorts it and drops entries with wait or waitVS set.
 * setAdapter then hands the list to an AddBuddyOrOtherAdapter, whose search filter and link
 * buttons drive the rest. The link confirmation sends the current user, the chosen user and the VS
 * user in one merge request and closes the screen on success.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fit.mohot.andriodapp.Adapter.AddBuddyOrOtherAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LinkVSToUserActivity extends AppCompatActivity {

    private TextView vs_username_tv;
    private EditText search_et;
    private ImageView search_button;
    private RecyclerView swipe_target;
    private TextView no_search_data_tv;

    private AddBuddyOrOtherAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    private List<UserData> mData;
    private UserData vsUsertData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_vs_to_user);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setTitle(getString(R.string.link_to_buddy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        // setAdapter runs on every start, so the list gets a new adapter over mData each time the
        // screen returns to the foreground.
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        renderUI();
        super.onResume();

    }

    @Override
    protected void onRestart() {
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves as Back, returning to the previous screen.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews(){
        vs_username_tv = findViewById(R.id.vs_username_tv);
        search_et = findViewById(R.id.search_et);
        search_button = findViewById(R.id.search_button);
        swipe_target = findViewById(R.id.swipe_target);
        no_search_data_tv = findViewById(R.id.no_search_data_tv);

        // The layout manager is set once here; the adapter is attached later, in onStart.
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
    }

    private void initData(){
        // Both extras are required: a missing VS_USER fails on userName, and the USERDATA JSON
        // must decode to a list for sort and the loop below.
        vsUsertData = (UserData) getIntent().getSerializableExtra("VS_USER");
        vs_username_tv.setText(vsUsertData.userName);
        String searchList = getIntent().getStringExtra("USERDATA");
        Gson gson = new Gson();
        mData = gson.fromJson(searchList,new TypeToken<List<UserData>>(){}.getType());
        // Sorting happens before filtering, and removal keeps the order of the remaining users.
        sort(mData);

        // Iterator.remove deletes entries while walking the list without a
        // ConcurrentModificationException; any user with wait or waitVS equal to 1 is left out of
        // the choices.
        Iterator<UserData> iterator = mData.iterator();
        while (iterator.hasNext()) {
            UserData mUser = iterator.next();
            if (mUser.wait ==1 || mUser.waitVS == 1)
                iterator.remove();
        }

    }

    private void queryDataBase(){

    }

    private void setSystemServices(){

    }

    private void setAdapter(){
        mAdapter = new AddBuddyOrOtherAdapter(this, mData);
        mAdapter.setButtonText(getString(R.string.link));
        // The adapter reports whether its filtered result is empty, and the empty-result label is
        // shown or hidden to match.
        mAdapter.setOnFilterDataClickLitener(new AddBuddyOrOtherAdapter.FilterDataClickLitener() {
            @Override
            public void isNoData(boolean isnull) {
                if(isnull)
                    no_search_data_tv.setVisibility(View.VISIBLE);
                else
                    no_search_data_tv.setVisibility(View.GONE);
            }
        });
        swipe_target.setAdapter(mAdapter);
        mAdapter.setOnItemInviteButtonClickLitener(new AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener() {
            @Override
            public void onInviteButtonClick(Button bt, UserData userData) {

                // The confirmation starts with its link button hidden; ticking this box shows the
                // button and unticking hides it again, so the merge cannot be sent without the
                // tick.
                CheckBox mCheckBox = new CheckBox(LinkVSToUserActivity.this);
                mCheckBox.setText(getString(R.string.merge_checkBox));
                mCheckBox.setTextColor(getResources().getColor(R.color.black));

                final BaseDialog dialog = new BaseDialog(LinkVSToUserActivity.this)
                        .setTitle(getString(R.string.vs_link_buddy))
                        .addView()
                        .addContentText(getString(R.string.vs_name, vsUsertData.userName))
                        .addContentText(getString(R.string.r_name, userData.userName))
                        .addView()
                        .addView()
                        .addContentText(getString(R.string.merge_warn))
                        .addView()
                        .addView()
                        .addContentView(mCheckBox)
                        .addView()
                        .setButton(getString(R.string.link), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View v, BaseDialog dialog) {
                                // coachOwnerId carries the signed-in user, rOwnerId the chosen
                                // list entry, and vOwnerId the VS user from the intent.
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.coachOwnerId = NorneTroApplication.getUserData().userId;
                                sendDataObject.rOwnerId = userData.id;
                                sendDataObject.vOwnerId= vsUsertData.id;
                                DownloadTask.getInstance().requestMergeVS(getApplicationContext(), sendDataObject, new DownloadDataCallback() {

                                    @Override
                                    public void serverRequest_Callback(Object result) {
                                        // The dialog closes on every reply; only success also
                                        // closes the screen, and a failure leaves the list open
                                        // for another try.
                                        dialog.dismiss();
                                        if(result instanceof ResponseData){
                                            Helper.showToast(getApplicationContext(), getString(R.string.invited_by_id));
                                            finish();
                                        }else{
                                            Helper.showServerError(getApplicationContext());
                                        }

                                    }
                                });
                            }
                        }).setButtonVisibility(false);
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dialog.setButtonVisibility(isChecked);
                    }
                });
                dialog.show();
            }
        });
    }

    private void renderUI(){

    }

    private void saveData(){

    }

    private void restoreObject(){

    }

    private void releaseObject(){

    }

    private void setLinstener() {
        // Each tap filters the adapter with the trimmed field text; the adapter's isNoData
        // callback then toggles the empty label.
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.getFilter().filter(search_et.getText().toString().trim());
            }
        });

    }

    /**
     * Orders users by fav descending, then by userName ascending. Example: a user with fav 2
     * compared against one with fav 1 gives 1 - 2 = -1, so the fav 2 user comes first. With equal
     * fav, "Ann".compareTo("Bob") is negative, so Ann comes before Bob.
     */
    private void sort(List<UserData> result){
        Collections.sort(result, new Comparator<UserData>() {
            @Override
            public int compare(UserData first, UserData second) {
                int i = second.fav - first.fav;
                int ii = first.userName.compareTo(second.userName);
                if(i == 0)
                    return ii;
                else
                    return i;
            }
        });
    }
}
