package fit.mohot.andriodapp.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

/**
 * Floating rest-timer bubble shown over other windows. Dragging moves it through the
 * WindowManager and the new spot is saved with Helper.saveWMParams; a tap without a drag is a
 * click, handled by the caller's OnClickListener.
 */
public class FloatView extends FrameLayout {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private final int mTouchSlop;

    /**
     * Raw screen position of the finger and window position when the touch went down.
     */
    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    private boolean isMoving;

    public FloatView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        int size = Helper.dp2px(56);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getResources().getColor(R.color.colorPrimary));

        TextView timerText = new TextView(context);
        timerText.setBackground(circle);
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextColor(Color.WHITE);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timerText.setText(R.string.strStart);
        addView(timerText, new LayoutParams(size, size));
    }

    /**
     * The params the view was added to the WindowManager with. Dragging changes their x and y.
     */
    public void setWmParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The bubble handles every touch itself, so its child never takes the click.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                if (mWmParams != null) {
                    mDownX = mWmParams.x;
                    mDownY = mWmParams.y;
                }
                isMoving = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!isMoving && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    isMoving = true;
                }
                if (isMoving && mWmParams != null) {
                    mWmParams.x = mDownX + (int) dx;
                    mWmParams.y = mDownY + (int) dy;
                    mWindowManager.updateViewLayout(this, mWmParams);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (isMoving) {
                    if (mWmParams != null) {
                        Helper.saveWMParams(mWmParams.x, mWmParams.y);
                    }
                } else {
                    performClick();
                }
                isMoving = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
