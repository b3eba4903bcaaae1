// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data), the line points of
// ReportDataFragment / ReportUserDefineFragment and the entry given to OnChartValueSelectedListener
// (getData: the object the app attached); not the real library. One value: x, y and an optional object.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
