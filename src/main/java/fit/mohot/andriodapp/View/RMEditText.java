/*
 * Custom numeric stepper built from an inflated layout: a text field between plus and minus
 * buttons, holding a double value between minValue and maxValue. A tap steps the value once by
 * skip. A long press starts a repeating runnable on the handler, which keeps stepping until the
 * touch listener sees the finger lift. setValue clamps and formats the value and notifies the
 * listener once, while edits the user types reach the listener through the text watcher. In RPE
 * mode the field shows entries of a string array, and the value is the index of the shown entry.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class RMEditText extends RelativeLayout {

    EditText valueTextView;
    Button plusButton;
    Button minusButton;
    View rootView;

    Handler handler;
    private boolean plusButtonIsPressed = false;
    private boolean minusButtonIsPressed = false;

    /**
     * Delay between repeated steps during a long press, so a held button steps at most about a
     * hundred times per second.
     */
    private final long REPEAT_INTERVAL_MS = 10;
    private OnDataChangeListener onDataChangeListener;

    /**
     * When true, getValue and setValue map between indices and the RPE_engValue string array
     * instead of parsing numbers, and the focus handler does nothing.
     */
    private boolean isRPE = false;
    /**
     * Raised only while setValue writes the text, so the text watcher skips its own notification
     * and setValue sends exactly one afterwards.
     */
    private boolean isSettingValue = false;

    private double minValue = 0;
    private double maxValue = 10000;
    /**
     * Value saved when the field gains focus, used to restore it if the user leaves the field
     * empty.
     */
    private double keepValue = 0;
    /**
     * Step applied by the buttons; below 1 it also switches the input filter to allow one decimal
     * digit (see setSkip).
     */
    private double skip = 1;

    /**
     * Formats at most two decimals and drops trailing zeros, e.g. 2.50 shows as "2.5" and 3.0 as
     * "3".
     */
    private DecimalFormat df;

    public double getMinValue() {
        return minValue;
    }

    /**
     * Changing a bound does not re-clamp the value already shown; it takes effect at the next
     * setValue or focus loss.
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Disabling also makes the background transparent; enabling again does not restore it.
     */
    public void setEditTextEnable(boolean enable) {
        valueTextView.setEnabled(enable);
        if (!enable) {
            valueTextView.setBackground(getResources().getDrawable(android.R.color.transparent));
        }
    }

    /**
     * An empty field reads as minValue. In RPE mode the result is the index of the matching array
     * entry, or 0 if the text matches none.
     */
    public double getValue() {
        if (!isRPE)
            return TextUtils.isEmpty(valueTextView.getText().toString()) ? minValue : Double.valueOf(valueTextView.getText().toString());
        else {
            String[] values = Helper.getStringArray(R.array.RPE_engValue);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(valueTextView.getText().toString())) {
                    return i;
                }
            }
            return 0;
        }

    }

    public void setValue(double value) {
        // Clamp first, e.g. with bounds 0..100 a request of 120 becomes 100 and -5 becomes 0.
        double submittedValue = value;
        if (value < minValue)
            submittedValue = minValue;
        else if (value > maxValue)
            submittedValue = maxValue;
        // The listener runs once, after the text has changed.
        isSettingValue = true;
        if (!isRPE)
            valueTextView.setText(df.format(submittedValue));
        else {
            String[] values = Helper.getStringArray(R.array.RPE_engValue);
            // The clamped value is truncated to an int and used as the array index.
            valueTextView.setText(values[(int) submittedValue]);
        }
        isSettingValue = false;
        if (onDataChangeListener != null) {
            onDataChangeListener.onChange(RMEditText.this);
        }

    }

    public RMEditText(Context context) {
        super(context);
        init(context);
    }

    public RMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The field starts with intFilter, so a typed decimal point is rejected until setSkip gets a
     * step below 1.
     */
    private void init(Context context) {
        df = new DecimalFormat("#.##");
        handler = new Handler();
        rootView = inflate(context, R.layout.re_edit_text, this);
        valueTextView = rootView.findViewById(R.id.valueTextView);
        valueTextView.setFilters(new InputFilter[]{intFilter});
        plusButton = rootView.findViewById(R.id.plusButton);
        minusButton = rootView.findViewById(R.id.minusButton);

        this.valueTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isRPE)
                    return;
                // Gaining focus saves the current value and empties the field so the user types a
                // fresh number.
                if (hasFocus) {
                    keepValue = getValue();
                    valueTextView.getText().clear();
                } else {

                    // An empty field restores the saved value, with up to two decimals, when it
                    // lies within the bounds.
                    if (TextUtils.isEmpty(valueTextView.getText().toString()) && keepValue >= minValue && keepValue <= maxValue) {
                        valueTextView.setText(df.format(keepValue));
                    } else if (!TextUtils.isEmpty(valueTextView.getText().toString()) && !(minValue > Double.valueOf(valueTextView.getText().toString()))) {
                        if (maxValue < Double.valueOf(valueTextView.getText().toString())) {
                            valueTextView.setText(new DecimalFormat("######").format(maxValue));
                        }
                    } else {
                        valueTextView.setText(new DecimalFormat("######").format(minValue));
                    }

                }


            }
        });
        this.valueTextView.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only changes that leave text notify, so the emptying on focus gain stays
                        // silent, and writes from setValue are skipped through isSettingValue.
                        if (!TextUtils.isEmpty(s.toString()) && !isSettingValue) {
                                if (onDataChangeListener != null) {
                                    onDataChangeListener.onChange(RMEditText.this);
                                }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }


        );
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementValue();
            }
        });

        minusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The flag is set before the first runnable is posted, since each run checks it
                // and stops reposting once the touch listener clears it.
                minusButtonIsPressed = true;
                handler.post(new AutoDecrementer());
                return false;
            }
        });
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or cancelling the touch ends the repeat; returning false lets the
                // button's own click and long-click handling proceed.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    minusButtonIsPressed = false;
                return false;
            }
        });

        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementValue();

            }
        });

        plusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                plusButtonIsPressed = true;
                handler.post(new AutoIncrementer());
                return false;
            }
        });
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same release handling as the minus button.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    plusButtonIsPressed = false;
                return false;
            }
        });
    }

    private static boolean isNumeric(String str) {
        return Pattern.compile("[0-9.]+").matcher(str).matches();
    }

    /**
     * Used when skip is below 1. Typing "." into an empty field inserts minValue as text instead,
     * e.g. "0.0" for a minimum of 0; returning null keeps the input as typed.
     */
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (dest.length() == 0 && TextUtils.equals(source, ".")) {
                return Double.toString(minValue);
            }
            String[] str = dest.toString().split("\\.");
            // Once the text already has one digit after the point, further insertion after the
            // point is dropped.
            if (str.length > 1 && str[1].length() == 1 && dstart > str[0].length()) {
                // E.g. with "2.5" in the field, a digit typed at the end (dstart 3 > 1) is
                // dropped, while one typed before the point is kept.
                return "";
            }
            return null;
        }

    };
    /**
     * Used when skip is 1 or more: a "." typed on its own is dropped, so only whole numbers can be
     * typed one key at a time.
     */
    private InputFilter intFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (TextUtils.equals(source, ".")) {
                return "";
            }
            return null;
        }

    };

    public double getSkip() {
        return skip;
    }

    /**
     * Replaces the whole filter array, so exactly one of the two filters is active.
     */
    public void setSkip(double skip) {
        this.skip = skip;
        if (skip < 1) {
            valueTextView.setFilters(new InputFilter[]{lengthFilter});
        } else {
            valueTextView.setFilters(new InputFilter[]{intFilter});
        }
    }

    /**
     * Each run performs one step and posts a fresh instance after REPEAT_INTERVAL_MS while
     * plusButtonIsPressed stays true; the chain ends on the first run that finds it false.
     */
    private class AutoIncrementer implements Runnable {

        @Override
        public void run() {

            if (plusButtonIsPressed) {
                incrementValue();
                handler.postDelayed(new AutoIncrementer(), REPEAT_INTERVAL_MS);
            }
        }
    }

    /**
     * Mirror of AutoIncrementer for the minus button and minusButtonIsPressed.
     */
    private class AutoDecrementer implements Runnable {

        @Override
        public void run() {
            if (minusButtonIsPressed) {
                decrementValue();
                handler.postDelayed(new AutoDecrementer(), REPEAT_INTERVAL_MS);
            }
        }
    }

    /**
     * Steps only while below maxValue and lets setValue clamp the overshoot, e.g. max 10, skip 3,
     * value 9 gives 12, stored as 10.
     */
    private void incrementValue() {
        double value = getValue();
        if (value < getMaxValue()) {
            setValue(value + getSkip());
        }
    }

    /**
     * Same as incrementValue but toward minValue, e.g. min 0, skip 3, value 2 gives -1, stored as
     * 0.
     */
    private void decrementValue() {
        double value = getValue();
        if (value > getMinValue()) {
            setValue(value - getSkip());
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    public void setRPE(boolean RPE) {
        isRPE = RPE;
    }

    /**
     * Receives the RMEditText itself as the view.
     */
    public interface OnDataChangeListener {


        void onChange(View v);
    }

}
