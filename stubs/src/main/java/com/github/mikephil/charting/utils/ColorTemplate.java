// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils), used by
// ReportDataFragment and ReportUserDefineFragment (COLORFUL_COLORS for the line overlay); not the real
// library. A ready-made set of bright colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(214, 39, 40), Color.rgb(255, 127, 14), Color.rgb(240, 200, 20),
            Color.rgb(44, 160, 44), Color.rgb(140, 86, 75)
    };
}
