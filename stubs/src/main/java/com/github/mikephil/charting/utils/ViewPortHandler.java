// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils), a parameter of
// ValueFormatter.getFormattedValue that ReportDataFragment's CustomFormatter overrides; not the real
// library. The chart's content area (left, top, right, bottom in pixels).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
