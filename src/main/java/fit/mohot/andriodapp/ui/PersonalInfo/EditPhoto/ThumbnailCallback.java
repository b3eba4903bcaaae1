/*
 * Reports a tapped thumbnail's filter and list position back to the host screen.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto;

import com.zomato.photofilters.imageprocessors.Filter;

public interface ThumbnailCallback {

    void onThumbnailClick(Filter filter, int position);
}
