package fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the thumbnails to show, then renders each one: its image shrunk to thumbnail size and
 * run through its own filter. Items are kept in the order they were added.
 */
public class ThumbnailsManager {

    /**
     * Thumbnail edge in dp.
     */
    private static final int THUMBNAIL_SIZE_DP = 80;

    private static List<ThumbnailItem> filterThumbs = new ArrayList<>();
    private static List<ThumbnailItem> processedThumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    /**
     * Renders every added item and returns them; the added list is emptied, so the next round
     * starts fresh. Items may share one Bitmap, so each is filtered on its own scaled copy.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = (int) (THUMBNAIL_SIZE_DP * context.getResources().getDisplayMetrics().density);
        for (ThumbnailItem thumb : filterThumbs) {
            Bitmap scaled = Bitmap.createScaledBitmap(thumb.image, size, size, false);
            Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
            thumb.image = thumb.filter.processFilter(copy);
            processedThumbs.add(thumb);
        }
        filterThumbs = new ArrayList<>();
        return processedThumbs;
    }

    public static void clearThumbs() {
        filterThumbs = new ArrayList<>();
        processedThumbs = new ArrayList<>();
    }
}
