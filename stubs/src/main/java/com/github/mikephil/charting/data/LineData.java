// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data), the line layer of the
// CombinedCharts of ReportDataFragment / ReportUserDefineFragment; not the real library.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData() {
    }
}
