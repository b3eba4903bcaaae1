package fit.mohot.andriodapp.Base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

/**
 * Base activity for a toolbar over a row of tabs that may be wider than the screen; the row
 * scrolls sideways and each subclass sizes its own tab views. Subclasses hand in the pages with
 * setLongMainAdapter and record the current tab in keepPage, which a new adapter opens on.
 */
public class BaseLongMenuActivity extends AppCompatActivity {

    /**
     * The tab to show. Subclasses write it from their page-change listener.
     */
    protected int keepPage = 0;

    private IndicatorViewPager indicatorViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so a subclass finds R.id.toolbar right after super.onCreate.
        setContentView(R.layout.base_activity_long_menu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.guide_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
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
     * Installs the pages and opens the tab in keepPage, so a screen that sets a new adapter on
     * every start comes back to where the user left it.
     */
    public void setLongMainAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter indicatorFragmentPagerAdapter) {
        indicatorViewPager.setAdapter(indicatorFragmentPagerAdapter);
        indicatorViewPager.setIndicatorScrollBar(new ColorBar(getApplicationContext(), Helper.getColor(R.color.main_menu_bar_color), 4));
        indicatorViewPager.setPageOffscreenLimit(1);
        indicatorViewPager.setPageMargin(1);
        if (keepPage < indicatorFragmentPagerAdapter.getCount()) {
            indicatorViewPager.setCurrentItem(keepPage, false);
        }
    }

    public void setOnIndicatorPageChangeListener(IndicatorViewPager.OnIndicatorPageChangeListener onIndicatorPageChangeListener) {
        indicatorViewPager.setOnIndicatorPageChangeListener(onIndicatorPageChangeListener);
    }
}
