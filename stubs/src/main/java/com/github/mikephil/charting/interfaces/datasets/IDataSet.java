// Stand-in for MPAndroidChart's IDataSet (com.github.mikephil.charting.interfaces.datasets), what the
// stand-in chart data and charts read from a data set; not the real library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    List<Integer> getColors();

    /** The colour at {@code index}, repeating the colour list. */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    YAxis.AxisDependency getAxisDependency();
}
