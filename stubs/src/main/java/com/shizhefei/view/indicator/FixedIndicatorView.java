// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) used by MainActivity,
// PersonalInfoMainActivity and Base/BaseMenuActivity (XML tag guide_indicator); not the real library.
// A row of tabs sharing the width equally. The selected tab view is marked selected (setSelected), so
// colour / drawable selectors in the tab layouts follow it; the scroll bar is drawn under that tab
// and slides with the pager.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter adapter;
    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };
    private int current;
    private ScrollBar scrollBar;
    private OnItemSelectedListener selectListener;
    private OnIndicatorItemClickListener clickListener;
    private int scrollPosition;
    private float scrollOffset;
    /** true: tabs share the width; false: tabs keep their own width (used by ScrollIndicatorView). */
    boolean fillWidth = true;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerObserver(observer);
        rebuild();
    }

    private void rebuild() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) old.add(getChildAt(i));
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View tab = adapter.getView(i, convert, this);
            if (tab.getParent() instanceof ViewGroup) ((ViewGroup) tab.getParent()).removeView(tab);
            LayoutParams lp;
            if (fillWidth) {
                lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            } else if (tab.getLayoutParams() instanceof LayoutParams) {
                lp = (LayoutParams) tab.getLayoutParams();
            } else {
                lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addView(tab, lp);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(v, position);
                }
            });
        }
        if (current >= count) current = Math.max(0, count - 1);
        scrollPosition = current;
        scrollOffset = 0;
        updateSelected();
        requestLayout();
        invalidate();
    }

    private void onTabClicked(View v, int position) {
        if (clickListener != null && clickListener.onItemClick(v, position)) return;
        int pre = current;
        if (pre == position) return;
        setCurrentItem(position, true);
        if (selectListener != null) selectListener.onItemSelected(v, position, pre);
    }

    private void updateSelected() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == current);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = getChildCount();
        if (count == 0) {
            current = Math.max(0, item);
            return;
        }
        current = Math.max(0, Math.min(item, count - 1));
        scrollPosition = current;
        scrollOffset = 0;
        updateSelected();
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return current;
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        selectListener = listener;
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    /** Left and right edges of the bar now, in this view's coordinates. */
    int[] barEdges() {
        int count = getChildCount();
        if (count == 0) return null;
        int pos = Math.max(0, Math.min(scrollPosition, count - 1));
        View a = getChildAt(pos);
        float left = a.getLeft();
        float right = a.getRight();
        if (scrollOffset > 0 && pos + 1 < count) {
            View b = getChildAt(pos + 1);
            left += (b.getLeft() - a.getLeft()) * scrollOffset;
            right += (b.getRight() - a.getRight()) * scrollOffset;
        }
        return new int[]{Math.round(left), Math.round(right)};
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null) return;
        int[] edges = barEdges();
        if (edges == null) return;
        int h = scrollBar.getHeight();
        ScrollBar.Gravity g = scrollBar.getGravity();
        if (g == ScrollBar.Gravity.TOP || g == ScrollBar.Gravity.TOP_FLOAT) {
            scrollBar.draw(canvas, edges[0], 0, edges[1], h);
        } else {
            scrollBar.draw(canvas, edges[0], getHeight() - h, edges[1], getHeight());
        }
    }
}
