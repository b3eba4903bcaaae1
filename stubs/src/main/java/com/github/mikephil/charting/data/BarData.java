// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data), the bar layer of the
// CombinedCharts of ReportDataFragment / ReportUserDefineFragment; not the real library. Bars are drawn
// barWidth wide (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private final float barWidth = 0.8f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }
}
