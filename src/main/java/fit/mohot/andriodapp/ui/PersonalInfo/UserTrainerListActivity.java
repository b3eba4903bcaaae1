/*
 * Shows one user's trainers as a list whose rows open that trainer's business card. The list comes
 * from the USER_TRAINER_LIST_DATA JSON extra, or, when that extra is absent, from the server's
 * user-stat response for OWNER_ID. Both paths end in setAdapter, which also switches between the
 * list and the no-data view. Because init runs in onStart rather than onCreate, the title, data
 * and adapter are rebuilt each time the screen becomes visible again, including on return from a
 * business card.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.List;

public class UserTrainerListActivity extends AppCompatActivity {
    private RecyclerView trainer_rcv;
    private AddBuddyOrOtherAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_trainer_list);

        // Clearing the translucent flag and enabling bar backgrounds lets setStatusBarColor take
        // effect on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        findViews();
        setLinstener();
    }

    @Override
    protected void onStart() {
        init();

        super.onStart();
    }

    private void init() {
        // The title is the my_trainers string with the USERNAME extra filled in.
        getSupportActionBar().setTitle(getString(R.string.my_trainers, getIntent().getStringExtra("USERNAME")));

        if (getIntent().getStringExtra("USER_TRAINER_LIST_DATA") != null) {
            // The anonymous TypeToken subclass keeps the generic type List<UserData>, which Gson
            // needs in order to build UserData elements.
            setAdapter(new Gson().fromJson(getIntent().getStringExtra("USER_TRAINER_LIST_DATA"), new TypeToken<List<UserData>>(){
            }.getType()));
        } else {
            // The request pairs the signed-in user's id with the OWNER_ID extra, and only the
            // allMyCoach field of the reply is used here.
            DownloadTask.getInstance().getUserStat(getApplicationContext(), NorneTroApplication.getUserData().userId, getIntent().getStringExtra("OWNER_ID"), new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object response) {
                    // The reply can arrive after the activity is gone, so in that case it is
                    // dropped instead of touching views.
                    if (isDestroyed())
                        return;

                    // Any reply that is not a ResponseData is treated as a failure and reported
                    // through Helper.showServerError.
                    if (response instanceof ResponseData) {
                        ResponseData data = (ResponseData) response;

                        setAdapter(data.allMyCoach);
                    } else
                        Helper.showServerError(getApplicationContext());
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MyContextWrapper.wrap(base));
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
        trainer_rcv = (RecyclerView) findViewById(R.id.trainer_rcv);

        trainer_rcv.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
    }

    /**
     * The list must not be null, since size() is called on it directly. An empty list hides the
     * RecyclerView and shows no_data, and any other list does the reverse. Every call builds a new
     * adapter that replaces the earlier one.
     */
    private void setAdapter(List<UserData> list) {
        if (list.size() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            trainer_rcv.setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_data).setVisibility(View.GONE);
            trainer_rcv.setVisibility(View.VISIBLE);
        }

        mAdapter = new AddBuddyOrOtherAdapter(this, list);
        // Rows are shown without their button. The listener opens BusinessCardActivity for the
        // UserData it receives, passing that user's id as BUSINESS_CARD_ID.
        mAdapter.setButtonShow(false);
        mAdapter.setOnItemImageViewClickLitener(new AddBuddyOrOtherAdapter.OnItemImageViewClickLitener() {
            @Override
            public void onInviteButtonClick(View view, UserData trainerData) {
                Intent intent = new Intent(getApplicationContext(), BusinessCardActivity.class);
                intent.putExtra("BUSINESS_CARD_ID", trainerData.id);

                startActivity(intent);
            }
        });
        trainer_rcv.setAdapter(mAdapter);
    }

    private void setLinstener() {

    }
}
