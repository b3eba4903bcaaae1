/*
 * Shows seven body-area tiles and lets the user pick one as the next step of a nested action
 * selection. The selection state comes in the starting intent under "ACTION_SELECT_DATA" and is
 * read once in onCreate. A tap builds a new ActionSelectObj that holds the nested map for the
 * chosen key and a path list with that key appended, then opens ActionSelectActivity for a result.
 * Result code 1, from a child or from this screen's close menu, is passed back with setResult(1)
 * and the activity finishes, so a close closes every level that handles it the same way. Each
 * onResume sets label visibility and text size from Helper.getLanguageType().
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.IntentObject.ActionSelectObj;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;
import java.util.Map;

public class FabAction4Activity extends AppCompatActivity {

    /**
     * Selection state from the caller, set by initData in onCreate before setLinstener attaches
     * the click listener, so any tap sees it filled in.
     */
    private ActionSelectObj mData;

    private View push_iv;
    private View pull_iv;
    private View lower_iv;
    private View trunk_iv;
    private View hip_iv;
    private View core_iv;
    private View scapular_iv;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Request code for the child selection screen; onActivityResult does not compare it and reacts
     * only to the result code.
     */
    public static final int RESULT_ACTION_SELECT = 5;

    /**
     * Filled in from the "CURRICULUM_DATA" extra in initData.
     */
    private CurriculumData curriculumData;
    /**
     * One listener shared by the tiles; the clicked view's id picks the number 1 to 7 that is
     * passed to Helper.getIsoMapKey to get the key for the next level.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In this class, setLinstener registers the listener only on the seven views found in
            // findViews, so each click here matches one case.
            String selectDataName = "";
            switch (v.getId()){
                case R.id.push_iv:
                    selectDataName = Helper.getIsoMapKey(1);
                    break;
                case R.id.pull_iv:
                    selectDataName = Helper.getIsoMapKey(2);
                    break;
                case R.id.lower_iv:
                    selectDataName = Helper.getIsoMapKey(3);
                    break;
                case R.id.trunk_iv:
                    selectDataName = Helper.getIsoMapKey(4);
                    break;
                case R.id.hip_iv:
                    selectDataName = Helper.getIsoMapKey(5);
                    break;
                case R.id.core_iv:
                    selectDataName = Helper.getIsoMapKey(6);
                    break;
                case R.id.scapular_iv:
                    selectDataName = Helper.getIsoMapKey(7);
                    break;
            }
            // A new object is built so the parent's mData is never changed by the child level.
            ActionSelectObj newObj = new ActionSelectObj();
            //換頁key
            newObj.titleName = selectDataName;
            newObj.isLock = false;
            //次目錄dataMap
            newObj.dataMap = (Map) mData.dataMap.get(selectDataName);
            newObj.curriculumData = mData.curriculumData;
            newObj.selectType = mData.selectType;
            // The path is copied item by item before the new key is appended, so only the child's
            // list grows. Example: parent [A], tap key B gives child [A, B] while the parent keeps
            // [A].
            newObj.keepNameList = new ArrayList<>();
            for (int i=0;i<mData.keepNameList.size();i++){
                newObj.keepNameList.add( mData.keepNameList.get(i));
            }
            newObj.keepNameList.add(selectDataName);

            Intent actionSelectActivity = new Intent(getApplicationContext() , ActionSelectActivity.class);
            actionSelectActivity.putExtra("ACTION_SELECT_DATA" , newObj);
            // The curriculum is sent a second time as its own extra, next to the copy inside
            // newObj.
            actionSelectActivity.putExtra("CURRICULUM_DATA", mData.curriculumData);
            // The child's result comes back in onActivityResult below.
            startActivityForResult(actionSelectActivity , RESULT_ACTION_SELECT);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and string lookup of this activity goes through the context returned by
        // MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fab_action4);

        // setStatusBarColor needs API 21. It takes effect only when FLAG_TRANSLUCENT_STATUS is
        // cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why both flags change
        // first.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.fab_4_string));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // findViews must run before setLinstener, which reads the view fields. initData runs
        // before the listeners are set, so no tap can reach a null mData.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so the labels always match the language type at the time the
        // screen returns to the foreground.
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up goes back with no result set. The close item sets result 1 and finishes, and the
        // caller treats 1 as "close all the way".
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.menu_close:
                setResult(1);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_select_menu, menu);
        return true;
    }

    private void findViews() {
        push_iv = findViewById(R.id.push_iv);
        pull_iv = findViewById(R.id.pull_iv);
        lower_iv = findViewById(R.id.lower_iv);
        trunk_iv = findViewById(R.id.trunk_iv);
        hip_iv = findViewById(R.id.hip_iv);
        core_iv = findViewById(R.id.core_iv);
        scapular_iv = findViewById(R.id.scapular_iv);
    }

    private void initData() {
        mData = ((ActionSelectObj) getIntent().getSerializableExtra("ACTION_SELECT_DATA"));
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
    }

    private void setAdapter() {
    }

    private void setLinstener() {
        push_iv.setOnClickListener(mClickListener);
        pull_iv.setOnClickListener(mClickListener);
        lower_iv.setOnClickListener(mClickListener);
        trunk_iv.setOnClickListener(mClickListener);
        hip_iv.setOnClickListener(mClickListener);
        core_iv.setOnClickListener(mClickListener);
        scapular_iv.setOnClickListener(mClickListener);
    }

    private void setSystemServices() {
    }

    /**
     * With language type 2, the seven close_by_other views are hidden and the seven close_by_en
     * labels are enlarged to 15. Otherwise the views are shown and the labels are set to 11. The
     * value from Helper.dp2px is applied with COMPLEX_UNIT_PX, so it is used as a pixel size.
     */
    private void renderUI() {
        if (Helper.getLanguageType() == 2) {
            findViewById(R.id.close_by_other_1).setVisibility(View.GONE);
            findViewById(R.id.close_by_other_2).setVisibility(View.GONE);
            findViewById(R.id.close_by_other_3).setVisibility(View.GONE);
            findViewById(R.id.close_by_other_4).setVisibility(View.GONE);
            findViewById(R.id.close_by_other_5).setVisibility(View.GONE);
            findViewById(R.id.close_by_other_6).setVisibility(View.GONE);
            findViewById(R.id.close_by_other_7).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.close_by_en_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
            ((TextView) findViewById(R.id.close_by_en_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
            ((TextView) findViewById(R.id.close_by_en_3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
            ((TextView) findViewById(R.id.close_by_en_4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
            ((TextView) findViewById(R.id.close_by_en_5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
            ((TextView) findViewById(R.id.close_by_en_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
            ((TextView) findViewById(R.id.close_by_en_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(15));
        } else {
            findViewById(R.id.close_by_other_1).setVisibility(View.VISIBLE);
            findViewById(R.id.close_by_other_2).setVisibility(View.VISIBLE);
            findViewById(R.id.close_by_other_3).setVisibility(View.VISIBLE);
            findViewById(R.id.close_by_other_4).setVisibility(View.VISIBLE);
            findViewById(R.id.close_by_other_5).setVisibility(View.VISIBLE);
            findViewById(R.id.close_by_other_6).setVisibility(View.VISIBLE);
            findViewById(R.id.close_by_other_7).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.close_by_en_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
            ((TextView) findViewById(R.id.close_by_en_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
            ((TextView) findViewById(R.id.close_by_en_3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
            ((TextView) findViewById(R.id.close_by_en_4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
            ((TextView) findViewById(R.id.close_by_en_5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
            ((TextView) findViewById(R.id.close_by_en_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
            ((TextView) findViewById(R.id.close_by_en_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dp2px(11));
        }
    }

    private void restoreObject() {
    }

    private void queryDataBase() {
    }

    private void saveData() {
    }

    private void releaseObject() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 is acted on, whatever the request code. It is set again as this activity's
        // own result, so the close reaches the next level up.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}
