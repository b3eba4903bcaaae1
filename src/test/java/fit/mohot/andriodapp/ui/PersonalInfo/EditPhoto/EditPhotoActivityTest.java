/*
 * Starts EditPhotoActivity directly with an input picture path and an output path in its intent
 * extras. It then taps the third filter thumbnail, taps the menu's action view to confirm, and
 * checks that the activity finishes with RESULT_OK. The saved file must keep the picture's width
 * and have a changed center pixel.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import fit.mohot.andriodapp.R;

/**
 * EditPhotoActivity has no entry point in the app: it is opened with the extras its code reads. It applies a photo
 * filter to the picture and saves the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest {

    @Test
    public void aChosenFilterIsAppliedAndSaved() throws Exception {
        File input = File.createTempFile("photo", ".png");
        // Both files are temporary; the output file is created empty and the activity writes into
        // it.
        File output = File.createTempFile("edited", ".jpg");
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A uniform mid-gray picture, so any filter that alters the image changes the pixel read
        // at the end.
        picture.eraseColor(Color.rgb(128, 128, 128));
        try (FileOutputStream out = new FileOutputStream(input)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("INPUT_FILE_NAME", input.getPath()).putExtra("OUTPUT_FILE_NAME", output.getPath());
        // The activity reads the two file paths from these extras.
        Activity screen = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        // Runs the main looper's queued tasks so the thumbnails are ready before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView thumbnails = screen.findViewById(R.id.thumbnails);
        // Measures and lays out the list at 1000 by 200 so view holders for the first positions
        // exist; position 2 is the third thumbnail.
        thumbnails.measure(0, 0);
        thumbnails.layout(0, 0, 1000, 200);
        thumbnails.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The confirm control is the TextView inside the menu item's action view, not the menu
        // item itself.
        shadowOf(screen).getOptionsMenu().findItem(R.id.menu_icon).getActionView().findViewById(R.id.menu_tv).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertEquals(40, saved.getWidth());
        // The center pixel of the 40 by 40 picture must differ from the original gray once the
        // filter is applied.
        assertNotEquals(Color.rgb(128, 128, 128), saved.getPixel(20, 20));
    }
}
