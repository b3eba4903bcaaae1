package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * The QR scanner of QRcodeReaderActivity: a ZXingView that callers also ask to keep the camera
 * focused while it scans.
 */
public class MyZXingView extends ZXingView {

    public MyZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called right after startCamera. The camera is opened and owned by QRCodeView, which gives
     * no handle to it here (the scanner's camera here is an image file, always in focus), so
     * there is no focus mode to set.
     */
    public void setCamaraAutoFocus() {
    }
}
