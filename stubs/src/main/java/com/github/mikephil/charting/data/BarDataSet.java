// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data), built by
// ReportDataFragment / ReportUserDefineFragment (weight bars, and stacked bars with stack labels); not
// the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels == null ? new String[0] : labels.clone();
    }

    @Override
    public String[] getStackLabels() {
        return stackLabels.clone();
    }
}
