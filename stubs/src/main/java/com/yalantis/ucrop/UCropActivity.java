// Stand-in for uCrop (com.yalantis.ucrop) used through UCrop.start(...) by BasicInfoFragment,
// ShowTitleImageViewActivity, ActionGroupActivity, NewCurriculumByDayFragment and
// FinishHistoryActivity; not the real library.
// Reads the source image (file or content Uri), scales it down to fit the asked maximum size (keeping
// its shape; no user cropping), writes it as a JPEG to the destination and finishes with RESULT_OK and
// the destination Uri as data; RESULT_CANCELED when the source cannot be read or the destination
// written.
// Needs in the app manifest: <activity android:name="com.yalantis.ucrop.UCropActivity" />
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0));
        }
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        try {
            Bitmap bitmap = decode(input, maxX, maxY);
            if (bitmap == null) throw new IOException("cannot decode " + input);
            bitmap = fit(bitmap, maxX, maxY);
            try (OutputStream out = openOutput(output)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("cannot write " + output);
            }
            setResult(RESULT_OK, new Intent().setData(output).putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("cannot open " + uri);
        return out;
    }

    /** Decodes with the largest power-of-two reduction that still leaves the image at least maxX x maxY. */
    private Bitmap decode(Uri uri, int maxX, int maxY) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        if (maxX > 0 && maxY > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= maxX && bounds.outHeight / (sample * 2) >= maxY) sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = openInput(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static Bitmap fit(Bitmap bitmap, int maxX, int maxY) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (maxX <= 0 || maxY <= 0 || (w <= maxX && h <= maxY)) return bitmap;
        float scale = Math.min(maxX / (float) w, maxY / (float) h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
