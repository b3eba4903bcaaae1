/*
 * Compound button whose inflated layout holds a title text and a card; taps on the card are
 * forwarded to the listener set through setOnClickListener, with this view as the source. The
 * title and disabled flag come from styled attributes only in the two-argument constructor. Views
 * are looked up once in build, which runs from whichever of onFinishInflate or onAttachedToWindow
 * comes first. updateUI then applies the title, clickability and card color from the two fields.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import fit.mohot.andriodapp.R;

public class ThemeColoredButton extends LinearLayout {
    TextView mTxtTitle;
    CardView mCardView;

    private boolean mDisabled;
    private String mTitle;

    public ThemeColoredButton(Context context) {
        super(context);
        initializeViews(context);
    }

    public ThemeColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ThemeColoredButton, 0, 0);

        try {
            // Attributes are read by index: 0 is the disabled flag (default false), 1 the title; a
            // missing title leaves mTitle null.
            mDisabled = a.getBoolean(0, false);
            CharSequence temp = a.getString(1);
            if (temp != null) {
                mTitle = temp.toString();
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        initializeViews(context);
    }

    public ThemeColoredButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_theme_colored_button, this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        build();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        build();
    }

    /**
     * Guards build so the views and card listener are set only once, although both lifecycle
     * callbacks call it; a view created in code gets built on attach, since onFinishInflate comes
     * only from XML inflation.
     */
    private boolean isBuilt;

    private void build() {
        if (isBuilt) return;
        isBuilt = true;

        // Views
        mTxtTitle = findViewById(R.id.title);
        mCardView = findViewById(R.id.cardview);

        // Listeners
        final ThemeColoredButton self = this;
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick(self);
            }
        });

        // Init
        updateUI();


    }

    /**
     * Disabled cards lose clickability and take my_button_color; enabled ones take
     * login_button_bg. It uses the views found in build.
     */
    private void updateUI() {
        mTxtTitle.setText(mTitle);
        if (mDisabled) {
            mCardView.setClickable(false);
            mCardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_button_color));
        } else {
            mCardView.setClickable(true);
            mCardView.setCardBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.login_button_bg));
        }
    }


    private OnClickListener onClickListener;

    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the stored flag and the card change; the superclass enabled state is left as it is.
        mDisabled = !enabled;
        updateUI();
    }
}
