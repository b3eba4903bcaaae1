// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode.zxing), the superclass of the app's
// View/MyZXingView on QRcodeReaderActivity; not the real library. The QRCodeView stand-in (see there)
// with its decoder: the "camera" image file (system property qrcode.image) is read with javax.imageio
// and decoded with zxing (com.google.zxing), giving the code's text.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Decodes one still image file per spot, unlike the real ZXingView, which decodes camera preview
 * frames; the pixels go through zxing's hybrid binarizer and then the global-histogram one, and an
 * unreadable file or no code gives null, so no success callback follows.
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String decodeImage(File image) {
        BufferedImage picture;
        try {
            picture = ImageIO.read(image);
        } catch (IOException e) {
            Log.w("ZXingView", "cannot read " + image, e);
            return null;
        }
        if (picture == null) {
            Log.w("ZXingView", "not an image: " + image);
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            try {
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return result.getText();
            } catch (NotFoundException again) {
                return null;
            }
        }
    }
}
