// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.formatter), set on the
// PieData of PieChartActivity, ReportDataFragment and ReportUserDefineFragment; not the real library.
// Writes a percentage with one decimal and a percent sign, e.g. 12.5 -> "12.5 %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
