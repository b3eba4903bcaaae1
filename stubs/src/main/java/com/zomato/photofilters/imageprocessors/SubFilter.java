// Stand-in for photofilters (com.zomato.photofilters.imageprocessors) used by SampleFilters to build the
// filters of EditPhotoActivity; not the real library.
// One step of a Filter: changes the pixels of a mutable ARGB_8888 bitmap and returns it.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    Bitmap process(Bitmap inputImage);
}
