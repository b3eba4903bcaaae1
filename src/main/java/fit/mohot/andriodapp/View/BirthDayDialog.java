/*
 * Builds a birthday-picking dialog in code: a vertical layout holding a 50dp title row, a
 * DatePicker and a 45dp OK row, wrapped in an AlertDialog that init() creates once from the
 * constructor. Callers chain setters for the title, the button, the starting date and the date
 * range, then call show(). Clicking OK dismisses the dialog and reports the picker's year, month
 * and day to the registered OnButtonClickListener. A back press or an outside touch cancels
 * instead, and reaches the caller only through the internal cancel listener that init() installs.
 */
package fit.mohot.andriodapp.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wx.wheelview.util.WheelUtils;

import fit.mohot.andriodapp.R;

/**
 * An AlertDialog with a title, a DatePicker and a right-aligned OK text. The chosen date goes to
 * OnButtonClickListener, and cancelling goes to this class's own OnCancelListener.
 */
public class BirthDayDialog
        implements OnClickListener {
    private TextView mButton;
    private TextView mTitle;
    private Context mContext;
    /**
     * Created in init() and never reassigned or cleared, so show(), dismiss() and every setter can
     * use it without a null check.
     */
    private AlertDialog mDialog;
    private OnButtonClickListener mOnDialogItemClickListener;
    private DatePicker datePicker;
    /**
     * Read only when a cancel happens, so setOnCancelListener may be called before or after
     * show(); while it is null, a cancel is silently ignored.
     */
    private OnCancelListener mOnCancelListener;

    public BirthDayDialog (Context context) {
        mContext = context;
        init();
    }

    private void init () {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp of padding on the left and right only; the title and button rows set their own
        // heights instead of relying on vertical padding.
        layout.setPadding(WheelUtils.dip2px(mContext, 20),
                                0,
                                WheelUtils.dip2px(mContext, 20),
                                0);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(
                mContext, 50));
        layout.addView(mTitle, params);


        datePicker = new DatePicker(mContext);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);

        layout.addView(datePicker, marginLayoutParams);

        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // With a MATCH_PARENT width, RIGHT gravity right-aligns the text inside a full-width row,
        // so the whole row, not just the text, is the click target.
        mButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mButton.setClickable(true);
        // Routes OK clicks to this class's onClick, which dismisses and then reports the picked
        // date.
        mButton.setOnClickListener(this);
        mButton.setText(mContext.getString(android.R.string
                                                           .ok));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils
                .dip2px(mContext, 45));
        layout.addView(mButton, params);
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(layout);
        // An outside touch counts as a cancel, so it reaches mOnCancelListener rather than the OK
        // callback.
        mDialog.setCanceledOnTouchOutside(true);

        // The OK button dismisses without cancelling, so for one showing only the OK callback or
        // the cancel callback fires, never both.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface dialog) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancelClick();
                }
            }
        });
    }


    public BirthDayDialog setTitle (String title) {
        mTitle.setText(title);
        return this;
    }

    public BirthDayDialog setTextColor (int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * TextView.setTextSize(float) interprets the value in sp.
     */
    public BirthDayDialog setTextSize (int size) {
        mTitle.setTextSize(size);
        return this;
    }

    public BirthDayDialog setButtonText (String text) {
        mButton.setText(text);
        return this;
    }

    public BirthDayDialog setButtonColor (int color) {
        mButton.setTextColor(color);
        return this;
    }

    public BirthDayDialog setButtonSize (int size) {
        mButton.setTextSize(size);
        return this;
    }


    public BirthDayDialog show () {
        // The guard makes a repeated show() harmless while the dialog is already visible.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    /**
     * mDialog is kept, unlike in BaseDialog, so the same instance can be shown again.
     */
    public BirthDayDialog dismiss () {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }

    // month is 1-based here, DatePicker expects 0-based
    public BirthDayDialog setDate (int year, int month, int dayOfMonth) {
        // For example, setDate(1990, 3, 15) passes month 2 to the picker and shows 15 March 1990.
        datePicker.updateDate(year, month - 1, dayOfMonth);
        return this;
    }

    /**
     * The time is in milliseconds since the epoch, as DatePicker expects.
     */
    public BirthDayDialog setMaxDate (long time) {
        datePicker.setMaxDate(time);
        return this;
    }

    /**
     * Like setMaxDate, this takes milliseconds since the epoch; together they bound the dates the
     * user can pick.
     */
    public BirthDayDialog setMinDate (long time) {
        datePicker.setMinDate(time);
        return this;
    }

    // birthdayMonthAndDay is "month-day" with a 1-based month
    public BirthDayDialog setDate (int year, String birthdayMonthAndDay) {
        if (TextUtils.isEmpty(birthdayMonthAndDay)) {
            // Null or empty text falls back to 1 January of the given year.
            datePicker.updateDate(year, 0, 1);
        } else {
            // The text is split at the first '-': "3-15" gives month 3 - 1 = 2 and day 15. Text
            // without '-' makes substring(0, -1) throw StringIndexOutOfBoundsException, and a
            // non-numeric part makes Integer.valueOf throw NumberFormatException.
            datePicker.
                    updateDate(year, Integer.valueOf(birthdayMonthAndDay.substring(0, birthdayMonthAndDay.indexOf("-")))
            - 1, Integer.valueOf(birthdayMonthAndDay.substring(birthdayMonthAndDay.indexOf("-") + 1)));
        }

        return this;
    }

    public BirthDayDialog setOnButtonClickListener (OnButtonClickListener onDialogItemClickListener) {
        this.mOnDialogItemClickListener = onDialogItemClickListener;
        return this;
    }

    /**
     * The month passed on is DatePicker's 0-based month, unlike the 1-based input of setDate, so
     * March arrives as 2.
     */
    @Override
    public void onClick (View v) {
        // The picker is read after dismissing; this works because the view objects are kept, so
        // the values are still available.
        dismiss();
        if (mOnDialogItemClickListener != null) {
            mOnDialogItemClickListener.onClick(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    public interface OnButtonClickListener {
        void onClick (int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnCancelListener {
        void onCancelClick ();
    }

    public BirthDayDialog setOnCancelListener (OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
        return this;
    }

    /**
     * color is a colour resource id resolved through ContextCompat, not an ARGB value.
     */
    public BirthDayDialog setDrawingCacheBackgroundColor (int  color) {
        // Both branches make the same call, so the colour is applied the same way on every API
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            datePicker.setBackgroundColor(ContextCompat.getColor(mContext,color));
        } else {

            datePicker.setBackgroundColor(ContextCompat.getColor(mContext,color));
        }
        return this;
    }
}
