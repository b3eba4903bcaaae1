// Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting.data), given to the
// CombinedCharts of ReportDataFragment / ReportUserDefineFragment: one bar layer and one line layer, each
// set with setData (a second call for the same layer replaces it); not the real library. Its data sets
// are the bar sets followed by the line sets; value text settings are taken from each layer.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private BarData barData;
    private LineData lineData;

    public CombinedData() {
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }

    @Override
    public List<IDataSet<? extends Entry>> getDataSets() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        if (barData != null) {
            sets.addAll(barData.getDataSets());
        }
        if (lineData != null) {
            sets.addAll(lineData.getDataSets());
        }
        return Collections.unmodifiableList(sets);
    }
}
