// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components), set and turned
// off by ReportDataFragment / ReportUserDefineFragment and PieChartActivity; not the real library. The
// text a chart draws in its bottom-right corner while enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
