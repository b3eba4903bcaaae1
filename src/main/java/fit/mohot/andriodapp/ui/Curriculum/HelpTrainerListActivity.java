/*
 * Lists the helper coaches of one WorkSheet and lets the user remove them. The worksheet comes
 * from the "WORK_SHEET_DATA" extra and is replaced by any WorkSheet posted on the EventBus. On
 * every resume the list is rebuilt from coachData, leaving out the creator. Removing a helper
 * deletes the helper's id from both coachData and helpCoach and then posts the changed worksheet.
 * This post also reaches this activity's own subscriber. The add button passes the current
 * worksheet to AddHelpTrainerActivity.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.SearchUserAdapter;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 課表功能 > 協助編輯清單
 */

public class HelpTrainerListActivity extends AppCompatActivity
{
    private FloatingActionButton add_fab;

    private FirebaseAnalytics mFirebaseAnalytics;

    private RecyclerView swipe_target;

    private TextView no_data;

    /**
     * Shared with the rest of the app through EventBus posts; it is changed in place when a helper
     * is removed.
     */
    private WorkSheet workSheet;

    @Override
	@Subscribe
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so WorkSheet posts still arrive while
        // another activity is on top, and onResume then redraws from them.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_help_trainer_list);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.help_trainer);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        findViews();

        initData();

        setLinstener();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                super.onBackPressed();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetHelpListEventBus(WorkSheet workSheet)
    {
        this.workSheet = workSheet;
    }

    private void findViews()
    {
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplication()));
        add_fab = (FloatingActionButton) findViewById(R.id.add_fab);
        no_data = (TextView) findViewById(R.id.no_data);
    }

    private void initData()
    {
        workSheet = (WorkSheet) getIntent().getSerializableExtra("WORK_SHEET_DATA");
    }

    private void setLinstener()
    {
        add_fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), AddHelpTrainerActivity.class);
                intent.putExtra("WORK_SHEET_DATA",workSheet);
                startActivity(intent);
            }
        });

        swipe_target.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // scroll hides it only while it is shown.
                if (dy > 0 ||dy<0 && add_fab.isShown())
                {
                    add_fab.hide(true);
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // The button comes back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    add_fab.show(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void renderUI()
    {
        List<UserData> userDataList = new ArrayList<>();
        // Entries whose id equals createBy are left out, and the rest are copied with only id,
        // name and image, so the adapter does not hold the worksheet's own objects.
        for(UserData userData:workSheet.coachData)
        {
            // 建立者是主要負責 workSheet.createBy
            if(!userData.id.equals(workSheet.createBy))
            {
                UserData mUserData = new UserData();
                mUserData.id = userData.id;
                mUserData.userName = userData.userName;
                mUserData.imageUrl = userData.imageUrl;
                userDataList.add(mUserData);
            }
        }
        final SearchUserAdapter adapter = new SearchUserAdapter(this, userDataList);
        swipe_target.setAdapter(adapter);

        adapter.setOnDeleteItemClickLitener(new SearchUserAdapter.OnDeleteItemClickLitener() {
            @Override
            public void onItemClick(View view, int postion, UserData userData) {
                showDeleteDialog(adapter,userData);
            }
        });

        // The empty-state text is shown when no helper coach remains after the creator is left
        // out.
        if(userDataList.size() > 0)
            no_data.setVisibility(View.GONE);
        else
            no_data.setVisibility(View.VISIBLE);
    }

    /**
     * Confirms removal of one helper in a dialog that shows the helper's round avatar and name;
     * confirming updates the adapter, the worksheet and the empty state.
     */
    public void showDeleteDialog(SearchUserAdapter adapter, UserData msUserData)
    {
        SimpleDraweeView imageView = new SimpleDraweeView(getApplicationContext());
        //設置GenericDraweeHierarchy
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.circle_view_normal),(int)  getResources().getDimension(R.dimen.circle_view_normal)));
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(Helper.dp2px(2));
        // Round-as-circle overrides the corner radius, and the radius value is only kept for the
        // border setup.
        roundingParams.setRoundAsCircle(true);
        roundingParams.setBorderColor(getResources().getColor(R.color.colorAccent));
        imageView.getHierarchy().setRoundingParams(roundingParams);
        imageView.setPadding(Helper.dp2px(2),0,Helper.dp2px(2),0);
        imageView.setImageURI(msUserData.imageUrl);
        BaseDialog dialog = new BaseDialog(this)
                .setTitle(getString(R.string.remove,""))
                .addView()
                .addContentView(imageView)
                .addContentText(msUserData.userName)
                .setButton(getString(R.string.remove,getString(R.string.help_trainer)), new BaseDialog.OnAddContentViewClickListener()
                {
                    @Override
                    public void onClick(View v, BaseDialog baseDialog)
                    {
                        baseDialog.dismiss();
                        // The adapter row goes first; the loops below then bring the shared
                        // worksheet into line with it.
                        adapter.removeItem(msUserData);

                        // Every coachData entry with a matching id is removed, including
                        // duplicates; removing through the iterator avoids a
                        // ConcurrentModificationException.
                        for(Iterator<UserData> iter = workSheet.coachData.iterator(); iter.hasNext();)
                        {
                            UserData _iterObject = iter.next();

                            if(_iterObject.id.equals(msUserData.id))
                            {
                                iter.remove();
                            }
                        }

                        // helpCoach holds plain id strings, so they are matched against the
                        // helper's id directly.
                        for(Iterator<String> iter = workSheet.helpCoach.iterator(); iter.hasNext();)
                        {
                            String _interStr = iter.next();

                            if(_interStr.equals(msUserData.id))
                            {
                                iter.remove();
                            }
                        }
                        if(adapter.getItemCount() == 0)
                            no_data.setVisibility(View.VISIBLE);
                        // Subscribers such as resetHelpListEventBus receive the same, now changed,
                        // worksheet object.
                        EventBus.getDefault().post(workSheet);
                    }
                });

        dialog.show();
    }
}
