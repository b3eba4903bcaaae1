// Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data), the base of the bar, line
// and pie data sets the report and pie screens build; not the real library. Keeps the entries, label,
// colours and drawing settings it is given, for the charts to draw and for readers to read back.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Legend.LegendForm form = Legend.LegendForm.DEFAULT;

    public DataSet(List<T> entries, String label) {
        // Copies the given list, so the caller's later changes are not seen; MPAndroidChart's
        // DataSet keeps the caller's list itself.
        this.entries = entries == null ? new ArrayList<T>() : new ArrayList<>(entries);
        this.label = label;
        colors.add(Color.rgb(120, 160, 200));
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public List<T> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    @Override
    public List<Integer> getColors() {
        return Collections.unmodifiableList(colors);
    }

    @Override
    public int getColor(int index) {
        // An empty colour list gives grey in this stub, unlike the library, which takes the index
        // modulo a zero size and throws.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setForm(Legend.LegendForm form) {
        this.form = form;
    }

    public Legend.LegendForm getForm() {
        return form;
    }
}
