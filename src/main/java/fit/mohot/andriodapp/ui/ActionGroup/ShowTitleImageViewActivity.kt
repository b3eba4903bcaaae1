/*
 * Shows one image full-screen in a zoomable Fresco view and, when the launching intent carries
 * curriculum data, lets the user replace it. The "URL" extra picks the source: a string containing
 * "http" loads remotely, and anything else is read as a local file path served through the app's
 * FileProvider. The edit menu item checks permissions, then opens an image picker, and the picked
 * image is cropped by UCrop. The cropped file is uploaded under the worksheet's owner and id. On
 * the upload callback the cached images are evicted, the new local path goes back to the caller as
 * "URL" with RESULT_OK, and the activity finishes.
 */
package fit.mohot.andriodapp.ui.ActionGroup

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.yalantis.ucrop.UCrop
import fit.mohot.andriodapp.IntentObject.CurriculumData
import fit.mohot.andriodapp.R
import fit.mohot.andriodapp.View.ZoomableDrawee.zoomable.ZoomableDraweeView
import fit.mohot.andriodapp.util.DownloadDataCallback
import fit.mohot.andriodapp.util.Helper
import fit.mohot.andriodapp.util.MyContextWrapper
import fit.mohot.andriodapp.util.UploadTask
import java.io.File
import java.io.IOException

class ShowTitleImageViewActivity : AppCompatActivity() {
    /**
     * Request code that lets onActivityResult tell a picker result apart from UCrop.REQUEST_CROP;
     * both permission paths start the picker with it.
     */
    private val IMAGE_GET = 1987
    private val SHOW_TITLE_IMAGE_RETURN = 9321
    /**
     * Shared by the pick and upload steps; each step dismisses and nulls any existing dialog
     * before creating a new one, so only one is ever showing.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Current image location: set from the intent in onCreate, used to evict the old cache entry
     * after upload, then replaced by the cropped file path that is returned to the caller.
     */
    private var keepshareUrl: String = ""
    private var editItem: MenuItem? = null
    /**
     * Read during upload for workSheet ownerId and id; the edit item is only visible when this
     * extra was supplied.
     */
    private var curriculumData: CurriculumData? = null
    fun setSystemServices() {

    }

    fun setAdapter() {

    }

    fun setLinstener() {

    }

    fun initData() {

    }

    fun queryDataBase() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_title_image_view)
        // On API 21 and above, drops the translucent status flag so the window can draw a solid
        // black status bar behind the system bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val window: Window = window
            window.setStatusBarColor(resources.getColor(R.color.black))
        }
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = ""
        // The caller must pass the "URL" extra; the cast to a non-null String throws if it is
        // missing.
        keepshareUrl=intent.getStringExtra("URL") as String
        curriculumData=intent.getSerializableExtra("CURRICULUM_DATA") as CurriculumData?
        var controller: DraweeController? = null
        if (keepshareUrl.contains("http")) {
             controller = Fresco.newDraweeControllerBuilder()
                 .setUri(keepshareUrl)
                 .setTapToRetryEnabled(true)
                 .build()
        } else {
            controller = Fresco.newDraweeControllerBuilder()
                .setUri(FileProvider.getUriForFile(this,
                    applicationContext.packageName + ".provider", File(keepshareUrl))
                )
                .setTapToRetryEnabled(true)
                .build()
        }

        // FIT_CENTER keeps the whole image visible, and the progress bar drawable shows while the
        // request is loading.
        var hierarchy =  GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(ProgressBarDrawable())
                .build()
        val draweeView = findViewById<ZoomableDraweeView>(R.id.zoomableDraweeView)
        draweeView.setController(controller)
        // Looks up the same view again and applies the hierarchy to it after the controller has
        // been set.
        val draweeView2 = findViewById<ZoomableDraweeView>(R.id.zoomableDraweeView)
        draweeView2.setHierarchy(hierarchy);
    }

    override fun onStart() {
        queryDataBase();
        setAdapter();
        super.onStart()

    }

    override fun onResume() {
        renderUI();
        super.onResume()

    }

    override fun onRestart() {
        restoreObject();
        super.onRestart()
    }

    /**
     * Runs saveData before releaseObject, and both before super.onStop.
     */
    override fun onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    /**
     * Every later resource lookup in this activity goes through the context returned by
     * MyContextWrapper.wrap.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    fun restoreObject() {

    }

    fun saveData() {

    }

    fun renderUI() {

    }

    fun releaseObject() {

    }

    /**
     * Home behaves like back; menu_edit only starts the permission check and then falls through,
     * so the return value comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
            R.id.menu_edit -> {
                verifyStoragePermissions(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.show_title_menu, menu)

        editItem = menu.findItem(R.id.menu_edit)
        // The edit action appears only when the activity was started with curriculum data, which
        // keeps the upload path from running without it.
        editItem?.setVisible(intent.getSerializableExtra("CURRICULUM_DATA") != null)

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK&&requestCode == IMAGE_GET) {
            val options = UCrop.Options()
            options.setStatusBarColor(resources.getColor(R.color.black))
            options.setToolbarColor(resources.getColor(R.color.black))
            options.setToolbarWidgetColor(resources.getColor(R.color.white))
            // On API 28 and above, the picked content is decoded to a bitmap and written to
            // workout_title_image.jpg in app-specific pictures. UCrop then crops that file into
            // workout_title_image_out.jpg, so the crop never reads the picker's URI directly.
            if (Build.VERSION.SDK_INT >= 28) {
                if (mProgressDialog != null) {
                    mProgressDialog!!.dismiss()
                    mProgressDialog = null
                }
                mProgressDialog = ProgressDialog(this)
                mProgressDialog!!.setCancelable(false)
                mProgressDialog!!.setMessage(resources.getString(R.string.send_data))
                mProgressDialog!!.show()
                val f = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "workout_title_image.jpg")
                val f2 = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "workout_title_image_out.jpg")
                Helper.convertBitmaptoFile(f, Helper.getBitmap(this, data!!.data))
                // The dialog is dismissed as soon as convertBitmaptoFile returns, before the crop
                // screen opens.
                mProgressDialog?.dismiss()
                UCrop.of(Uri.fromFile(f), Uri.fromFile(f2))
                    .withOptions(options)
                    .withMaxResultSize(1200, 1200)
                    .start(this)
            } else {
                // Below API 28, UCrop crops straight from the picked URI into a fixed file under
                // shared external storage, overwriting any earlier crop at that path.
                val photoFileUri =
                    "file://" + Environment.getExternalStorageDirectory()
                        .toString() + "/NORNETRO/template/workout_title_image.jpg"
                UCrop
                    .of(data!!.data!!, Uri.parse(photoFileUri))
                    .withOptions(options)
                    .withMaxResultSize(1200, 1200)
                    .start(this)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // These paths must match the crop destinations chosen above: the "_out" file in
            // app-specific pictures on SDK 28+, and the shared NORNETRO/template file below that.
            var keepfiles= if (Build.VERSION.SDK_INT >= 28) {
                 getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/workout_title_image_out.jpg"
            } else {
                 Environment.getExternalStorageDirectory()
                    .toString() + "/NORNETRO/template/workout_title_image.jpg"
            }
            // Only IOException is caught here; the dialog shown below stays up until the upload
            // callback dismisses it.
            try {
                Helper.getFileName()
                if (mProgressDialog != null) {
                    mProgressDialog!!.dismiss()
                    mProgressDialog = null
                }
                mProgressDialog = ProgressDialog(this)
                mProgressDialog!!.setCancelable(false)
                mProgressDialog!!.setMessage(resources.getString(R.string.up_image))
                mProgressDialog!!.show()
                // Uploads the cropped file at keepfiles, identified by the worksheet's ownerId and
                // id; the rest of the flow continues only inside the callback.
                UploadTask.getInstance().upLoadShareFile(this,
                    curriculumData?.workSheet!!.ownerId,
                    curriculumData?.workSheet!!.id,
                    keepfiles, object : DownloadDataCallback {
                        override fun serverRequest_Callback(o: Any?) {
                            // Evicts both the previous URL and the FileProvider URI of the new
                            // file. Because the crop writes to the same fixed path every time, a
                            // second edit would otherwise show the earlier crop from Fresco's
                            // cache.
                            if(!TextUtils.isEmpty(keepshareUrl)){
                                Fresco.getImagePipeline().evictFromCache(Uri.parse(keepshareUrl))
                                Fresco.getImagePipeline().evictFromCache(FileProvider.getUriForFile(this@ShowTitleImageViewActivity,
                                    applicationContext.packageName + ".provider", File(keepfiles)
                                ))
                            }

                            // The caller receives the local cropped path, not a remote URL, in the
                            // "URL" extra.
                            keepshareUrl=keepfiles
                            val intent =  Intent();
                            intent.putExtra("URL", keepshareUrl);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            mProgressDialog?.dismiss();
                        }
                    })
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }
    /**
     * All three permissions must already be granted to open the picker directly; otherwise all
     * three are requested together and the flow resumes in onRequestPermissionsResult.
     */
    fun verifyStoragePermissions(activity: Activity) {
        // Check read, write and camera permissions
        val readPermission = ContextCompat.checkSelfPermission(activity,  Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission = ContextCompat.checkSelfPermission(activity,  Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission= ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)

        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED&&cameraPermission== PackageManager.PERMISSION_GRANTED) {
            // API 28 and above uses ACTION_GET_CONTENT, and lower versions use
            // ACTION_OPEN_DOCUMENT; both ask for an openable image and report back under
            // IMAGE_GET.
            if (Build.VERSION.SDK_INT >= 28){
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, IMAGE_GET)
            }else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, IMAGE_GET)
            }
        } else {
            // 許可權不足
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                20
            )

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only grantResults[0], READ_EXTERNAL_STORAGE given the order requested above, decides
        // whether the picker opens. For example, read granted with camera denied still opens it,
        // and requestCode is not compared.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 28){
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, IMAGE_GET)
            }else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, IMAGE_GET)
            }

        }
    }
}
