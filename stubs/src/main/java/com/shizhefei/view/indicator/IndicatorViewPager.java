// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) used by MainActivity,
// PersonalInfoMainActivity, ActionHistoryActivity, QuicklyApplyActivity, AddFriendMainActivity,
// AddNornetroCoachActivity, SettingMainActivity, NoticeMainActivity and the tab base activities;
// not the real library.
// Joins an Indicator (the tabs) and an androidx ViewPager (the pages): one adapter gives both the tab
// views and the page fragments; tapping a tab turns the pager, swiping the pager moves the selected
// tab and its slide bar.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class IndicatorViewPager {

    private final Indicator indicatorView;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener pageChangeListener;
    private int shownPage;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                IndicatorViewPager.this.viewPager.setCurrentItem(select, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int pre = shownPage;
                shownPage = position;
                indicatorView.setCurrentItem(position, true);
                if (pageChangeListener != null) pageChangeListener.onIndicatorPageChange(pre, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /** Sets both the tabs and the pages from one adapter. */
    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        indicatorView.setAdapter(adapter.indicatorAdapter);
        viewPager.setAdapter(adapter.pagerAdapter);
        shownPage = viewPager.getCurrentItem();
        indicatorView.setCurrentItem(shownPage, false);
    }

    public void setIndicatorScrollBar(ScrollBar scrollBar) {
        indicatorView.setScrollBar(scrollBar);
    }

    /** How many pages on each side of the current one stay alive. */
    public void setPageOffscreenLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /** Gap between pages, in pixels. */
    public void setPageMargin(int marginPixels) {
        viewPager.setPageMargin(marginPixels);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnIndicatorItemClickListener(Indicator.OnIndicatorItemClickListener listener) {
        indicatorView.setOnIndicatorItemClickListener(listener);
    }

    /**
     * Shows page item. A change of page tells the page-change listener once (through the pager);
     * asking for the page already shown tells it too, with the same page as before and after.
     */
    public void setCurrentItem(int item, boolean anim) {
        int pre = viewPager.getCurrentItem();
        if (pre != item) {
            viewPager.setCurrentItem(item, anim);
            if (viewPager.getCurrentItem() == pre) {
                // the pager had no page there (no adapter yet): keep the tabs in step anyway
                indicatorView.setCurrentItem(item, anim);
            }
        } else {
            indicatorView.setCurrentItem(item, anim);
            if (pageChangeListener != null) pageChangeListener.onIndicatorPageChange(pre, item);
        }
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * Adapter of fragment pages with one tab view each. notifyDataSetChanged rebuilds the tabs (each
     * old tab view handed back to getViewForTab as convertView) and asks the pager again; pages whose
     * getItemPosition says POSITION_NONE (the default) are rebuilt, POSITION_UNCHANGED keeps them.
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        final Indicator.IndicatorAdapter indicatorAdapter;
        final PagerAdapter pagerAdapter;

        @SuppressWarnings("deprecation")
        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            indicatorAdapter = new Indicator.IndicatorAdapter() {
                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return getViewForTab(position, convertView, parent);
                }
            };
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        public void notifyDataSetChanged() {
            indicatorAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
