/*
 * Lets the user preview one photo under several colour filters and save the chosen look as a JPEG.
 * onCreate reads the input and output paths from the intent. initUIWidgets then decodes the input,
 * turns it upright from its EXIF orientation, shows it and records its size in the static width
 * and height. initHorizontalList and bindDataToAdapter then fill a horizontal thumbnail strip with
 * one unfiltered item and five sample filters. Tapping a thumbnail decodes the original again and
 * shows it with that filter; the save action writes whatever the preview shows to the output path
 * and finishes with RESULT_OK, or RESULT_CANCELED on failure.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CurriculumMenuView;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EditPhotoActivity extends AppCompatActivity implements ThumbnailCallback {

    /**
     * Intent extra key for the path of the image to load; every decode in this activity reads from
     * that path.
     */
    public static final String INPUT_FILE_NAME = "INPUT_FILE_NAME";
    /**
     * Intent extra key for the path that the JPEG is written to when the save action is clicked.
     */
    public static final String OUTPUT_FILE_NAME = "OUTPUT_FILE_NAME";
    private RecyclerView thumbListView;
    private ImageView placeHolderImageView;

    private Activity activity;
    String input_name,output_name;
    /**
     * Static, so shared by every instance of this activity; initUIWidgets sets them from the
     * rotated image, and each later scaled copy uses them so thumbnails and filtered previews
     * match the first preview's size.
     */
    static int width,height;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CurriculumMenuView curriculumMenuView;

    static {
        // Runs once when the class is loaded, before any filter is applied; the photofilters
        // Filter processing calls into this native library.
        System.loadLibrary("NativeImageProcessor");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        activity = this;

        // Both extras are read here, before initUIWidgets, which needs input_name to decode the
        // image.
        input_name = getIntent().getExtras().getString(INPUT_FILE_NAME);
        output_name = getIntent().getExtras().getString(OUTPUT_FILE_NAME);

        initUIWidgets();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.curriculum_menu, menu);

        // The action view of this menu item is the save control, and its click listener is what
        // writes the output file.
        curriculumMenuView = (CurriculumMenuView) menu.findItem(R.id.menu_icon).getActionView();
        curriculumMenuView.setSaveMode();
        curriculumMenuView.setOnClickListener(new CurriculumMenuView.OnClickListener() {
            @Override
            public void onClickListener(View view, boolean bt) {
                try {

                    // Takes whatever the preview holds, so the saved file carries the last filter
                    // tapped, or the upright original if none was tapped.
                    Bitmap bitmap = ((BitmapDrawable) placeHolderImageView.getDrawable())
                            .getBitmap();

                    File file = new File(output_name);
                    // createNewFile just returns false when the file already exists; the stream
                    // opened next then overwrites its contents.
                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file);

                    try {
                        // Quality 100 is the highest JPEG setting; a false return means the bitmap
                        // could not be encoded, and the screen then ends with RESULT_CANCELED
                        // instead.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)){
                            // Flush the output stream
                            fos.flush();
                            // Close the output stream
                            fos.close();
                            bitmap.recycle();

                            setResult(RESULT_OK);
                            finish();
                        }else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    } finally {
                        fos.close();
                    }

                } catch (IOException e) {
                    // Any IOException from creating, opening or writing the file lands here and is
                    // reported to the caller as RESULT_CANCELED.
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void initUIWidgets() {
        thumbListView = (RecyclerView) findViewById(R.id.thumbnails);
        placeHolderImageView = (ImageView) findViewById(R.id.place_holder_imageview);

        // Same decode options and rotation steps as decodeRotated, repeated here for the first
        // preview.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Helper.log(input_name);
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeFile(input_name,options);
        Matrix matrix = new Matrix();
        matrix.postRotate(getImageOrientation(input_name));
        // The matrix turns the pixels, so a 4000x3000 photo tagged ROTATE_90 comes out 3000x4000,
        // and width becomes 3000 and height 4000.
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        width = rotated.getWidth();
        height = rotated.getHeight();
        placeHolderImageView.setImageBitmap(Bitmap.createScaledBitmap(rotated,width, height, false));

        initHorizontalList();
    }

    private void initHorizontalList() {
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        thumbListView.setLayoutManager(layoutManager);
        thumbListView.setHasFixedSize(true);

        bindDataToAdapter();
    }

    private void bindDataToAdapter() {
        final Context context = this.getApplication();
        Handler handler = new Handler();
        // Handler() with no looper argument binds to the thread running onCreate, the main thread,
        // so this runnable runs there after onCreate returns and can set the adapter on
        // thumbListView directly.
        handler.post(new Runnable() {
            @Override
            public void run() {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                options.inMutable = true;
                Bitmap bmp = decodeRotated(options);
                // Scaled to the stored width and height so every thumbnail starts from the same
                // size as the main preview.
                bmp = Bitmap.createScaledBitmap(bmp, width, height, false);

                ThumbnailItem t1 = new ThumbnailItem();
                ThumbnailItem t2 = new ThumbnailItem();
                ThumbnailItem t3 = new ThumbnailItem();
                ThumbnailItem t4 = new ThumbnailItem();
                ThumbnailItem t5 = new ThumbnailItem();
                ThumbnailItem t6 = new ThumbnailItem();

                // All six items share one bitmap object; only their filters differ.
                t1.image = bmp;
                t2.image = bmp;
                t3.image = bmp;
                t4.image = bmp;
                t5.image = bmp;
                t6.image = bmp;

                ThumbnailsManager.clearThumbs();
                // t1 keeps the default Filter set by the ThumbnailItem constructor, so it stands
                // for the unfiltered image.
                ThumbnailsManager.addThumb(t1); // Original Image

                t2.filter = SampleFilters.getStarLitFilter();
                ThumbnailsManager.addThumb(t2);

                t3.filter = SampleFilters.getBlueMessFilter();
                ThumbnailsManager.addThumb(t3);

                t4.filter = SampleFilters.getAweStruckVibeFilter();
                ThumbnailsManager.addThumb(t4);

                t5.filter = SampleFilters.getLimeStutterFilter();
                ThumbnailsManager.addThumb(t5);

                t6.filter = SampleFilters.getNightWhisperFilter();
                ThumbnailsManager.addThumb(t6);


                List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(context);

                // The activity implements ThumbnailCallback, so taps on a thumbnail come back to
                // onThumbnailClick.
                ThumbnailsAdapter adapter = new ThumbnailsAdapter(thumbs, (ThumbnailCallback) activity);
                thumbListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onThumbnailClick(Filter filter, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        // Decodes the original file again on each tap and filters that fresh copy, so picking a
        // second filter replaces the first instead of stacking on top of it.
        placeHolderImageView.setImageBitmap(filter.processFilter(Bitmap.createScaledBitmap(decodeRotated(options),width, height, false)));
    }

    /**
     * Decodes input_name with the caller's options and returns it turned upright by its EXIF
     * rotation; scaling is left to the caller.
     */
    private Bitmap decodeRotated(BitmapFactory.Options options) {
        Bitmap bmp = BitmapFactory.decodeFile(input_name, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(getImageOrientation(input_name));
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees for Matrix.postRotate: ROTATE_90 gives
     * 90, ROTATE_180 gives 180 and ROTATE_270 gives 270. A missing tag defaults to
     * ORIENTATION_NORMAL, and normal, mirrored or transposed values all give 0.
     */
    private static int getImageOrientation(String path){
        int rotate = 0;
        try {

            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            // A file whose EXIF data cannot be read is treated as upright, so 0 is returned.
            e.printStackTrace();
        }
        return rotate;
    }

}
