package fit.mohot.andriodapp.View.ZoomableDrawee.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * Fresco drawee view whose image can be zoomed with two fingers (1x to 3x) and moved while
 * zoomed; a double tap goes back to 1x. The zoom is a transform applied to the whole drawn
 * hierarchy, kept so that the image never leaves the view's edges.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mTransform = new Matrix();
    private final RectF mTempRect = new RectF();
    private final float[] mTempValues = new float[9];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A default hierarchy, so a controller can be set before the caller's own hierarchy.
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is cut so the total scale stays within MIN_SCALE..MAX_SCALE.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                mTransform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limitTranslation();
                invalidate();
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= MIN_SCALE) {
                    return false;
                }
                mTransform.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mTransform.reset();
                invalidate();
                return true;
            }
        });
    }

    private float getScale() {
        mTransform.getValues(mTempValues);
        return mTempValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the transform back so the zoomed view area still covers the whole view.
     */
    private void limitTranslation() {
        mTempRect.set(0, 0, getWidth(), getHeight());
        mTransform.mapRect(mTempRect);
        float dx = 0, dy = 0;
        if (mTempRect.left > 0) {
            dx = -mTempRect.left;
        } else if (mTempRect.right < getWidth()) {
            dx = getWidth() - mTempRect.right;
        }
        if (mTempRect.top > 0) {
            dy = -mTempRect.top;
        } else if (mTempRect.bottom < getHeight()) {
            dy = getHeight() - mTempRect.bottom;
        }
        mTransform.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mTransform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the view keeps the gesture, so a pager or list around it does not take it.
        if (getScale() > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The drawee's own handling still runs, for tap-to-retry.
        super.onTouchEvent(event);
        return true;
    }
}
