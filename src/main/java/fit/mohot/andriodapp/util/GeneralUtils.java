package fit.mohot.andriodapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * General utility functions.
 */
public class GeneralUtils {
    private GeneralUtils(){
    }

    public static Bitmap generateCircularBitmap(Bitmap input) {
        /**
         * Generates a circular bitmap of the specified bitmap.
         *
         * @param input Bitmap to transform.
         * @return Circle-cropped output bitmap.
         */
        int width = input.getWidth();
        int height = input.getHeight();

        // ARGB_8888 keeps an alpha channel, so pixels outside the clip stay transparent. The
        // output has the same size as the input.
        Bitmap output  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Path path = new Path();
        path.addCircle(width/2, height/2, Math.min(width/2, height/2), Path.Direction.CCW);
        Canvas canvas = new Canvas(output);
        // The clip has to be set before drawing, so that only pixels inside the circle are copied
        // from the input.
        canvas.clipPath(path);
        canvas.drawBitmap(input, 0, 0, null);
        return output;
    }

}
