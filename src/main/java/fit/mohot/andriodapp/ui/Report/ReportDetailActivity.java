/*
 * Shows the detail list for one report. The actions arrive as a JSON map in the launching Intent
 * and are copied into a list in onCreate. In onStart that list is filtered and sorted, then
 * attached to the RecyclerView through an adapter. The toolbar title comes from the NAME extra,
 * and a text view shows the TOTAL extra in kg or converted to lb. Tapping a row copies that row's
 * identifying fields into an ActionGroup and opens ActionHistoryActivity with it.
 */
package fit.mohot.andriodapp.ui.Report;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fit.mohot.andriodapp.Adapter.ReportDetailActionAdapter;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ReportActionData;
import fit.mohot.andriodapp.ui.ActionBase.ActionHistoryActivity;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportDetailActivity extends AppCompatActivity {

    /**
     * Total weight from the TOTAL extra, or 0 when the extra is absent. It is shown in the header
     * and also passed to the adapter.
     */
    private int total;
    /**
     * Rows for the list. It stays null when the decoded map is null or empty, and setAdapter then
     * hands that null to the adapter as is.
     */
    private List<ReportActionData> data;

    private RecyclerView report_RV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        // The up arrow enabled below is handled in onOptionsItemSelected as a back press.
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // findViews must run here so report_RV exists when onStart calls setAdapter. initData
        // fills data before onStart as well.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every string and resource this activity loads goes through the wrapped context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }


    private void initData(){
        Gson mGson = new Gson();
        // Gson needs the TypeToken to keep the generic key and value types. If the extra is
        // missing, fromJson returns null rather than an empty map.
        Map<String,ReportActionData> fByGroup = mGson.fromJson(getIntent().getStringExtra("REPORT_ACTION_DATA")
                ,new TypeToken<HashMap<String,ReportActionData>>(){}.getType());
        this.total = getIntent().getIntExtra("TOTAL",0);
        StringBuilder mTotalTitle = new StringBuilder();
        mTotalTitle.append(" ");
        if(Helper.userSystemIsMetricSystem()){
            // The pattern groups thousands and drops decimals, so 1234567 becomes 1,234,567.
            mTotalTitle.append(new DecimalFormat("###,###,###").format(this.total));
            mTotalTitle.append(" ").append(getString(R.string.kg,""));
        }else{
            // For non-metric users the total goes through Helper.kgToLb before formatting.
            mTotalTitle.append(new DecimalFormat("###,###,###").format(Helper.kgToLb(this.total)));
            mTotalTitle.append(" ").append(getString(R.string.lb,""));
        }

        Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("NAME"));
        ((TextView)findViewById(R.id.total_tv)).setText(mTotalTitle.toString());

        if (fByGroup != null && fByGroup.size() > 0){
            data = new ArrayList<>();
            // HashMap iteration order is unspecified, so this copy is unordered until setAdapter
            // sorts it.
            for (Map.Entry<String,ReportActionData> _entry : fByGroup.entrySet()){
                data.add(_entry.getValue());
            }
        }
    }
    /**
     * Runs on every onStart and works on the same list each time. It removes rows whose calWeight
     * is 0 or below, then orders the rest by calWeight, largest first. For example, weights 30, 0,
     * 50 become 50, 30.
     */
    private void setAdapter(){
        if (data != null && data.size() > 0){
            for (Iterator<ReportActionData> iterator = data.iterator(); iterator.hasNext(); ) {
                ReportActionData value = iterator.next();
                if (value.calWeight <= 0)
                    iterator.remove();
            }
            Collections.sort(data, new Comparator<ReportActionData>() {
                @Override
                public int compare(ReportActionData o1, ReportActionData o2) {
                    // Subtracting o1 from o2 puts larger weights first. Equal weights compare as 0
                    // and keep their order, because Collections.sort is stable.
                    return o2.calWeight - o1.calWeight;
                }
            });
        }
         // A new adapter is built on each start, reusing the filtered list and the header total.
         ReportDetailActionAdapter mAdapter = new ReportDetailActionAdapter(this,data,total);
         mAdapter.setOnItemClickLitener(new ReportDetailActionAdapter.OnItemClickLitener() {
             @Override
             public void onItemClick(int position, ReportActionData data) {
                 // Only these fields are copied. putExtra accepts the object only because
                 // ActionGroup is Serializable or Parcelable.
                 ActionGroup _actionGroup = new ActionGroup();
                 _actionGroup.nornetroActionId = data.nornetroActionId;
                 _actionGroup.ownerId = data.ownerId;
                 _actionGroup.actionNameEN = data.actionNameEN;
                 _actionGroup.actionName = data.actionName;
                 _actionGroup.actImageUrl = data.actImageUrl;
                 _actionGroup._actionDataFN = data._actionDataFN;
                 Intent mIntent = new Intent(getApplicationContext(),ActionHistoryActivity.class);
                 mIntent.putExtra("ACTION_GROUP_DATA",_actionGroup);
                 startActivity(mIntent);
             }
         });
         report_RV.setAdapter(mAdapter);

     }
    private void findViews(){
        report_RV = (RecyclerView)findViewById(R.id.report_RV);
        report_RV.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
    }

    private void queryDataBase() {}

    private void setSystemServices() {}


    private void renderUI() {}

    private void setLinstener() {}

    private void restoreObject() {}

    private void saveData() {}

    private void releaseObject() {}

    @Override
    protected void onStart() {
        // Because the adapter is built here, coming back to this screen rebuilds the list from
        // data.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Matches the toolbar up arrow and goes back.
            case android.R.id.home:{
                super.onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
