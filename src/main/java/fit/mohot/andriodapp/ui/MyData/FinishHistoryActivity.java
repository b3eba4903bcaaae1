/*
 * Shows a paged list of finished worksheets for either the signed-in user or an owner passed in
 * the launching intent, and lets each entry be opened, copied, charted or shared. initData
 * requests the first page, and setAdapter builds the adapter on that first page, wiring its click
 * listeners, then only appends later pages. The load-more listener moves skip forward by one page
 * before each request and moves it back on a server error. Sharing works through shared fields:
 * the share click stores the entry in sharedata, an optional image pick, crop and upload or a
 * video-link update may follow, and these flows lead to startShare. mProgressDialog is shared by
 * the upload steps and is dismissed and replaced before each new one is shown.
 */
package fit.mohot.andriodapp.ui.MyData;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.UCrop;

import fit.mohot.andriodapp.Adapter.FinishHistoryAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.ActionGroup.PieChartActivity;
import fit.mohot.andriodapp.ui.Curriculum.CopyCurriculumActivity;
import fit.mohot.andriodapp.ui.Curriculum.SelectTraineeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;
import fit.mohot.andriodapp.util.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FinishHistoryActivity extends AppCompatActivity {

    /**
     * Page size read from R.integer.limit in initData; it is sent with every page request, and
     * setAdapter compares each page against it to decide whether more pages may exist.
     */
    private int limit;

    private FinishHistoryAdapter mAdapter;

    private RecyclerView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView no_data_tv;

    private ProgressDialog mProgressDialog;

    /**
     * Whose history is listed: the OWNER_ID extra when present and non-empty, otherwise the
     * signed-in user's userId. It is sent as ownerId in every page request.
     */
    private String ownerId;
    /**
     * Set only when an OWNER_ID extra was given. When it is still null, the other-date action in
     * copyCurriculum fills it from the signed-in user and keeps it in this field.
     */
    private UserData ownerData;

    /**
     * Created on the first upload callback and reused afterwards; it delays shareRunnable so that
     * sharing starts 2000 ms after the upload reports back.
     */
    private Handler shareHandler;
    /**
     * Entry currently being shared. The share click sets it before any dialog opens, and
     * startShare, setYoutubeLink and the crop-upload branch all read it, so none of them may run
     * before a share click.
     */
    private WorkSheet sharedata;

    /**
     * Request code for the image picker started by verifyStoragePermissions and
     * onRequestPermissionsResult; onActivityResult matches it to start cropping or, on cancel, to
     * share without an image.
     */
    private static final int IMAGE_GET = 1987;

    /**
     * Offset of the page to request. It starts at 0 and grows by one page per load-more. For
     * example, with a limit of 20 the requests ask for 0, 20, 40; if the request for 40 fails,
     * skip drops back to 20, so the next load-more asks for 40 again.
     */
    private int skip = 0;
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_history);
        // setStatusBarColor exists only from Lollipop on. The translucent flag is cleared and the
        // system-bar-background flag is added so that the black color is actually drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar is installed as the action bar on the line above, so getSupportActionBar
        // returns it here.
        getSupportActionBar().setTitle(getString(R.string.finish_history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();
        // findViews must run before initData, because initData uses swipe_target and
        // swipeToLoadLayout. The analytics fields set just above must also exist first, because
        // initData records the screen view.
        findViews();
        initData();
        setLinstener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops any refresh or load-more indicator still running when the activity leaves the
        // foreground.
        releaseObject();
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super stores it, so resources looked up by this
        // activity come through MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        swipe_target = findViewById(R.id.swipe_target);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        no_data_tv = findViewById(R.id.no_data_tv);
        // Pull-to-refresh is turned off; new data arrives only through load-more at the bottom of
        // the list.
        swipeToLoadLayout.setRefreshEnabled(false);
    }

    private void initData() {
        // A missing or empty OWNER_ID extra falls back to the signed-in user, and ownerData then
        // stays null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("OWNER_ID"))) {
            ownerId = getIntent().getStringExtra("OWNER_ID");
            ownerData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");
        } else {
            ownerId = NorneTroApplication.getUserData().userId;
        }
        // Records one of two analytics screen names, chosen by whether ownerId equals the
        // signed-in user's id field. Both Firebase and the tracker get the same name.
        if (ownerId.equals(NorneTroApplication.getUserData().id)) {
            mFirebaseAnalytics.setCurrentScreen(this, "完課紀錄_我", null);
            mTracker.setScreenName("完課紀錄_我");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            mFirebaseAnalytics.setCurrentScreen(this, "完課紀錄_別人", null);
            mTracker.setScreenName("完課紀錄_別人");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        limit = getResources().getInteger(R.integer.limit);
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
        // With the adapter cleared, the first successful page goes through the branch of
        // setAdapter that creates the adapter and registers the listeners.
        mAdapter = null;


        // First page request. skip is still 0 here, and the signed-in user is sent as coachId
        // whoever the owner is.
        SendDataObject sendData = new SendDataObject();
        sendData.skip = skip;
        sendData.limit = limit;
        sendData.ownerId = ownerId;
        sendData.coachId = NorneTroApplication.getUserData().userId;

        DownloadTask.getInstance().getWorkSheetFinishedList(getApplicationContext(), sendData, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {

                // The loading indicator is stopped on every reply, whether it succeeded or not.
                swipeToLoadLayout.setLoadingMore(false);

                if (obj instanceof ResponseData) {
                    ResponseData response = (ResponseData) obj;
                    List<WorkSheet> ret = response.workSheets;
                    // An empty first page disables load-more, hides the list and shows the no-data
                    // text instead. Any reply that is not a ResponseData is treated as a server
                    // error.
                    if (ret.size() > 0) {
                        setAdapter(ret);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        swipeToLoadLayout.setVisibility(View.GONE);
                        no_data_tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    private void setAdapter(List<WorkSheet> ret) {

        // A full page (size at least limit) may have more after it, while a shorter page is the
        // last one. For example, with a limit of 20, a page of 20 rows enables load-more and a
        // page of 7 disables it.
        if (ret.size() >= limit) {
            swipeToLoadLayout.setLoadMoreEnabled(true);
        } else {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }

        // Only the first page builds the adapter, so the listeners below are registered exactly
        // once. Every later page takes the else branch and is appended.
        if (mAdapter == null) {
            mAdapter = new FinishHistoryAdapter(this, ret, true);
            swipe_target.setAdapter(mAdapter);

            mAdapter.setOnItemClickLitener(new FinishHistoryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(int position, WorkSheet workSheet) {
                    // Opens the entry with a CurriculumData built from the worksheet's date, note
                    // and title, plus the worksheet's own ownerData.
                    Intent intent = new Intent(getApplicationContext(), ActionGroupActivity.class);
                    CurriculumData lessonData = new CurriculumData();
                    lessonData.date = workSheet.scheduleDate;
                    lessonData.memo = workSheet.note;
                    lessonData.title = workSheet.title;
                    lessonData.workSheet = workSheet;
                    intent.putExtra("CURRICULUM_DATA", lessonData);
                    intent.putExtra("OWNER_DATA", workSheet.ownerData);
                    startActivityForResult(intent, 9998);
                }
            });

            mAdapter.setOnShareClickLitener(new FinishHistoryAdapter.OnShareClickLitener() {
                @Override
                public void onItemClick(int position, WorkSheet workSheet) {
                    // Stored first, because every later share step (dialog buttons, picker result,
                    // upload, startShare) reads this field and not the callback argument.
                    sharedata = workSheet;
                    // The attach-image and video-link offer appears only when the signed-in user
                    // owns the listed history. Anyone else goes straight to the share chooser.
                    if (NorneTroApplication.getUserData().userId.equals(ownerId)){
                        BaseDialog dialog = new BaseDialog(FinishHistoryActivity.this);
                        dialog.setTitle(getString(R.string.share)).addView()
                                .addView()
                                .addView()
                                .addView()
                                .addContentText(getString(R.string.share_text)).addView()
                                .addView()
                                .addView()
                                .addView();

                        // The add-photo button appears only while the worksheet has no
                        // shareImageUrl; otherwise it is hidden, leaving the video-link and
                        // decline buttons.
                        if (TextUtils.isEmpty(workSheet.shareImageUrl)) {
                            dialog.setButton(getString(R.string.add_photo), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog dialog) {
                                    dialog.dismiss();
                                    // The dialog closes first, then either the image picker or a
                                    // permission prompt follows, depending on the current grants.
                                    verifyStoragePermissions(FinishHistoryActivity.this);
                                }
                            });
                        } else {
                            dialog.setButtonVisibility(false);
                        }
                        dialog.addButton2(getString(R.string.add_youtube), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog dialog) {
                                        dialog.dismiss();
                                        setYoutubeLink();
                                    }
                                })
                                .addButton3(getString(R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog dialog) {
                                        // Declining shares the link right away without attaching
                                        // anything.
                                        startShare();
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        startShare();
                    }
                }
            });

            mAdapter.setOnCopyClickLitener(new FinishHistoryAdapter.OnCopyClickLitener() {
                @Override
                public void onCopyClick(int position, WorkSheet workSheet) {
                    copyCurriculum(workSheet);
                }
            });

            mAdapter.setOnImageClickLitener(new FinishHistoryAdapter.OnImageClickLitener() {
                @Override
                public void onClick(int position, String bizCardId) {
                    // The image click hands over only a business card id; BusinessCardActivity
                    // loads the rest.
                    Intent intent = new Intent(FinishHistoryActivity.this, BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID", bizCardId);
                    startActivity(intent);
                }
            });

            mAdapter.setPieChartClickLitener(new FinishHistoryAdapter.OnPieChartClickLitener() {
                @Override
                public void onPieClick(int position, WorkSheet workSheet) {
                    Intent intent = new Intent(FinishHistoryActivity.this, PieChartActivity.class);

                    CurriculumData lessonData = new CurriculumData();
                    lessonData.workSheet = workSheet;
                    // Any finished value other than 1 marks the chart as unfinished. For example,
                    // finished = 0 adds UNFINISHED = true, while 1 leaves the extra out.
                    if (lessonData.workSheet.finished != 1)
                        intent.putExtra("UNFINISHED", true);
                    intent.putExtra("CURRICULUM_DATA", lessonData);
                    startActivity(intent);
                }
            });
        } else {
            // Later pages are appended to the existing adapter, keeping its listeners and the rows
            // already shown.
            mAdapter.addData(ret);
        }
    }

    private void setLinstener() {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // skip advances by the same resource value as limit, before the request is built,
                // so the request asks for the next page.
                skip += getResources().getInteger(R.integer.limit);

                SendDataObject sendData = new SendDataObject();
                sendData.skip = skip;
                sendData.limit = limit;
                sendData.ownerId = ownerId;
                sendData.coachId = NorneTroApplication.getUserData().userId;

                DownloadTask.getInstance().getWorkSheetFinishedList(getApplicationContext(), sendData, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object obj) {

                        swipeToLoadLayout.setLoadingMore(false);

                        if (obj instanceof ResponseData) {
                            ResponseData response = (ResponseData) obj;
                            List<WorkSheet> ret = response.workSheets;
                            // An empty page only disables load-more. skip keeps its advanced
                            // value, and no further request is made unless load-more is enabled
                            // again.
                            if (ret.size() > 0) {
                                setAdapter(ret);
                            } else {
                                swipeToLoadLayout.setLoadMoreEnabled(false);
                            }
                        } else {
                            // A failed request returns skip to the last loaded offset, so the same
                            // page is asked for again on the next load-more.
                            skip -= getResources().getInteger(R.integer.limit);
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }
        });
        // When scrolling comes to rest and the list cannot scroll further down (direction 1),
        // swipeToLoadLayout is switched into its loading-more state.
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    private void renderUI() {
        // Reattaches the current adapter only if one has been built; with no first page yet,
        // nothing changes.
        if (mAdapter != null)
            swipe_target.setAdapter(mAdapter);
    }

    private void releaseObject() {
        // Clears both loading states of swipeToLoadLayout, but only those that are currently on.
        if (swipeToLoadLayout.isRefreshing()) swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore()) swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A successful pick that carries a Uri starts the crop step. A successful pick with no
        // data matches none of the branches below and does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_GET && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {

            String destinationFileName = "workout_title_image.jpg";
            UCrop.Options options = new UCrop.Options();
            options.setStatusBarColor(getResources().getColor(R.color.black));
            options.setToolbarColor(getResources().getColor(R.color.black));
            options.setToolbarWidgetColor(getResources().getColor(R.color.white));
            // From P on, the picked image is decoded and written to a file in the app's pictures
            // folder, and the crop reads that file and writes workout_title_image_out.jpg beside
            // it. Below P, the crop reads the picked Uri directly and writes into
            // NORNETRO/template on shared storage. Both crops are limited to 1200 by 1200.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Any earlier progress dialog is dismissed and dropped, so only one is on screen
                // at a time.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.send_data));
                mProgressDialog.show();

                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), destinationFileName);
                File outFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "workout_title_image_out.jpg");
                Bitmap bitmap = Helper.getBitmap(this, imageReturnedIntent.getData());
                Helper.convertBitmaptoFile(file, bitmap);
                // This dialog covers only the decode and file write; it is gone before the crop
                // screen opens.
                mProgressDialog.dismiss();
                UCrop.of(Uri.fromFile(file), Uri.fromFile(outFile))
                        .withOptions(options)
                        .withMaxResultSize(1200, 1200)
                        .start(this);
            } else {
                String fileUri = "file://" + Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/" + destinationFileName;
                UCrop.of(imageReturnedIntent.getData(), Uri.parse(fileUri))
                        .withOptions(options)
                        .withMaxResultSize(1200, 1200)
                        .start(this);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Helper.getFileName();
            final String filePath;
            // These paths mirror the crop destinations chosen in the IMAGE_GET branch: the app
            // pictures folder from P on, the shared NORNETRO/template folder below P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/workout_title_image_out.jpg";
            } else {
                filePath = Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/" + "workout_title_image.jpg";
            }
            // Replaces any earlier progress dialog. This one stays up until shareRunnable
            // dismisses it after the upload.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.up_image));
            mProgressDialog.show();

            // Uploads the cropped file under the shared entry's owner and id. The callback ignores
            // its result and schedules shareRunnable 2000 ms later, so sharing goes ahead whether
            // or not the upload succeeded.
            UploadTask.getInstance().upLoadShareFile(this,
                    sharedata.ownerId,
                    sharedata.id, filePath, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object obj) {
                            // The handler is made on first use and kept for later uploads.
                            if (shareHandler == null)
                                shareHandler = new Handler();
                            shareHandler.postDelayed(shareRunnable, 2000);
                        }
                    });

        } else if (resultCode != Activity.RESULT_OK && requestCode == IMAGE_GET) {
            // A cancelled picker still shares the link, just without an image.
            startShare();
        } else if (resultCode != Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A cancelled crop likewise falls back to sharing without an image.
            startShare();
        }
    }

    /**
     * Runs after the post-upload delay. It opens the share chooser and then closes the upload
     * progress dialog created in the crop branch.
     */
    private Runnable shareRunnable = new Runnable() {

        @Override
        public void run() {
            startShare();
            mProgressDialog.dismiss();
        }
    };

    /**
     * Shares the text share_url + sharedata.id as text/plain. The chooser wraps emailIntent, and
     * matching share targets are added as explicit extra entries through EXTRA_INITIAL_INTENTS.
     */
    public void startShare() {
        Resources resources = getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) + sharedata.id);
        final PackageManager pm = getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.share));

        // Candidate targets come from a bare ACTION_SEND text/plain intent that carries no extras;
        // each match is rebuilt below with the share text.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            String processName = ri.activityInfo.processName;
            Helper.log("PGN =  " + packageName + "   " + ri.activityInfo.targetActivity + "   " + ri.activityInfo.processName + "  " + ri.resolvePackageName);
            // A package containing "android.email" sets emailIntent's package. Other targets are
            // kept only when their package name contains one of the listed substrings, some of
            // them excluding activities whose name or process name contains a given word.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if ((packageName.contains("docs") && processName.contains("Clipboard"))
                    || (packageName.contains("facebook") && !ri.activityInfo.name.contains("SaveActivity"))
                    || (packageName.contains("line.android") && !ri.activityInfo.name.contains("Keep"))
                    || (packageName.contains("android.gm"))
                    || (packageName.contains("tencent.mm") && !ri.activityInfo.name.contains("Favorite"))) {
                if (packageName.contains("facebook"))
                    processName = ri.activityInfo.packageName;
                Intent intent = new Intent();
                // An explicit component makes this chooser entry open exactly the matched activity
                // with the share text, labelled and iconed from its ResolveInfo.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) + sharedata.id);
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // The list is passed as an array sized to its contents; an empty list adds no extra
        // entries.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        startActivity(openInChooser);
    }

    /**
     * Opens an openable image picker under IMAGE_GET on the given activity when both storage
     * permissions are already granted. Otherwise it asks for the storage and camera permissions
     * with code 20, and the answer arrives in onRequestPermissionsResult. From P on, the picker
     * uses ACTION_GET_CONTENT; below P it uses ACTION_OPEN_DOCUMENT.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, IMAGE_GET);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, IMAGE_GET);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE in the request
        // order above; requestCode is not checked. An empty result array or a denial shares
        // without an image.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_GET);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_GET);
            }

        } else {
            startShare();
        }
    }

    /**
     * Shrinks an image so that its longer side is at most 1200 px and returns the new path. For
     * example, 3000x2000 takes the width branch at scale 0.4 and becomes 1200x800; 1000x2400 takes
     * the height branch at 0.5 and becomes 500x1200; 1500x1500 is not taller than wide, so the
     * width branch gives 0.8. An image of 1000x800, a missing or empty file, or an IOException
     * returns filePath unchanged.
     */
    private String checkImageSize(String filePath) {
        File file1 = new File(filePath);
        if (file1.exists()) {
            if (file1.length() > 0) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                o.inPurgeable = true;
                o.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, o);
                Matrix matrix = new Matrix();
                float scale;
                if (bitmap.getHeight() > 1200 && bitmap.getHeight() > bitmap.getWidth()) {
                    scale = ((float) 1200) / bitmap.getHeight();
                } else if (bitmap.getWidth() > 1200) {
                    scale = ((float) 1200) / bitmap.getWidth();
                } else
                    return filePath;
                matrix.postScale(scale, scale);
                Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                File file2;
                file2 = new File(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template");
                // The template folder is created if absent, so the output file below can be
                // created in it.
                if (!file2.exists())
                    file2.mkdirs();

                final StringBuffer img_path = new StringBuffer();
                img_path.append(Environment.getExternalStorageDirectory().toString());
                img_path.append("/NORNETRO/template/" + "shareTitleImage.jpg");
                File d = new File(img_path.toString());
                try {
                    d.createNewFile();
                    FileOutputStream fos = new FileOutputStream(d);
                    // Writes JPEG at quality 80 to NORNETRO/template/shareTitleImage.jpg,
                    // overwriting any earlier file there.
                    if (resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                        fos.flush();
                        fos.close();
                    }
                    bitmap.recycle();
                    resizeBitmap.recycle();
                    return img_path.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return filePath;
            }
        }
        return filePath;
    }

    /**
     * Builds a dialog of copy actions for one worksheet: move it to another date, copy it to
     * another trainee, and copy it to the signed-in user when someone else owns it, followed by a
     * sponsor or ad view when sponsor data exists.
     */
    private void copyCurriculum(WorkSheet workSheet) {
        CurriculumData lessonData = new CurriculumData();
        // The calendar starts at the current time; the worksheet's own date travels separately in
        // date.
        lessonData.calendar = Calendar.getInstance();
        lessonData.date = workSheet.scheduleDate;
        lessonData.memo = workSheet.note;
        lessonData.title = workSheet.title;
        lessonData.workSheet = workSheet;
        BaseDialog lessonObjectDialog = new BaseDialog(FinishHistoryActivity.this);
        Button otherDateBtn = new Button(this);
        otherDateBtn.setText(getString(R.string.other_date));
        Button copyOtherBtn = new Button(this);
        copyOtherBtn.setText(getString(R.string.copy_to_other_trainee));
        Button copyToMyBtn = new Button(this);
        copyToMyBtn.setText(getString(R.string.my_template));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            otherDateBtn.setStateListAnimator(null);
            copyOtherBtn.setStateListAnimator(null);
            copyToMyBtn.setStateListAnimator(null);
        }
        lessonObjectDialog.removeTtitle().removeClickButton()
                .addView()
                .addView()
                .addView()
                .addView()
                .addContentText(getString(R.string.copy_and_move))
                .addContentButton(otherDateBtn, new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {
                        // Moving to another date keeps the worksheet's owner as openUserID.
                        lessonData.openUserID = lessonData.workSheet.ownerId;
                        Intent intent = new Intent(FinishHistoryActivity.this, CopyCurriculumActivity.class);
                        intent.putExtra("CURRICULUM_DATA", lessonData);
                        // When no owner was passed in, the signed-in user's id, images and name
                        // stand in. The result is stored in the field, so later taps reuse it.
                        if (ownerData == null) {
                            ownerData = new UserData();
                            ownerData.id = NorneTroApplication.getUserData().userId;
                            ownerData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                            ownerData.backgroundUrl = NorneTroApplication.getUserData().backgroundUrl;
                            ownerData.userName = NorneTroApplication.getUserData().userName;
                        }
                        intent.putExtra("OWNER_DATA", ownerData);
                        startActivityForResult(intent, 9998);
                        dialog.dismiss();
                    }
                })
                .addView()
                .addView()
                .addContentText(getString(R.string.copy_to))
                .addView()
                .addContentButton(copyOtherBtn, new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {
                        Intent intent = new Intent(FinishHistoryActivity.this, SelectTraineeActivity.class);
                        intent.putExtra("CURRICULUM_DATA", lessonData);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        // Copy-to-me appears only for worksheets owned by someone other than the signed-in user.
        if (!lessonData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)) {
            Button copyToMeBtn = new Button(this);
            copyToMeBtn.setText(getString(R.string.copy_to_me));
            lessonObjectDialog.addView()
                    .addContentButton(copyToMeBtn, new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog dialog) {
                            // The copy is opened for the signed-in user. The local ownerData built
                            // below shadows the field, so the field is left untouched.
                            lessonData.openUserID = NorneTroApplication.getUserData().userId;
                            Intent intent = new Intent(FinishHistoryActivity.this, CopyCurriculumActivity.class);
                            intent.putExtra("CURRICULUM_DATA", lessonData);
                            UserData ownerData = new UserData();
                            ownerData.id = NorneTroApplication.getUserData().userId;
                            ownerData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                            ownerData.backgroundUrl = NorneTroApplication.getUserData().backgroundUrl;
                            ownerData.userName = NorneTroApplication.getUserData().userName;
                            intent.putExtra("OWNER_DATA", ownerData);
                            startActivityForResult(intent, 9998);
                            dialog.dismiss();
                        }
                    });
        }

        Sponsor sData = Helper.getADData(this, "copy");
        // Non-null sponsor data with any name other than the one checked adds an in-app sponsor
        // view; that one name adds an ad unit instead. Null sponsor data adds nothing.
        if (sData != null && !sData.sponsorName.equals("BICFP")) {
            lessonObjectDialog.addView().addNorneTroAdView(sData.status, sData.sponsorImgUrl, sData.sponsorUrl);
        } else if (sData != null && sData.sponsorName.equals("BICFP")) {
            lessonObjectDialog.addView().addAdView("ca-mb-app-pub-0000000000000000/AD_UNIT_ID");
        }
        lessonObjectDialog.show();
    }

    /**
     * Asks for a video link, pre-filled with the entry's current one. Sending a non-empty link
     * writes it into sharedata and uploads the worksheet, then shares once the upload replies,
     * whatever the result. An empty link or cancel shares straight away without uploading.
     */
    private void setYoutubeLink() {
        EditText textView = new EditText(this);
        textView.setHint(getString(R.string.youtube_hint));
        if (!TextUtils.isEmpty(sharedata.videoUrl))
            textView.setText(sharedata.videoUrl);
        new BaseDialog(this)
                .setTitle("")
                .addContentView(textView)
                .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(textView.getText().toString())) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            mProgressDialog = new ProgressDialog(FinishHistoryActivity.this);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setMessage(getString(R.string.up_youtube));
                            mProgressDialog.show();

                            SendDataObject sendData = new SendDataObject();
                            sendData.workSheetId = sharedata.id;
                            sendData.workSheetData = sharedata;
                            // workSheetData refers to sharedata itself, so the new link is set on
                            // sharedata before the upload starts.
                            sendData.workSheetData.videoUrl = textView.getText().toString();

                            DownloadTask.getInstance().upLoadWorkSheet(getApplicationContext(), sendData, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object obj) {
                                    // The progress dialog shown above is closed on any reply, and
                                    // the share chooser follows.
                                    mProgressDialog.dismiss();
                                    startShare();
                                }
                            });
                        } else {
                            startShare();
                        }
                    }
                })
                .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {
                        dialog.dismiss();
                        startShare();
                    }
                }).show();
    }

}
