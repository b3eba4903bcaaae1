/*
 * Shows users taken from the launching intent, so the current user can recommend one of them as a
 * coach to the student passed as ADD_USER. initData decodes the USERDATA JSON list, drops the
 * student, any user with wait or waitVS equal to 1, and duplicate ids, then sorts by fav and name.
 * onStart wraps mData in a new adapter each time. The search button filters that adapter with the
 * trimmed text, and each row's button posts recommandCoachToStudent with the own user, coach and
 * student ids.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommandCoachToStudentActivity extends AppCompatActivity
{
    private TextView vs_username_tv;
    private EditText search_et;
    private ImageView search_button;
    private RecyclerView swipe_target;
    private AddBuddyOrOtherAdapter mAdapter;
    private UserData vsUsertData;
    /**
     * The filtered and sorted list the adapter is built from. It is filled once in initData and
     * reused by every onStart.
     */
    private List<UserData> mData;
    private TextView no_search_data_tv;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand_coach_to_student);
        // setStatusBarColor exists only from Lollipop on. The two flags let the window draw its
        // own status bar background, so the black color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.recommand_cocah_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        // Runs each time the activity comes to the foreground, so the adapter and its handlers are
        // rebuilt from mData every time.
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
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(MyContextWrapper.wrap(base));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    private void findViews()
    {
        vs_username_tv = findViewById(R.id.vs_username_tv);
        search_et = findViewById(R.id.search_et);
        search_button = findViewById(R.id.search_button);
        swipe_target = findViewById(R.id.swipe_target);
        no_search_data_tv = findViewById(R.id.no_search_data_tv);
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
    }

    private void initData()
    {
        // Both extras are read here: the student, whose name is shown at the top, and the
        // candidate list as JSON.
        vsUsertData = (UserData)getIntent().getSerializableExtra("ADD_USER");
        vs_username_tv.setText(vsUsertData.userName);
        Gson gson = new Gson();
        mData = gson.fromJson(getIntent().getStringExtra("USERDATA"), new TypeToken<List<UserData>>() {}.getType());
        // remove duplicates, the student itself and users with pending requests
        Map<String, UserData> map = new HashMap<String, UserData>();
        // The map is keyed by id, so a later entry with the same id replaces an earlier one.
        for (UserData userData: mData)
        {
            if(!userData.id.equals(vsUsertData.id) && userData.wait != 1 && userData.waitVS != 1)
            {
                map.put(userData.id, userData);
            }
        }
        // HashMap iteration order is unspecified, so the list is refilled from the map and then
        // sorted to get a defined order.
        mData.clear();
        for(Map.Entry<String,UserData> entry : map.entrySet())
        {
            mData.add(entry.getValue());
        }
        sort(mData);
    }

    private void setAdapter()
    {
        mAdapter = new AddBuddyOrOtherAdapter(RecommandCoachToStudentActivity.this, mData);
        mAdapter.setButtonText(getString(R.string.recommand));
        mAdapter.setOnFilterDataClickLitener(new AddBuddyOrOtherAdapter.FilterDataClickLitener() {
            @Override
            public void isNoData(boolean isNoData) {
                // The adapter reports whether filtering left any rows, and the no-results text is
                // shown only in that case.
                if(isNoData)
                {
                    no_search_data_tv.setVisibility(View.VISIBLE);
                }
                else
                {
                    no_search_data_tv.setVisibility(View.GONE);
                }
            }
        });
        swipe_target.setAdapter(mAdapter);
        mAdapter.setOnItemInviteButtonClickLitener(new AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener() {
            @Override
            public void onInviteButtonClick(Button view, UserData userData) {
                // The button is disabled while the request runs and re-enabled only on failure.
                // After a success it stays disabled with the recommended label.
                view.setEnabled(false);
                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
                // The tapped row is the recommended coach; the ADD_USER user is the student who
                // receives the recommendation.
                sendDataObject.myRecomamndCoachId = userData.id;
                sendDataObject.myStudentId = vsUsertData.id;
                DownloadTask.getInstance().recommandCoachToStudent(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object getObject)
                    {
                        if (getObject instanceof ResponseData)
                            {
                            Helper.showToast(getApplicationContext(), getString(R.string.invited_by_id));
                            view.setText(getString(R.string.isrecommand));
                        } else {
                            view.setEnabled(true);
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }
        });


    }

    private void setLinstener()
    {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering runs in the adapter over the rows already loaded, and no server
                // request is made.
                mAdapter.getFilter().filter(search_et.getText().toString().trim());
            }
        });
    }

    private void queryDataBase()
    {

    }

    private void setSystemServices()
    {

    }

    private void renderUI()
    {

    }

    private void releaseObject()
    {

    }

    private void restoreObject()
    {

    }

    private void saveData()
    {

    }

    private void sort(List<UserData> userDatas)
    {
        Collections.sort(userDatas, new Comparator<UserData>()
        {
            public int compare(UserData arg0, UserData arg1)
            {
                // Orders by fav descending, then by userName ascending. A user with fav 2 against
                // one with fav 0 gives 0 - 2 = -2, so the fav 2 user comes first. With equal fav,
                // "Ann" sorts before "Bob".
                int result = arg1.fav - arg0.fav;
                int compare = arg0.userName.compareTo(arg1.userName);
                if(result == 0) return compare;
                return result;
            }
        });
    }
}
