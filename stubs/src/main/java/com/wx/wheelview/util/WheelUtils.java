// Stand-in for WheelView (com.wx.wheelview) used by BaseDialog, BirthDayDialog, SelectColorDialog,
// HWWheelDialog, HWWheelOneDataDialog, MyWheelViewDialog and TimePickerWheelDailog; not the real library.
package com.wx.wheelview.util;

import android.content.Context;

public final class WheelUtils {

    private WheelUtils() {
    }

    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
