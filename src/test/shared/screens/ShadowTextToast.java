package screens;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host work, not app code: a stand-in for what a device does with a text toast of an app that targets an SDK below 30
 * (before CHANGE_TEXT_TOASTS_IN_THE_SYSTEM). Robolectric gives every text toast no view; here makeText inflates the
 * system's text toast view, show() puts it in a window for the toast's time (2 s short, 3.5 s long, on the main
 * looper's clock) and cancel() takes it off, so getView().isShown() tells whether the toast is on screen.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = this::hide;

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }

    @Implementation
    @Override
    protected void show() {
        super.show();
        View view = getView();
        if (view != null && view.getParent() == null) {
            view.getContext().getSystemService(WindowManager.class).addView(view, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
            handler.postDelayed(hide, getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
        }
    }

    @Implementation
    @Override
    protected void cancel() {
        super.cancel();
        hide();
    }

    private void hide() {
        handler.removeCallbacks(hide);
        View view = getView();
        if (view != null && view.getParent() != null) {
            view.getContext().getSystemService(WindowManager.class).removeViewImmediate(view);
        }
    }
}
