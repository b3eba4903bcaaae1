// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter), extended by
// ReportDataFragment's CustomFormatter (which overrides the four-argument getFormattedValue) and by
// PercentFormatter; not the real library. Turns a value into the text the chart draws for it; the charts
// call the four-argument form, which by default gives getFormattedValue(value).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }
}
