// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener),
// implemented by PieChartActivity, ReportDataFragment and ReportUserDefineFragment; not the real library.
// Told when a tap selects a value (a pie slice, a bar or line point) or clears the selection.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
