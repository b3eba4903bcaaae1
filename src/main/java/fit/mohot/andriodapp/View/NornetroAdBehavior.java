/*
 * Works as a CoordinatorLayout behavior, which the framework builds from layout attributes through
 * the two-argument constructor. It watches any sibling AppBarLayout. When that bar moves, the
 * child is shifted by the bar's offset, counted in toolbar heights, times the child's own height.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Moves the LinearLayout out of view in step with the AppBarLayout it depends on.
 */

public class NornetroAdBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    private int toolbarHeight;

    public NornetroAdBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue tv = new TypedValue();
        // toolbarHeight is the theme's action bar size in pixels, or 0 when the theme does not
        // resolve it.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            toolbarHeight = 0;
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            // Example: a child 100 px tall, a 56 px toolbar and the bar at y -28 give -50, so the
            // child moves 50 px down. At y -56 it moves down by its full height.
            float distanceToScroll = child.getHeight() * ((float)dependency.getY()/(float)toolbarHeight);
            child.setTranslationY(-distanceToScroll);
        }
        // Returning true tells CoordinatorLayout that the child's position may have changed.
        return true;
    }
}
