// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) used by MainActivity (item clicks)
// and, through IndicatorViewPager, by the tab screens; not the real library.
// A strip of tabs: one view per adapter position, one of them selected, with a slide bar.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    void setScrollBar(ScrollBar scrollBar);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

    /** Moves the slide bar between tab position and the next one by positionOffset (0..1). */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** Told when a tab is tapped; returning true consumes the tap (the selection does not change). */
    interface OnIndicatorItemClickListener {
        boolean onItemClick(View clickItemView, int position);
    }

    /** Told when the selected tab changes by a tap. */
    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /** Gives the tab views. notifyDataSetChanged rebuilds them, handing the old view back as convertView. */
    abstract class IndicatorAdapter {
        private final List<Runnable> observers = new ArrayList<>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            for (Runnable r : new ArrayList<>(observers)) r.run();
        }

        void registerObserver(Runnable r) {
            if (!observers.contains(r)) observers.add(r);
        }

        void unregisterObserver(Runnable r) {
            observers.remove(r);
        }
    }
}
