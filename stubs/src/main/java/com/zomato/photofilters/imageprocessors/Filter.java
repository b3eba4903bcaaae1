// Stand-in for photofilters (com.zomato.photofilters.imageprocessors) used by EditPhotoActivity,
// ThumbnailItem, ThumbnailCallback and ThumbnailsManager; not the real library (pure Java, no native code).
// A chain of steps run over a bitmap's pixels. An empty Filter (new Filter()) is the original image:
// it returns the input as it is. Otherwise the input is left untouched and a filtered ARGB_8888 copy
// is returned.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter() {
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    public Bitmap processFilter(Bitmap inputImage) {
        if (inputImage == null || subFilters.isEmpty()) return inputImage;
        Bitmap out = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter f : subFilters) out = f.process(out);
        return out;
    }
}
