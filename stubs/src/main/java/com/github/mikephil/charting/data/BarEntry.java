// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data), the bars of
// ReportDataFragment / ReportUserDefineFragment (a plain bar with its attached object, or a stacked bar
// of six parts); not the real library. A stacked bar's y is the sum of its parts.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
        this.yVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals), null);
        this.yVals = vals.clone();
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }

    /** The stacked parts, or null for a plain bar. */
    public float[] getYVals() {
        return yVals == null ? null : yVals.clone();
    }

    public boolean isStacked() {
        return yVals != null;
    }
}
