/*
 * Hosts a screen that swaps two history fragments in R.id.container, both built from the
 * CurriculumData passed in the launching intent. onCreate styles the status bar and toolbar, then
 * calls findViews, initData and setLinstener in that order. The radio listener needs modeGroup,
 * and it reuses curriculumData and the action fragment that initData creates. Each fragment is
 * created once, on first need, and kept in a field, so toggling the radio buttons re-shows the
 * same instance. A replace transaction removes whatever fragment was in the container before.
 */
package fit.mohot.andriodapp.ui.ActionGroup.SelectHistory;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.MyContextWrapper;

public class SelectHistoryActionActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private RadioGroup modeGroup;
    /**
     * Cached fragment instances kept for the activity's life so that switching tabs does not
     * rebuild them or lose their loaded adapters.
     */
    private SelectHistoryActionFragment mSelectHistoryActionFragment;
    private SelectHistoryCurriculumFragment mSelectHistoryCurrlculumFragment;
    /**
     * Read once from the intent and handed to whichever fragment is created.
     */
    private CurriculumData curriculumData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_history_action);

        // setStatusBarColor exists only from API 21. Translucency must be cleared and system-bar
        // background drawing enabled for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        getSupportActionBar().setTitle(getString(R.string.history_action_data_recode));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        findViews();
        initData();
        setLinstener();
    }

    @Override
    protected void onStart() {
        setAdapter();
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity hands out passes through MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    private void findViews() {
        modeGroup = findViewById(R.id.modeGroup);
    }

    private void initData() {
        // Both fragments dereference curriculumData.workSheet when they load, so the launching
        // intent must carry a CurriculumData under "CURRICULUM_DATA".
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        mSelectHistoryActionFragment = SelectHistoryActionFragment.newInstance(curriculumData);
        // The action list is the first tab shown. savedInstanceState is not checked, so on
        // recreation a new fragment replaces any restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mSelectHistoryActionFragment).commit();
    }

    private void setLinstener() {
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known radio ids switch content; any other id is ignored.
                switch (checkedId) {
                    case R.id.action_rb:
                        if (mSelectHistoryActionFragment == null) {
                            mSelectHistoryActionFragment = SelectHistoryActionFragment.newInstance(curriculumData);
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, mSelectHistoryActionFragment).commit();
                        break;
                    case R.id.curricum_rb:
                        if (mSelectHistoryCurrlculumFragment == null) {
                            mSelectHistoryCurrlculumFragment = SelectHistoryCurriculumFragment.newInstance(curriculumData);
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, mSelectHistoryCurrlculumFragment).commit();
                        break;
                }
            }
        });
    }

    private void setAdapter() {

    }
}
