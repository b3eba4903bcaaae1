// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) used by Base/BaseLongMenuActivity
// (XML tag guide_indicator of base_activity_long_menu; tabs of QuicklyApplyActivity, AddFriendMainActivity,
// AddNornetroCoachActivity); not the real library.
// The same tab row as FixedIndicatorView, but each tab keeps its own width and the row scrolls
// sideways, keeping the selected tab in view.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final FixedIndicatorView tabs;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new FixedIndicatorView(context);
        tabs.fillWidth = false;
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        tabs.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        tabs.setCurrentItem(item, anim);
        scrollToBar(anim);
    }

    @Override
    public int getCurrentItem() {
        return tabs.getCurrentItem();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        tabs.setScrollBar(scrollBar);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        tabs.setOnItemSelectListener(listener);
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        tabs.setOnIndicatorItemClickListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        scrollToBar(false);
    }

    private void scrollToBar(final boolean anim) {
        post(new Runnable() {
            @Override
            public void run() {
                int[] edges = tabs.barEdges();
                if (edges == null) return;
                int x = (edges[0] + edges[1]) / 2 - getWidth() / 2;
                if (anim) smoothScrollTo(Math.max(0, x), 0);
                else scrollTo(Math.max(0, x), 0);
            }
        });
    }
}
