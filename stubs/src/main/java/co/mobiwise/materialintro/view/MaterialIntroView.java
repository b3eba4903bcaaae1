// Stand-in for MaterialIntroView (co.mobiwise.materialintro) used by CurriculumMainFragment (intro over
// the calendar, usage id "calendarView"); not the real library.
// A one-time overlay over the whole activity: a dimmed screen with a clear circle on the target, a dot
// in it and a card with the info text. It shows after the delay unless its usage id is already marked
// in the SharedPreferences file "material_intro_preferences"; a tap anywhere closes it and marks the id
// (true), so it never shows again for that id. With performClick(true) a tap inside the circle also
// clicks the target.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES = "material_intro_preferences";

    private final Activity activity;
    private View target;
    private String usageId;
    private CharSequence infoText;
    private boolean dotAnimation;
    private boolean icon;
    private boolean fade;
    private boolean performClick;
    private int delayMillis;
    private int targetPadding;
    /**
     * The focus type and focus gravity are only stored by the builder and never read: measureFocus
     * always centres the circle on the target and sizes it by the target's shorter side plus the
     * padding, which is what MINIMUM and CENTER give in the library.
     */
    private Focus focusType = Focus.MINIMUM;
    private FocusGravity focusGravity = FocusGravity.CENTER;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] targetLoc = new int[2];
    private final int[] selfLoc = new int[2];
    private float cx;
    private float cy;
    private float radius;
    private LinearLayout card;
    private View dot;
    private boolean dismissed;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(0xB3000000);
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    private static boolean isMarked(Context context, String id) {
        return id != null && context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(id, false);
    }

    private void markShown() {
        if (usageId != null) {
            activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(usageId, true).apply();
        }
    }

    private void showNow() {
        if (activity.isFinishing() || isMarked(activity, usageId)) return;
        float density = getResources().getDisplayMetrics().density;

        dot = new View(activity);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xCCFFFFFF);
        dot.setBackground(round);
        int dotSize = (int) (16 * density);
        addView(dot, new LayoutParams(dotSize, dotSize));

        card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Color.WHITE);
        cardBg.setCornerRadius(4 * density);
        card.setBackground(cardBg);
        if (icon) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(android.R.drawable.ic_dialog_info);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density));
            lp.rightMargin = pad;
            card.addView(iv, lp);
        }
        TextView tv = new TextView(activity);
        tv.setTextColor(Color.BLACK);
        tv.setText(infoText);
        card.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LayoutParams cardLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.leftMargin = cardLp.rightMargin = (int) (24 * density);
        addView(card, cardLp);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fade) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(400).start();
        }
        if (dotAnimation) {
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.6f, 1f, 1.6f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(1000);
            pulse.setRepeatCount(Animation.INFINITE);
            pulse.setRepeatMode(Animation.REVERSE);
            dot.startAnimation(pulse);
        }
    }

    private void measureFocus() {
        if (target == null) {
            cx = getWidth() / 2f;
            cy = getHeight() / 2f;
            radius = 0;
            return;
        }
        target.getLocationInWindow(targetLoc);
        getLocationInWindow(selfLoc);
        float left = targetLoc[0] - selfLoc[0];
        float top = targetLoc[1] - selfLoc[1];
        cx = left + target.getWidth() / 2f;
        cy = top + target.getHeight() / 2f;
        radius = Math.max(0, Math.min(target.getWidth(), target.getHeight()) / 2f + targetPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measureFocus();
        if (dot != null) {
            dot.setX(cx - dot.getWidth() / 2f);
            dot.setY(cy - dot.getHeight() / 2f);
        }
        if (card != null) {
            float below = cy + radius + 16 * getResources().getDisplayMetrics().density;
            if (below + card.getHeight() <= getHeight()) {
                card.setY(below);
            } else {
                card.setY(Math.max(0, cy - radius - 16 * getResources().getDisplayMetrics().density - card.getHeight()));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measureFocus();
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (radius > 0) path.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - cx;
            float dy = event.getY() - cy;
            boolean inFocus = dx * dx + dy * dy <= radius * radius;
            dismiss();
            if (performClick && inFocus && target != null) target.performClick();
        }
        return true;
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        markShown();
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        if (fade) {
            animate().alpha(0f).setDuration(400).withEndAction(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(MaterialIntroView.this);
                }
            }).start();
        } else {
            parent.removeView(this);
        }
    }

    public static class Builder {

        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean enable) {
            view.dotAnimation = enable;
            return this;
        }

        public Builder enableIcon(boolean enable) {
            view.icon = enable;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            view.focusType = focusType;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        /** Pixels added to the focus circle's radius (negative shrinks it). */
        public Builder setTargetPadding(int padding) {
            view.targetPadding = padding;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fade = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            view.infoText = infoText;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** The id remembered once the intro was closed; an intro with a remembered id never shows. */
        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            if (isMarked(view.activity, view.usageId)) return view;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showNow();
                }
            }, view.delayMillis);
            return view;
        }
    }
}
