// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator.slidebar) used by MainActivity and
// PersonalInfoMainActivity; not the real library.
// A plain coloured bar of the given thickness (in dp) under the selected tab, or where the gravity says.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorBar implements ScrollBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final Gravity gravity;

    public ColorBar(Context context, int color, int heightDp) {
        this(context, color, heightDp, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int heightDp, Gravity gravity) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.height = Math.round(heightDp * context.getResources().getDisplayMetrics().density);
        this.gravity = gravity;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
