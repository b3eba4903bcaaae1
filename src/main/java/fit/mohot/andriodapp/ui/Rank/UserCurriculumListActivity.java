/*
 * Lists the finished worksheets of one ranked user, opened from the rank screen with that user's
 * RankData under OWNER_DATA. onCreate styles the status bar and toolbar. initData then titles the
 * screen with the user's name, fetches the worksheets named in the RankData, sorts them newest
 * first and builds a FinishHistoryAdapter. The adapter's callbacks open a worksheet's detail, its
 * owner's business card, its pie chart, or a share chooser built by startShare. The swipe layout
 * serves only as a container and load-more indicator, with pull-to-refresh switched off.
 */
package fit.mohot.andriodapp.ui.Rank;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import fit.mohot.andriodapp.Adapter.FinishHistoryAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.RankData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.ActionGroup.PieChartActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserCurriculumListActivity extends AppCompatActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private TextView no_data_tv;
    private FinishHistoryAdapter mAdapter;
    /**
     * Set once from the launching intent; initData reads its user name and worksheet ids from it.
     */
    private RankData mRankData;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_history);

        // From Lollipop on, the app draws the status bar itself in black instead of leaving it
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();
        initData();
        setLinstener();
    }

    @Override
    protected void onResume() {
        renderUI();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops any refresh or load-more indicator still running when the screen leaves view.
        releaseObject();

        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home: {
                super.onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void findViews(){
        swipe_target = findViewById(R.id.swipe_target);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        no_data_tv = findViewById(R.id.no_data_tv);
        // With pull-to-refresh off, the list is loaded once per onCreate.
        swipeToLoadLayout.setRefreshEnabled(false);
    }

    private void initData(){
        Intent data=this.getIntent();
        mRankData= (RankData) data.getSerializableExtra("OWNER_DATA");
        // The activity needs the OWNER_DATA extra with userData filled in, since the title is
        // formatted from that user's name.
        getSupportActionBar().setTitle(getString(R.string.rank_curriculum_list_title,mRankData.userData.userName));


        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
        mAdapter = null;

        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.workSheetIds = mRankData.workSheetId;
        DownloadTask.getInstance().getWorkSheetsDetail(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object respondData) {

                // The load-more indicator is stopped before the response is checked, so it ends on
                // success and failure alike.
                swipeToLoadLayout.setLoadingMore(false);

                if (respondData instanceof ResponseData) {
                    final List<WorkSheet> workSheetList = ((ResponseData) respondData).workSheets;

                    // newest schedule date first
                    Collections.sort(workSheetList, new Comparator<WorkSheet>() {
                        @Override
                        public int compare(WorkSheet o1, WorkSheet o2) {
                            // Comparing o2 against o1 reverses the ordering of scheduleDate, so
                            // the later of two worksheets sorts ahead of the earlier one.
                            return o2.scheduleDate.compareTo(o1.scheduleDate);
                        }
                    });

                    setAdapter(workSheetList);

                    // The swipe layout is made visible only after a successful response; on
                    // failure only the server error is shown.
                    swipeToLoadLayout.setVisibility(View.VISIBLE);
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });


    }


    private void setLinstener(){

    }

    /**
     * Each response replaces mAdapter with a new adapter over the sorted list and wires its four
     * click callbacks.
     */
    private void setAdapter(List<WorkSheet> workSheetList){

        mAdapter = new FinishHistoryAdapter(UserCurriculumListActivity.this,workSheetList,false,1);
        swipe_target.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new FinishHistoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position, WorkSheet worksheetData) {
                // Hands the worksheet's date, note and title, plus the worksheet itself, to
                // ActionGroupActivity, with COME_FROM_RANK set to true.
                Intent intent = new Intent(getApplicationContext(), ActionGroupActivity.class);
                CurriculumData curriculumData = new CurriculumData();
                curriculumData.date = worksheetData.scheduleDate;
                curriculumData.memo = worksheetData.note;
                curriculumData.title = worksheetData.title;
                curriculumData.workSheet = worksheetData;
                intent.putExtra("CURRICULUM_DATA", curriculumData);
                intent.putExtra("OWNER_DATA", worksheetData.ownerData);
                intent.putExtra("COME_FROM_RANK",true);
                startActivity(intent);

            }
        });

        mAdapter.setOnShareClickLitener(new FinishHistoryAdapter.OnShareClickLitener() {
            @Override
            public void onItemClick(int position, WorkSheet workSheet) {
                startShare(workSheet.id);
            }
        });

        mAdapter.setOnImageClickLitener(new FinishHistoryAdapter.OnImageClickLitener() {
            @Override
            public void onClick(int position, String id) {
                Intent intent = new Intent(UserCurriculumListActivity.this, BusinessCardActivity.class);
                intent.putExtra("BUSINESS_CARD_ID", id);
                startActivity(intent);
            }
        });

        mAdapter.setPieChartClickLitener(new FinishHistoryAdapter.OnPieChartClickLitener() {
            @Override
            public void onPieClick(int position, WorkSheet workSheet) {
                // The pie chart screen receives only the worksheet inside CurriculumData; the
                // other CurriculumData fields stay unset.
                Intent intent = new Intent(UserCurriculumListActivity.this, PieChartActivity.class);
                CurriculumData curriculumData = new CurriculumData();
                curriculumData.workSheet = workSheet;
                intent.putExtra("CURRICULUM_DATA", curriculumData);
                startActivity(intent);
            }
        });

    }



    private void releaseObject(){
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }

        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void renderUI() {

    }


    /**
     * Offers the worksheet link through a system chooser, built as share_url followed by the
     * worksheet id. It asks the package manager for every activity that takes a plain-text
     * ACTION_SEND. It keeps only some of them and adds those to the chooser as extra entries
     * through EXTRA_INITIAL_INTENTS.
     */
    public void startShare(String id) {
        Resources res = getResources();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) + id);

        final PackageManager pm = getPackageManager();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent chooserIntent = Intent.createChooser(shareIntent, res.getString(R.string.share));

        // sendIntent serves only as the query; it carries no text.
        final List<ResolveInfo> activities = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();

        for (int i = 0; i < activities.size(); i++) {
            ResolveInfo ri = activities.get(i);
            String packageName = ri.activityInfo.packageName;
            String processName = ri.activityInfo.processName;

            Helper.log("PGN =  "+packageName + "   " + ri.activityInfo.targetActivity + "   " + ri.activityInfo.processName + "  "+ri.resolvePackageName);


            // An email package gets no entry of its own. Instead the base shareIntent is pinned to
            // that package, and when several such packages exist the last one found wins.
            if(packageName.contains("android.email")) {
                shareIntent.setPackage(packageName);
            } else if (packageName.contains("docs") && processName.contains("Clipboard") || packageName.contains("facebook") && !ri.activityInfo.name.contains("SaveActivity") || packageName.contains("line.android") && !ri.activityInfo.name.contains("Keep") || packageName.contains("android.gm") || packageName.contains("tencent.mm") && !ri.activityInfo.name.contains("Favorite")){

                if(packageName.contains("facebook")){
                    String appName = ri.activityInfo.packageName;
                }
                // In the else-if above, && binds before ||, so each app is a separate alternative.
                // These are a docs package whose process name contains Clipboard, a facebook
                // activity other than SaveActivity, a line.android activity other than Keep, any
                // android.gm activity, or a tencent.mm activity other than Favorite. Each match
                // gets an explicit component intent with the same link text.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_url) + id);
                // The LabeledIntent carries the resolved app's label and icon so the chooser can
                // show the entry like its own targets.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        this.startActivity(chooserIntent);
    }
}
