/*
 * Extends EditText so a listener is told when Back is pressed while the input method can still
 * receive the key.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyPreImeEditText extends EditText {

    private OnKeyPreImeLitener onKeyPreImeLitener;
    public KeyPreImeEditText(Context context) {
        super(context);
    }

    public KeyPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyPreImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // There is no action check, so the listener can fire for both the down and the up event of
        // a single press.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (null != onKeyPreImeLitener){
                onKeyPreImeLitener.onBackClick();
            }
        }
        // The event is always passed on, so the input method still handles Back.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setonKeyPreImeLitener(OnKeyPreImeLitener l){
        this.onKeyPreImeLitener = l;
    }

    public interface OnKeyPreImeLitener{
        void onBackClick();
    }

}
