/*
 * Lets a user invite people from a list passed in as JSON, either as trainees or as trainers
 * depending on the "USERTYPE" extra. initData parses the list, sorts it by favourite and then by
 * name, and drops entries already marked wait = 1. onStart builds the adapter, the search button
 * filters it, and onResume sets the trainee limit from the user's subscription type. Trainee
 * invites are counted in userNow, which goes up before the request and back down on failure. Once
 * userNow reaches userMax, an upgrade dialog is shown instead of sending a request. Trainer
 * invites have no limit.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.content.Context;
import android.content.Intent;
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
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddStudentActivity extends AppCompatActivity {

    private TextView title_tv;
    private EditText search_et;
    private ImageView search_button;
    private RecyclerView swipe_target;
    private TextView no_search_data_tv;

    /**
     * True when "USERTYPE" is 1. It selects the trainee branch, with its limit, for every invite.
     */
    private boolean isStudent=false;
    private AddBuddyOrOtherAdapter mAdapter;

    private List<UserData> mData;
    /**
     * userNow is the current trainee count, taken from the "USERNOW" extra. userMax is the limit
     * for the subscription type, set in onResume.
     */
    private int userNow=0,userMax=0;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with MyContextWrapper before the activity uses it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_coach_and_student);

        // Status bar colouring needs API 21; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //在需要修改状态栏颜色的 Activity 中为 Window 添加 Flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //通过 setStatusBarColor 方法设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow, which onOptionsItemSelected handles as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mFirebaseAnalytics=FirebaseAnalytics.getInstance(this);

        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        // Builds a new adapter over mData on every start. Any search filter typed before stopping
        // is not reapplied.
        setAdapter();
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Maps the subscription type's value to a trainee limit: 0 gives 5, 1 gives 10, and 2
        // gives no practical limit. Any other value keeps the previous userMax, which starts at 0
        // and so blocks every trainee invite.
        switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue())
        {
            case 0:
                userMax=5;
                break;

            case 1:
                userMax=10;
                break;

            case 2:
                userMax=Integer.MAX_VALUE;
                break;

        }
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void findViews() {
        title_tv =findViewById(R.id.title_tv);
        search_et=findViewById(R.id.search_et);
        search_button=findViewById(R.id.search_button);
        swipe_target=findViewById(R.id.swipe_target);
        no_search_data_tv=findViewById(R.id.no_search_data_tv);

        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
    }

    private void initData() {
        // Missing extras default to 0, meaning no current trainees and trainer mode.
        userNow=getIntent().getIntExtra("USERNOW",0);
        int userType=getIntent().getIntExtra("USERTYPE",0);
        if (userType == 1) {
            isStudent = true;
            title_tv.setText(getString(R.string.add_new_student_title));
            getSupportActionBar().setTitle(getString(R.string.add_new_student));
        } else {
            isStudent = false;
            title_tv.setText(getString(R.string.add_new_trainer_title));
            getSupportActionBar().setTitle(getString(R.string.add_new_trainer));
        }

        Gson gson = new Gson();
        // "USERDATA" holds a JSON array of UserData, which Gson turns into the list.
        mData=gson.fromJson(getIntent().getStringExtra("USERDATA"),new TypeToken<List<UserData>> (){}.getType());

        // Sorts before removing entries, and the adapter later shows the list in this order.
        sort(mData);

        // Drops users already invited (wait == 1). The raw Iterator lets entries be removed while
        // walking the list.
        Iterator it = mData.iterator();
        while (it.hasNext()) {
            UserData go = (UserData) it.next();
            if (go.wait==1) it.remove();
        }
    }

    private void setLinstener() {

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters the shown rows by the trimmed search text. The isNoData callback below
                // shows or hides the empty-result text.
                mAdapter.getFilter().filter(search_et.getText().toString().trim());
            }
        });
    }

    private void setAdapter(){
        mAdapter=new AddBuddyOrOtherAdapter(AddStudentActivity.this,mData);
        mAdapter.setOnFilterDataClickLitener(new AddBuddyOrOtherAdapter.FilterDataClickLitener() {
            @Override
            public void isNoData(boolean isNoData) {
                if(isNoData)
                {
                    no_search_data_tv.setVisibility(View.VISIBLE);
                }
                else {
                    no_search_data_tv.setVisibility(View.GONE);
                }
            }
        });
        swipe_target.setAdapter(mAdapter);
        mAdapter.setOnItemInviteButtonClickLitener(new AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener() {
            @Override
            public void onInviteButtonClick(final Button button, final UserData userData) {

                // Disabled at once to block repeat taps. Each branch below enables it again when
                // no request ends in success.
                button.setEnabled(false);
                final SendDataObject send = new SendDataObject();
                send.myOwnerId = NorneTroApplication.getUserData().userId;
                if (isStudent) {
                    send.studentOwnerId = userData.id;
                    // With userMax 5 and userNow 4, the invite goes ahead and userNow becomes 5,
                    // so the next trainee invite shows this dialog instead.
                    if (userNow>=userMax)
                    {
                        new BaseDialog(AddStudentActivity.this)
                                .setTitle(getString(R.string.upgrade_dialog_title))
                                .addContentText(getString(R.string.full_trainee_upgrade_dialog,Integer.toString(userMax)))
                                .addView()
                                .setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View contentView, BaseDialog dialog) {
                                        Intent intent=new Intent(AddStudentActivity.this, UpGradeActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View contentView, BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        // No request was sent, so the button is enabled again straight away.
                        button.setEnabled(true);
                    }
                    else
                    {
                        // Counted before the request, so a second tap during the request already
                        // sees the new count. A failed request takes the count back.
                        userNow++;
                        DownloadTask.getInstance().requestAsStudent(getApplicationContext(), send, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object object) {
                                if (object instanceof ResponseData) {
                                    userData.wait = 1;
                                    button.setText(getString(R.string.invited_by_name));
                                } else {
                                    userNow--;
                                    button.setEnabled(true);
                                    Helper.showServerError(getApplication());
                                }

                            }
                        });
                    }

                } else {
                    // Trainer invites skip the limit check and leave userNow unchanged.
                    send.coachOwnerId = userData.id;
                    DownloadTask.getInstance().requestAsCoach(getApplicationContext(), send, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object object) {
                            if (object instanceof ResponseData) {
                                userData.wait = 1;
                                button.setText(getString(R.string.invited_by_name));
                            } else {
                                button.setEnabled(true);
                                Helper.showServerError(getApplication());
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Sorts the list in place: higher fav first, then userName in ascending String.compareTo
     * order. For example, fav 1 comes before fav 0; with equal fav, "Amy" comes before "Bob", and
     * uppercase names come before lowercase ones.
     */
    private void sort(List<UserData> list){

        Collections.sort(list, new Comparator<UserData>(){
            public int compare(UserData p1, UserData p2) {
                int favorite = p2.fav - p1.fav;
                int name=p1.userName.compareTo(p2.userName);
                return (favorite==0)?name:favorite;
            }
        });
    }

    /**
     * DataBase
     */

    private void queryDataBase() {

    }

    private void restoreObject() {

    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    private void setSystemServices() {

    }
}
