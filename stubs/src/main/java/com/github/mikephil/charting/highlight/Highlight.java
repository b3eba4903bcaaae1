// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight), given to
// OnChartValueSelectedListener.onValueSelected in PieChartActivity, ReportDataFragment and
// ReportUserDefineFragment (getY: the tapped bar's height) and passed to Chart.highlightValue; not the
// real library. Which value is selected: its x, y and data set index.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public boolean equalTo(Highlight other) {
        return other != null && other.x == x && other.y == y && other.dataSetIndex == dataSetIndex;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + x + ", y: " + y + ", dataSetIndex: " + dataSetIndex;
    }
}
