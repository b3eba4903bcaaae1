// Stand-in for WheelView (com.wx.wheelview) used by HWWheelDialog, HWWheelOneDataDialog and
// BodyInfoFragment; not the real library.
package com.wx.wheelview.common;

public final class WheelConstants {

    /** Colour of a wheel's extra (unit) text and of the "add new" buttons beside the wheel dialogs. */
    public static final int DIALOG_WHEEL_COLOR = 0xFF1E88E5;

    private WheelConstants() {
    }
}
