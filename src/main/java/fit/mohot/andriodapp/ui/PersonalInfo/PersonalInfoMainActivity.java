/*
 * Hosts a three-page personal-info screen: a ViewPager paired with a FixedIndicatorView through
 * IndicatorViewPager, whose adapter builds the basic-info, body-info and body-condition fragments.
 * Intent extras read in initData decide which user the fragments show, the coach and VS flags, and
 * which tab opens first. findViews must run before initData, because ViewPager ignores
 * setCurrentItem while it has no adapter. The body-info and body-condition fragments are cached in
 * fields, so the adapter and the page-change listener work on the same instance. Permission
 * results are passed on to one listener registered through setOnRequestPermissionsResult.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

public class PersonalInfoMainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private FixedIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private MyIndicatorAdapter adapter;
    private boolean isCoach;
    private boolean isVS;
    private String userID;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created by whichever asks first, the adapter or the page-change listener, and reused after
     * that, so resetSystemData reaches the instance actually shown on page 1.
     */
    private BodyInfoFragment mBodyInfoFragment;
    private BodyConditionFragment mBodyConditionFragment;

    /**
     * The single receiver for permission results. Setting a new one replaces the old one, and
     * while it is null, results are dropped.
     */
    private OnRequestPermissionsResult onRequestPermissionsResult;

    public interface OnRequestPermissionsResult {
        void onRequest(boolean access);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_main);

        // On API 21 and above, the translucent status flag is cleared and system bar backgrounds
        // are enabled, which the window needs before setStatusBarColor has any effect.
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
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();

        super.onStart();
    }

    @Override
    protected void onResume() {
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
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MyContextWrapper.wrap(base));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                super.onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        indicator = (FixedIndicatorView) findViewById(R.id.guide_indicator);

        setAdapter();

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        indicator.setScrollBar(new ColorBar(getApplicationContext(), Helper.getColor(R.color.colorPrimary), 2));

        adapter = new MyIndicatorAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(adapter);
        indicatorViewPager.setIndicatorScrollBar(new ColorBar(getApplicationContext(), Helper.getColor(R.color.dialog_button_text_color), 2));
        // Keeps one page alive on each side of the current one, so with three pages, standing on
        // the middle page keeps all three alive.
        indicatorViewPager.setPageOffscreenLimit(1);
        indicatorViewPager.setPageMargin(1);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Each time page 1 becomes current, the body-info fragment is handed the user's
                // measurement system, so it is refreshed on every visit and not only the first.
                // When the stored value is null or empty, "metric_system" is used instead.
                if (currentItem == 1) {
                    if (mBodyInfoFragment == null)
                        mBodyInfoFragment = BodyInfoFragment.newInstance(userID);

                    if (!TextUtils.isEmpty(NorneTroApplication.getUserData().system))
                        mBodyInfoFragment.resetSystemData(NorneTroApplication.getUserData().system);
                    else
                        mBodyInfoFragment.resetSystemData("metric_system");
                }
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();

        // Without extras, both flags are false and userID is null. The adapter reads these same
        // fields later, when it builds fragments.
        isCoach = bundle != null && bundle.getBoolean("IS_COACH", false);
        isVS = bundle != null && bundle.getBoolean("IS_VS", false);
        userID = bundle != null ? bundle.getString("OWNER_ID", null) : null;

        // GO_TO_CONDITION wins when both flags are set. It jumps straight to page 2, while
        // GO_TO_WEIGHT waits for the pager's first global layout and then selects page 1.
        if (bundle != null && bundle.getBoolean("GO_TO_CONDITION", false)) {
            viewPager.setCurrentItem(2);
        } else if (bundle != null && bundle.getBoolean("GO_TO_WEIGHT", false)) {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so only the first layout pass moves to
                    // page 1 and later layouts leave the user's chosen tab alone.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    /**
     * Supplies one tab view and one fragment per entry of personal_info_tab_name. getCount follows
     * the array length, while the switch supplies fragments only for positions 0, 1 and 2.
     */
    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabs;
        private LayoutInflater inflater;

        public MyIndicatorAdapter(FragmentManager fm) {
            super(fm);
            tabs = Helper.getStringArray(R.array.personal_info_tab_name);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is offered. The root of tab_guide is cast to
            // TextView, so it must be one.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.tab_guide, container, false);

            TextView textView = (TextView) convertView;
            textView.setText(tabs[position]);

            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    // Unlike the other two pages, a new BasicInfoFragment is built on every call.
                    // It carries userID plus the coach and VS flags.
                    fragment = BasicInfoFragment.newInstance(userID, isCoach, isVS);

                    break;
                case 1:
                    if (mBodyInfoFragment == null)
                        mBodyInfoFragment = BodyInfoFragment.newInstance(userID);

                    fragment = mBodyInfoFragment;

                    break;
                case 2:
                    if (mBodyConditionFragment == null)
                        mBodyConditionFragment = BodyConditionFragment.newInstance(userID);

                    fragment = mBodyConditionFragment;

                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

    private void setAdapter() {

    }

    private void setLinstener() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 20 is handled, and only the first permission's result decides the
        // answer. A request that comes back with an empty grantResults array is reported as
        // denied, for example 0 results gives false.
        if (requestCode == 20) {
            if (onRequestPermissionsResult != null)
                onRequestPermissionsResult.onRequest(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void setOnRequestPermissionsResult(OnRequestPermissionsResult onRequestPermissionsResult) {
        this.onRequestPermissionsResult = onRequestPermissionsResult;
    }

    private void setSystemServices() {
    }

    private void queryDataBase() {

    }

    private void saveData() {

    }

    private void restoreObject() {

    }

    private void releaseObject() {

    }
}
