// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator.slidebar) used by MainActivity,
// PersonalInfoMainActivity and the tab base activities; not the real library.
// The mark an indicator draws under (or over) its selected tab; it slides with the pager.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {

    /** Where the bar sits on the tab strip. */
    enum Gravity {
        TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT
    }

    Gravity getGravity();

    /** Bar thickness in pixels. */
    int getHeight();

    /** Draws the bar in the given rectangle (the strip's coordinates). */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
