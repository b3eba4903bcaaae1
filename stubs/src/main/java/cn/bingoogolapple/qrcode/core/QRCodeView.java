// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core), the camera scanner behind the
// app's View/MyZXingView (through zxing.ZXingView) on QRcodeReaderActivity; not the real library.
// There is no camera here: the "camera" is an image file named by the Java system property
// qrcode.image (read when startCamera() is called). startCamera() without that property, or with a file
// that cannot be read, fails as a camera that cannot open: Delegate.onScanQRCodeOpenCameraError().
// startSpotDelay(delay) starts spotting: after the delay (on the main looper) the image is decoded
// (ZXingView uses zxing) and, when it holds a code, Delegate.onScanQRCodeSuccess(text) is called once;
// an image without a code gives no callback, as a camera that sees none. stopSpot / stopCamera cancel a
// pending spot. showScanRect() draws the scan box frame.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    public static final String IMAGE_PROPERTY = "qrcode.image";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Delegate mDelegate;
    private File cameraImage;
    private boolean scanRectShown;

    private final Runnable spotTask = new Runnable() {
        @Override
        public void run() {
            File image = cameraImage;
            if (image == null) {
                return;
            }
            String result = decodeImage(image);
            if (result != null && !result.isEmpty() && mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(4f);
    }

    /** Decodes the "camera" image; null when it holds no code. */
    protected abstract String decodeImage(File image);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (cameraImage != null) {
            return;
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        File image = path == null ? null : new File(path);
        if (image == null || !image.isFile() || !image.canRead()) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraImage = image;
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        cameraImage = null;
    }

    public void startSpotDelay(int delay) {
        mainHandler.removeCallbacks(spotTask);
        if (cameraImage != null) {
            mainHandler.postDelayed(spotTask, delay);
        }
    }

    public void stopSpot() {
        mainHandler.removeCallbacks(spotTask);
    }

    public void showScanRect() {
        scanRectShown = true;
        invalidate();
    }

    public void hiddenScanRect() {
        scanRectShown = false;
        invalidate();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanRectShown) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2f;
            float top = (getHeight() - side) / 2f;
            canvas.drawRect(left, top, left + side, top + side, framePaint);
        }
    }
}
