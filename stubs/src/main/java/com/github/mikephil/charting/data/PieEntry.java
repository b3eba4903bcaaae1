// Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data), the slices of
// PieChartActivity, ReportDataFragment and ReportUserDefineFragment (value, label, and the Map.Entry they
// were built from); not the real library.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
