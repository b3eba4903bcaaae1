/*
 * Hosts the tabbed screen for quickly filling a worksheet: the intent's CURRICULUM_DATA is handed
 * to every page fragment, and the tab list decides which pages exist. The pager adapter builds
 * each page once and keeps it in a field, so returning to a tab reuses the same fragment instance.
 * Language type 2 limits the tabs to the two history pages. Otherwise two template pages are
 * added, one for the user's own templates (type 0) and one for the official ones (type 2).
 */
package fit.mohot.andriodapp.ui.ActionGroup.SelectHistory;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.shizhefei.view.indicator.IndicatorViewPager;

import fit.mohot.andriodapp.Base.BaseLongMenuActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

public class QuicklyApplyActivity extends BaseLongMenuActivity {

    private MyIndicatorAdapter mAdapter;

    private CurriculumData curriculumData;
    private SelectHistoryCurriculumFragment mSelectHistoryCurrlculumFragment;
    private SelectHistoryActionFragment mSelectHistoryActionFragment;
    private MergeTemplateFragment mMergeTemplateFragmentA;

    private MergeTemplateFragment mMergeTemplateFragmentB;
    private MergeTemplateFragment mMergeTemplateFragmentC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.fab_5_string));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //開始設置資料
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");

        // curriculumData is read before the adapter is attached, so pages built from it receive
        // the worksheet.
        if (mAdapter == null) {
            mAdapter = new MyIndicatorAdapter(getSupportFragmentManager());
        }


        setLongMainAdapter(mAdapter);

        // The page the user moves to is stored in keepPage.
        setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                keepPage = currentItem;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the system back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each tab's string resource to a page fragment; the order that getTabs returns sets the
     * page order.
     */
    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private int[] tabs;
        private LayoutInflater inflater;

        public MyIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            tabs = getTabs();
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        /**
         * POSITION_UNCHANGED keeps existing pages in place when the adapter is told its data
         * changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_guide, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getString(tabs[position]));
            // Tab width is the measured text width scaled by 1.3 plus 10dp of padding; for
            // example, 100 px of text gives 130 px plus dp2px(10).
            textView.setWidth((int)(getTextWidth(textView) * 1.3f) + Helper.dp2px(10));
            return convertView;
        }


        @Override
        public Fragment getFragmentForPage(int position) {
            // The switch keys on the string resource id rather than the position, so reordering
            // tabs needs no change here; a tab id not handled below returns null.
            Fragment ff = null;
            switch (tabs[position]) {
                case R.string.finish_history: {
                    if (mSelectHistoryCurrlculumFragment == null)
                        mSelectHistoryCurrlculumFragment = SelectHistoryCurriculumFragment.newInstance(curriculumData);

                    ff = mSelectHistoryCurrlculumFragment;
                    break;
                }

                case R.string.history_action_data_base: {
                    if (mSelectHistoryActionFragment == null)
                        mSelectHistoryActionFragment = SelectHistoryActionFragment.newInstance(curriculumData);

                    ff = mSelectHistoryActionFragment;
                    break;
                }

                // Type 0 makes this page list the user's own templates.
                case R.string.my_template: {
                    if (mMergeTemplateFragmentA == null) {
                        mMergeTemplateFragmentA = MergeTemplateFragment.newInstance(curriculumData, 0);
                    }
                    ff = mMergeTemplateFragmentA;
                    break;
                }

                // Type 2 makes this page list the official templates, whose preview also shows
                // sponsor content.
                case R.string.offical_template: {
                    if (mMergeTemplateFragmentC == null) {
                        mMergeTemplateFragmentC = MergeTemplateFragment.newInstance(curriculumData, 2);
                    }
                    ff = mMergeTemplateFragmentC;
                    break;
                }

            }
            return ff;
        }

        private int[] getTabs() {
            int[] ttt;
            // Language type 2 shows only the two history tabs, so neither template page is
            // created.
            if (Helper.getLanguageType() == 2) {
                ttt = new int[]{
                        R.string.history_action_data_base,
                        R.string.finish_history
                };
            } else {
                ttt = new int[]{
                        R.string.history_action_data_base,
                        R.string.finish_history,
                        R.string.my_template,
                        R.string.offical_template,
                };
            }

            return ttt;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The width is measured from the text origin as bounds.left plus the glyph box width,
            // so a left offset of 2 with a width of 98 gives 100.
            int width = bounds.left + bounds.width();
            return width;
        }
    }

}
