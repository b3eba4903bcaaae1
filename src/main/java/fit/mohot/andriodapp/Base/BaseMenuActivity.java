package fit.mohot.andriodapp.Base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base activity for a toolbar over a row of fixed tabs and their pages. Subclasses hand in the
 * pages with setMainAdapter. It stays registered with EventBus from onCreate to onDestroy, keeps
 * the current tab in keepPage and goes back to it on every start.
 */
public class BaseMenuActivity extends AppCompatActivity {

    protected FirebaseAnalytics mFirebaseAnalytics;
    protected Tracker mTracker;
    protected ViewPager viewPager;
    /**
     * The tab shown last. It is updated on every page change.
     */
    protected int keepPage = 0;

    private FixedIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private IndicatorViewPager.OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_menu);
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The application object must be a NorneTroApplication, or this cast throws.
        mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();

        viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        indicator = (FixedIndicatorView) findViewById(R.id.guide_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // One listener for the whole life of the activity: it records the tab and passes the
        // change on to whatever listener the subclass set last.
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                keepPage = currentItem;
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(preItem, currentItem);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    /**
     * Subclasses set their adapter before calling this, so the kept tab is shown again on the new
     * adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (viewPager.getAdapter() != null && keepPage < viewPager.getAdapter().getCount()) {
            indicatorViewPager.setCurrentItem(keepPage, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super.onDestroy so no event is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts the same as the back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Can be called at any time after onCreate; a new adapter replaces the old pages.
     */
    public void setMainAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter indicatorFragmentPagerAdapter) {
        indicatorViewPager.setAdapter(indicatorFragmentPagerAdapter);
        indicatorViewPager.setIndicatorScrollBar(new ColorBar(getApplicationContext(), Helper.getColor(R.color.main_menu_bar_color), 4));
        // Keeps one page on each side of the current one alive.
        indicatorViewPager.setPageOffscreenLimit(1);
        indicatorViewPager.setPageMargin(1);
    }

    public void setOnIndicatorPageChangeListener(IndicatorViewPager.OnIndicatorPageChangeListener onIndicatorPageChangeListener) {
        this.onIndicatorPageChangeListener = onIndicatorPageChangeListener;
    }

    /**
     * Hides the tab row; the pages stay and can still be swiped.
     */
    public void closeTitleBar() {
        indicator.setVisibility(View.GONE);
    }
}
