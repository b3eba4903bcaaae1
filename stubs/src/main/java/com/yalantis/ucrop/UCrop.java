// Stand-in for uCrop (com.yalantis.ucrop) used by BasicInfoFragment, ShowTitleImageViewActivity,
// ActionGroupActivity, NewCurriculumByDayFragment and FinishHistoryActivity; not the real library.
// UCrop.of(source, destination).withOptions(..).withMaxResultSize(w, h).start(activity [, fragment])
// opens UCropActivity for result REQUEST_CROP; it writes the image, scaled down to fit w x h, as a JPEG
// to the destination and answers RESULT_OK (the destination Uri as the result's data), or
// RESULT_CANCELED when the image cannot be read or written.
// Needs in the app manifest: <activity android:name="com.yalantis.ucrop.UCropActivity" />
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        if (options != null) {
            if (options.statusBarColor != null) intent.putExtra(EXTRA_STATUS_BAR_COLOR, (int) options.statusBarColor);
        }
        return this;
    }

    /** The result is scaled down (keeping its shape) until it fits width x height pixels. */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width);
        intent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    /** The result goes to the fragment's onActivityResult. */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        intent.setClass(context, UCropActivity.class);
        return intent;
    }

    /** Colours of the crop screen's bars (the stand-in's screen has no toolbar: only the status bar colour is used). */
    public static class Options {
        Integer statusBarColor;
        Integer toolbarColor;
        Integer toolbarWidgetColor;

        public void setStatusBarColor(int color) {
            statusBarColor = color;
        }

        public void setToolbarColor(int color) {
            toolbarColor = color;
        }

        public void setToolbarWidgetColor(int color) {
            toolbarWidgetColor = color;
        }
    }
}
