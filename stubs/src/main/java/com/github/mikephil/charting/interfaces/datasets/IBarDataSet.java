// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting.interfaces.datasets), the
// element type of the data set lists ReportDataFragment / ReportUserDefineFragment give to BarData; not
// the real library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    String[] getStackLabels();
}
