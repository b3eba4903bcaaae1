// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data), the slices of the pie
// charts of PieChartActivity, ReportDataFragment and ReportUserDefineFragment; not the real library.
// Adds the gap between slices and how far a selected slice moves out (both in dp).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
