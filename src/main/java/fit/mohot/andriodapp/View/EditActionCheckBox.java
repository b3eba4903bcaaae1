/*
 * A selectable numeric entry row: a radio button, an editable value field and a unit label
 * inflated into this RelativeLayout. The value is held both as field text and in keepValue. It is
 * kept inside minValue..maxValue by setValue, by the focus listener when the field loses focus and
 * by the radio listener when the row is unchecked. Input filters restrict typing to integers or to
 * a set number of decimals. RPE mode shows labels from a string array instead of numbers, and
 * getValue then returns keepValue. Touching the field checks the radio button, which notifies
 * onCheckedListener.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class EditActionCheckBox extends RelativeLayout {

    AppCompatRadioButton radio_button;
    View rootView;
    EditText valueTextView;
    TextView unit_TV;
    private double minValue = 0;
    /**
     * The defaults allow 0 to 10000. The bounds are applied only by setValue and the listeners,
     * never while typing.
     */
    private double maxValue = 10000;
    /**
     * Read only by lengthFilter and set by setDouble(true, digits).
     */
    private int decimalDigits = 1;
    private double skip = 1;
    private boolean isRPE = false;
    /**
     * Holds the last value set, or the number captured when the field gains focus. getValue
     * returns it in RPE mode or when the text is not a number. The focus listener writes it back
     * when the field is left empty.
     */
    private double keepValue = 0;
    /**
     * The pattern #.## prints at most two decimals and drops trailing zeros, so 3.0 shows as 3 and
     * 2.50 as 2.5.
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private OnCheckedListener onCheckedListener;
    private boolean isEnable = true;

    public interface OnCheckedListener{
        void onChecked(View v);
    }

    // Limits the number of digits after the decimal point to decimalDigits
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Typing a point into an empty field replaces it with Double.toString(minValue), e.g.
            // 0.0 for the default minimum, so the text never starts with a bare point.
            if(dest.length() == 0 && TextUtils.equals(source, ".")) {
                return Double.toString(minValue);
            }
            String temp = dest.toString();
            // The check counts digits after the point in the whole current text. With
            // decimalDigits 1 and "2.5", difference is 1 + 1 - 1 = 1, so further insertion after
            // the point is dropped.
            String[] tempVal = temp.split("\\.");
            if(tempVal.length > 1) {
                int decimalDigits = tempVal[1].length();
                int difference = decimalDigits + 1 - EditActionCheckBox.this.decimalDigits;
                // Only insertions after the point are rejected, so digits can still be added to
                // the integer part. With decimalDigits 2, the text 2.5 accepts another decimal
                // (difference 0), but 2.55 does not (difference 1).
                if(difference > 0 && dstart > tempVal[0].length()) {
                    return "";
                }
            }
            // Returning null keeps the typed text unchanged under the InputFilter contract, while
            // an empty string drops it.
            return null;
        }
    };

    // Rejects the decimal point so only integers can be entered
    private InputFilter intFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if(TextUtils.equals(source, ".")) {
                return "";
            }
            return null;
        }
    };



    public EditActionCheckBox(Context context) {
        super(context);
        init(context);
    }


    public EditActionCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditActionCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setEditTextEnable(boolean isEnable){
       this.isEnable = isEnable;
       valueTextView.setEnabled(isEnable);
       if(!isEnable){
           valueTextView.setBackground(getResources().getDrawable(android.R.color.transparent));
       }
    }

    public double getValue() {
        // RPE text is a label from the array rather than a number, so keepValue stands in for it.
        // When the text passes the number check, the empty-text branch yields minValue rather than
        // zero.
        if( isRPE || !Helper.isNumOrNot(valueTextView.getText().toString())){
            return keepValue;
        }
        return TextUtils.isEmpty(valueTextView.getText().toString()) ? minValue : Double.valueOf(valueTextView.getText().toString());
    }

    public void setUnit_TV(String unit) {
        unit_TV.setText(unit);
    }
    public void setValue(double value) {
        double setValue = value;
        // Clamps to [minValue, maxValue] before storing; with the defaults, 12000 becomes 10000
        // and -5 becomes 0.
        if(value < minValue) {
            setValue = minValue;
        }
        else if(value > maxValue) {
            setValue = maxValue;
        }
        else {
            setValue = value;
        }
        // keepValue is updated in RPE mode too, where it is the only numeric record of the choice.
        keepValue = setValue;

        if(!isRPE) {
            valueTextView.setText(df.format(setValue));
        }
        else{
            // The clamped value is truncated to an int and used as an index into
            // RPE_in_edit_action, so in RPE mode minValue and maxValue must keep it within that
            // array's bounds.
            valueTextView.setText(Helper.getStringArray(R.array.RPE_in_edit_action)[(int) setValue]);

        }
    }

    private void init(Context context) {
        // View.inflate with this as root attaches the layout to this view and returns this, so
        // lookups through rootView search the whole inflated layout.
        rootView = inflate(context, R.layout.edit_action_checkbox, this);
        valueTextView = rootView.findViewById(R.id.valueTextView);
        // Integer-only input stays in force until setDouble switches filters.
        valueTextView.setFilters(new InputFilter[]{intFilter});
        valueTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        unit_TV = rootView.findViewById(R.id.unit_TV);
        radio_button = rootView.findViewById(R.id.radio_button);
        valueTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                radio_button.setChecked(true);
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // shows the cursor once the row is checked.
                return false;
            }
        });
        // Clears the field on focus; on focus loss restores the kept value or clamps to the range
        valueTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This empty branch leaves RPE labels and non-numeric text untouched on any focus
                // change.
                if( isRPE || !Helper.isNumOrNot(valueTextView.getText().toString())){

                }
                else if(hasFocus){
                    // The current number is saved before the field is cleared, so leaving without
                    // typing restores it: a field showing 50 becomes empty on focus and shows 50
                    // again on focus loss.
                    keepValue = Double.valueOf(valueTextView.getText().toString());
                    valueTextView.getText().clear();
                }
                else{
                    if(TextUtils.isEmpty(valueTextView.getText().toString())){
                        DecimalFormat df = new DecimalFormat("#####.##");
                        valueTextView.setText(df.format(keepValue));
                    }else if(Double.valueOf(valueTextView.getText().toString()) < minValue){
                        DecimalFormat df = new DecimalFormat("#####.##");
                        valueTextView.setText(df.format(minValue));
                    }else if(Double.valueOf(valueTextView.getText().toString()) > maxValue){
                        DecimalFormat df = new DecimalFormat("#####.##");
                        valueTextView.setText(df.format(maxValue));
                    }
                }
            }
        });
        radio_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked && !isRPE && isNumeric(valueTextView.getText().toString()) && TextUtils.isEmpty(valueTextView.getText().toString())) {
                    valueTextView.setText("0");
                }
                else if(!isChecked && !isRPE && isNumeric(valueTextView.getText().toString()) && Double.valueOf(valueTextView.getText().toString()) > maxValue) {
                    valueTextView.setText(df.format(maxValue));
                }
                else if(!isChecked && !isRPE && isNumeric(valueTextView.getText().toString()) && Double.valueOf(valueTextView.getText().toString()) < minValue) {
                    valueTextView.setText(df.format(minValue));
                }
                if(!isChecked){
                    // If the field had focus, clearing it triggers the focus listener's loss path,
                    // which restores keepValue when the field was left empty.
                    valueTextView.clearFocus();
                }
                if(isChecked && onCheckedListener != null) {
                    // The listener receives this whole widget rather than the radio button. Only
                    // checks are reported, not unchecks.
                    onCheckedListener.onChecked(EditActionCheckBox.this);
                }
            }
        });
    }

    public boolean isChecked() {
        return radio_button.isChecked();
    }

    /**
     * A change of state here runs the same radio listener as a tap, including clamping on uncheck
     * and the onCheckedListener callback on check.
     */
    public void setCheck(boolean isChecked) {
        radio_button.setChecked(isChecked);
    }

    public double getSkip() {
        return skip;
    }

    public void setSkip(double skip) {
        this.skip = skip;
    }

    /**
     * setFilters replaces the whole array, so only one of the two filters is active at a time;
     * digits is ignored when isDouble is false.
     */
    public void setDouble(boolean isDouble,int digits) {
        if(isDouble) {
            decimalDigits = digits;
            valueTextView.setFilters(new InputFilter[]{lengthFilter});
        }
        else {
            valueTextView.setFilters(new InputFilter[]{intFilter});
        }
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    /**
     * Turning RPE on changes how setValue writes the field and makes getValue and the listeners
     * skip the numeric text, so set it before setValue to get a label rather than a number.
     */
    public void setRPE(boolean RPE) {
        isRPE = RPE;
    }

    public boolean isRPE() {
        return isRPE;
    }

    private static boolean isNumeric(String str)
    {
        return Pattern.compile("[0-9.]+").matcher(str).matches();
    }
}
