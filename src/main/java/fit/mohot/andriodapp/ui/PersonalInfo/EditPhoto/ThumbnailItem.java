/*
 * Pairs a thumbnail bitmap with its filter; the default Filter marks an unfiltered item.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public Bitmap image;
    public Filter filter;

    public ThumbnailItem() {
        image = null;
        filter = new Filter();
    }
}
