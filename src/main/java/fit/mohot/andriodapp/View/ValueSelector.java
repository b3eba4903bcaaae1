/*
 * Builds its row in code: minus button, number, unit text and plus button, left to right, with the
 * number taking the spare width. Every change of value goes through setValue, which clamps it and
 * rewrites the number text, so the shown text and the stored value stay in step. The bounds and
 * step are plain fields read on each click; changing them does not move the current value.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A value between minValue and maxValue with minus and plus buttons that step it by skip, and a
 * unit text after the number. The button listener gets this selector as its view, so callers can
 * tell selectors apart by id, and it runs before the step is applied.
 */
public class ValueSelector extends LinearLayout {

    private TextView value_TV;
    private TextView unit_TV;
    private Button minusButton;
    private Button plusButton;

    private OnButtonClickListener onButtonClickListener;

    private double value = 0;
    private double minValue = 0;
    /**
     * With no setMaxValue call, the upper bound is Integer.MAX_VALUE, so plus keeps stepping.
     */
    private double maxValue = Integer.MAX_VALUE;
    private double skip = 1;

    /**
     * Shows at most two decimals: 22.5 shows as "22.5" and 3.0 as "3".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");

    public interface OnButtonClickListener {
        void onClick(View v);
    }

    public ValueSelector(Context context) {
        super(context);
        init(context);
    }

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValueSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        minusButton = new Button(context);
        minusButton.setText("-");
        addView(minusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        value_TV = new TextView(context);
        value_TV.setGravity(Gravity.CENTER);
        value_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Width 0 with weight 1: the number takes all the width left over by the buttons and the
        // unit.
        addView(value_TV, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        unit_TV = new TextView(context);
        unit_TV.setGravity(Gravity.CENTER);
        addView(unit_TV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        plusButton = new Button(context);
        plusButton.setText("+");
        addView(plusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(ValueSelector.this);
                }
                // Steps only while above the minimum, and setValue clamps the result: value 1,
                // minimum 0 and skip 3 give 1 - 3 = -2, shown as 0.
                if (getValue() > minValue) {
                    setValue(getValue() - skip);
                }
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(ValueSelector.this);
                }
                // Mirror of the minus case: value 9, maximum 10 and skip 3 give 12, clamped and
                // shown as 10.
                if (getValue() < maxValue) {
                    setValue(getValue() + skip);
                }
            }
        });

        // Runs before any setter, so the start is the default minimum 0, shown as "0".
        setValue(minValue);
    }

    public double getValue() {
        return value;
    }

    /**
     * Clamped to [minValue, maxValue].
     */
    public void setValue(double value) {
        // A value outside the range is replaced by the bound it crossed before it is stored, so
        // callers may pass any number.
        if (value < minValue) {
            value = minValue;
        } else if (value > maxValue) {
            value = maxValue;
        }
        this.value = value;
        value_TV.setText(df.format(value));
    }

    /**
     * Changes only the bound; a current value already below it stays until the next setValue or
     * button press.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setUnit_TV(String unit) {
        unit_TV.setText(unit);
    }

    /**
     * Only one listener is kept: a new call replaces the last one, and null removes it.
     */
    public void setOnButtonClickLitener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
}
