/*
 * Shows one day's training sheets, either for one owner or, in coach-all-class mode, for every
 * student of the logged-in coach, and drives the share, copy, edit and detail actions on each
 * sheet. Each onResume runs initCalendar, which asks DownloadTask for the day's sheets and writes
 * the date title, so coming back from any screen started here reloads the list. A share tap stores
 * its sheet in sharedata, which startShare, the image upload and the video-link upload all read.
 * The image path runs through verifyStoragePermissions, the document picker, onActivityResult and
 * checkImageSize, then a delayed startShare. The host must be a CurriculumByDayActivity, because
 * its add_fab is read directly.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fit.mohot.andriodapp.Adapter.CurriculumAdapter;
import fit.mohot.andriodapp.Adapter.CurriculumAdapter.OnCopyClickLitener;
import fit.mohot.andriodapp.Adapter.CurriculumAdapter.OnImageClickLitener;
import fit.mohot.andriodapp.Adapter.CurriculumAdapter.OnItemClickLitener;
import fit.mohot.andriodapp.Adapter.CurriculumAdapter.OnItemLongClickLitener;
import fit.mohot.andriodapp.Adapter.CurriculumAdapter.OnPieClickLitener;
import fit.mohot.andriodapp.Adapter.CurriculumAdapter.OnShareClickLitener;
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
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.UploadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The second constructor supplies the owner, day and mode; cal, the adapter, workSheetList and
 * sharedata are filled in later by initData, the load callback and share clicks.
 */
public class CurriculumByDayFragment extends Fragment{

    private TextView tv_day,today_tv,no_data;
    private Calendar cal;
    private UserData ownerData;
    /**
     * Sheet whose share is in progress, set by a share click. startShare, setYoutubeLink and the
     * image upload all read it, so each share-related path must start from a share click.
     */
    private WorkSheet sharedata;
    private CurriculumAdapter curriculumAdapter;
    private RecyclerView curriculum_context_rv;
    private SwipeRefreshLayout swipe_ll;
    /**
     * The last list returned by the server, replaced on every successful load.
     */
    private List<WorkSheet> workSheetList;
    /**
     * isCoachAllClass switches loading to the coach's students and takes the owner for later
     * screens from each sheet instead of ownerData. isCoach is forwarded as IS_COACH and also lets
     * a coach see the copy-and-move option.
     */
    private boolean isCoach = false,isCoachAllClass = false;
    /**
     * Epoch milliseconds of the day to show; initData turns it into cal.
     */
    private long selectCalenderTime;
    private int position;
    /**
     * Request code that ties the picker, started from verifyStoragePermissions or
     * onRequestPermissionsResult, to its branch in onActivityResult.
     */
    private static final int IMAGE_GET = 1987;

    public CurriculumByDayFragment() {
    }

    /**
     * Stores the owner, the selected time and the two mode flags; the flags decide which server
     * call getDayWorkSheet makes and which owner is passed to later screens.
     */
    public CurriculumByDayFragment(UserData owner, Long calendarTime, int p, boolean isCoach, boolean isCoachAllClass) {
        ownerData = owner;
        selectCalenderTime = calendarTime;
        position = p;
        this.isCoach = isCoach;
        this.isCoachAllClass = isCoachAllClass;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_curriculum_by_day, container, false);
        // findViews must run first, since initData and setLinstener use the views it assigns;
        // initData also creates the adapter that later load callbacks fill.
        findViews(view);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();
        return view;
    }
    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }
    @Override
    public void onResume() {
        // Each resume reloads the day and redraws the title, so changes made in the edit, copy or
        // detail screens appear when the user comes back.
        renderUI();
        super.onResume();
    }
    @Override
    public void onStop() {
        saveData();
        // Cancels a delayed share still waiting on shareHandler, so it cannot open the chooser
        // after the fragment has stopped.
        releaseObject();
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        // The adapter is told to release its ad when the view hierarchy goes away.
        if(curriculumAdapter != null)
            curriculumAdapter.releaseAd();
        super.onDestroyView();
    }
    private void findViews(View view){
        tv_day = (TextView) view.findViewById(R.id.tv_day);
        today_tv = (TextView) view.findViewById(R.id.today_tv);
        no_data = (TextView)view.findViewById(R.id.no_data);
        curriculum_context_rv = (RecyclerView)view.findViewById(R.id.curriculum_context_rv);
        swipe_ll = (SwipeRefreshLayout)view.findViewById(R.id.swipe_ll);
        // Pull-to-refresh is turned off; the layout only shows its spinner, which getDayWorkSheet
        // switches on before a request and off in the reply.
        swipe_ll.setEnabled(false);
    }
    private void initData(){


        // The empty-list text invites a tap only while the host's add button is visible, matching
        // the click handler set in setLinstener.
        if(((CurriculumByDayActivity)getActivity()).add_fab.getVisibility() == View.VISIBLE)
            no_data.setText(getString(R.string.curriculum_by_day_no_data_can_click));
        else
            no_data.setText(getString(R.string.curriculum_by_day_no_data));
        Date date = new Date();
        date.setTime(selectCalenderTime);
        // A fresh Calendar in the default time zone is set to selectCalenderTime; every date shown
        // or sent to other screens is read from cal.
        cal = (Calendar) Calendar.getInstance().clone();
        cal.setTime(date);
        MyLinearLayoutManager mMyLinearLayoutManager = new MyLinearLayoutManager(getActivity());
        mMyLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        curriculum_context_rv.setLayoutManager(mMyLinearLayoutManager);
        curriculumAdapter = new CurriculumAdapter(getActivity());
    }

    private void setLinstener(){
        no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-list text acts as the add button, but only while that button
                // is visible; otherwise the tap does nothing.
                if(((CurriculumByDayActivity)getActivity()).add_fab.getVisibility() == View.VISIBLE)
                    ((CurriculumByDayActivity)getActivity()).add_fab.performClick();
            }
        });
    }

    private void setAdapter(){

    }
    private void renderUI(){
        initCalendar();
    }
    private void releaseObject(){
        if(shareHandler != null)
            shareHandler.removeCallbacks(shareRunnable);
    }

    private void setSystemServices(){

    }
    private void onItemClick(){

    }
    private void queryDataBase(){

    }
    private void saveData(){

    }

    private ProgressDialog mProgressDialog;
    private Handler shareHandler;
    /**
     * Posted 2000 ms after an image upload returns; it opens the share chooser and then closes the
     * upload progress dialog held in mProgressDialog.
     */
    private Runnable shareRunnable = new Runnable() {
        @Override
        public void run() {
            startShare();
            mProgressDialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful picks are handled in this branch; a RESULT_OK with any other request
        // code is ignored, while a failed or cancelled pick falls through to the final branch.
        if( resultCode== Activity.RESULT_OK){
            if(requestCode == IMAGE_GET) {
                // The branches below turn the picked URI into a file path by its prefix. Their
                // order matters: the media-documents prefix with the /document/ segment is tested
                // before the shorter media-documents prefix.
                Uri photouri = data.getData();
                String uritext = data.getData().toString();

                String filePath = null;
                // This provider's URI is copied byte by byte into the fixed file
                // NORNETRO/template/keep.jpg under external storage. Each pick overwrites that file,
                // and filePath points at the copy.
                if (uritext.startsWith("content://com.google.android.apps.photos.content")) {
                    InputStream picture = null;
                    OutputStream output = null;
                    try {
                        picture = getActivity().getContentResolver().openInputStream(photouri);
                        if (picture != null) {
                            filePath = new StringBuffer(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/keep.jpg").toString();
                            File newfile = new File(filePath);
                            output = new FileOutputStream(newfile);

                            // Copies in 1024-byte chunks until read returns -1; a 2500-byte image,
                            // for example, is written as 1024, 1024 and then 452 bytes.
                            byte[] buffer = new byte[1024];
                            int bytesRead = 0;

                            while (true) {
                                bytesRead = picture.read(buffer);
                                if (bytesRead == -1)
                                    break;
                                output.write(buffer, 0, bytesRead);
                            }
                        }
                    }catch(FileNotFoundException e){
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed in finally whether or not the copy succeeded,
                        // each with its own try so one failing close does not skip the other.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (picture != null) {
                            try {
                                picture.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                else if (uritext.startsWith("content://media/external/")) {
                    // Media store URIs are queried for their DATA column, the file path on disk; a
                    // null cursor, an empty result or a missing column leaves filePath null.
                    Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                            null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            // getColumnIndex returns -1 when the column is absent from the cursor.
                            if (columnIndex > (-1)) {
                                filePath = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                }
                else if (uritext.startsWith("content://com.android.externalstorage.documents")) {
                    // The document id has the form volume:relative path, for example
                    // primary:DCIM/a.jpg; the part before the colon picks the volume.
                    String docId = DocumentsContract.getDocumentId(data.getData());
                    String[] split = docId.split(":");
                    String type = split[0];
                    Helper.log("url  " + uritext);
                    if ("primary".equals(type)) {
                        // The primary volume maps to the external storage root, so
                        // primary:DCIM/a.jpg becomes that root followed by /DCIM/a.jpg; any other
                        // volume name is placed under /storage/.
                        filePath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/").concat(split[1]);
                    } else {
                        filePath = "/storage/".concat(type).concat("/").concat(split[1]);
                    }
                } else if (uritext.startsWith("content://com.android.providers.media.documents/document/")) {
                    // Here the id has the form type:row, for example image:42; the row after the
                    // colon is used as the image _ID, and a missing row leaves filePath null.
                    filePath = DocumentsContract.getDocumentId(data.getData()).split(":")[1];
                    String[] proj = {MediaStore.Images.ImageColumns.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                            MediaStore.Images.ImageColumns._ID + "=?",
                            new String[]{filePath}, null);
                    int imageIndex = cursor.getColumnIndex(proj[0]);
                    String absolutePath = null;
                    if (cursor.moveToFirst()) {
                        absolutePath = cursor.getString(imageIndex);
                    }
                    filePath = absolutePath;
                    cursor.close();
                } else if (uritext.startsWith("content://com.android.providers.downloads.documents")) {
                    String id = DocumentsContract.getDocumentId(data.getData());
                    try {
                        // A numeric download id is appended to the public downloads URI and
                        // queried; a non-numeric id makes parseLong throw, and the picked URI
                        // itself is queried instead.
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));

                        filePath = Helper.queryAbsolutePath(getActivity(), contentUri);
                    } catch (NumberFormatException e) {
                        filePath = Helper.queryAbsolutePath(getActivity(), photouri);
                    }
                }else if (uritext.startsWith("content://com.android.providers.media.documents")) {
                    // MediaProvider
                    String docId = DocumentsContract.getDocumentId(data.getData());
                    // Reached only by media-document URIs without the /document/ segment; the type
                    // before the colon chooses the images, video or audio table, and the number
                    // after it becomes the row id.
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        // Any other type ends onActivityResult at once, with neither an upload nor
                        // a share.
                        return;
                    }
                    contentUri = ContentUris.withAppendedId(contentUri, Long.parseLong(split[1]));
                    filePath = Helper.queryAbsolutePath(getActivity(), contentUri);
                } else if (!TextUtils.isEmpty(uritext)) {
                    // Fallback for other URIs: content URIs are queried through Helper, file URIs
                    // give their path, and any other scheme keeps the URI string itself as the
                    // path.
                    filePath = photouri.toString();
                    String schema = photouri.getScheme();
                    if ("content".equals(schema)) {
                        filePath = Helper.queryAbsolutePath(getActivity(), photouri);
                    } else if ("file".equals(schema)) {
                        filePath = photouri.getPath();
                    }
                }

                // Without a usable path the image cannot be uploaded, so only the link is shared.
                if (TextUtils.isEmpty(filePath)) {
                    startShare();
                } else {
                    try {
                        // path1 is a new file name from Helper; imageFilesSetSize receives the
                        // picked path, path1 and 2048, and checkImageSize then reads path1.
                        String path1 = Helper.getFileName();

                        Helper.imageFilesSetSize(filePath, path1, 2048);
                        // Any earlier progress dialog is closed before a new one replaces the
                        // field, so shareRunnable later dismisses the dialog shown for this
                        // upload.
                        if(mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setMessage(getString(R.string.up_image));
                        mProgressDialog.show();
                        // The upload is keyed by the shared sheet's owner id and sheet id; its
                        // callback does not inspect the result and always schedules the share.
                        UploadTask.getInstance().upLoadShareFile(getActivity(), sharedata.ownerId, sharedata.id, checkImageSize(path1), new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object object) {
                                // The handler is created lazily on first use and kept in a field
                                // so releaseObject can cancel the pending post.
                                if(shareHandler == null)
                                    shareHandler = new Handler();
                                shareHandler.postDelayed(shareRunnable, 2000);
                            }
                        });
                    } catch (IOException e) {
                        // If resizing throws, the link is shared without the image.
                        startShare();
                        e.printStackTrace();
                    }
                }
            }
        }else if(resultCode != Activity.RESULT_OK && requestCode == IMAGE_GET) {
            // A cancelled or failed pick still ends in a plain link share.
            startShare();
        }
    }

    private void initCalendar() {
        // The list load is started before the title is written; both read the same cal.
        getDayWorkSheet();
        SimpleDateFormat titleDf = new SimpleDateFormat(getString(R.string.format_dd));
        SimpleDateFormat dtOut3 = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));

        Date sCalendarTime = cal.getTime();
        Date srcDate = Calendar.getInstance().getTime();

        String titleDate = titleDf.format(sCalendarTime);
        // Each weekday passes its own short name into the week_title string, and the result
        // follows the day text and two spaces in tv_day.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {


            case Calendar.SUNDAY: //星期日 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.sun)));
                break;
            case Calendar.MONDAY: //星期一 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.mon)));
                break;
            case Calendar.TUESDAY: //星期二 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.tue)));
                break;
            case Calendar.WEDNESDAY: //星期三 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.wed)));
                break;
            case Calendar.THURSDAY: //星期四 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.thu)));
                break;
            case Calendar.FRIDAY: //星期五 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.fri)));
                break;
            case Calendar.SATURDAY: //星期六 判斷
                tv_day.setText(titleDate+"  "+getString(R.string.week_title, getString(R.string.sat)));
                break;
        }
        // Dates are compared as formatted year-month-day strings, so any time on the same calendar
        // day counts as today and shows the today label.
        if(dtOut3.format(sCalendarTime).equals(dtOut3.format(srcDate))){
            today_tv.setVisibility(View.VISIBLE);
        } else {
            today_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the sheets of the day held in cal and binds them to the list. An empty owner id is
     * first replaced by NorneTroApplication's kept owner. If there is still no id, nothing is
     * requested and the list is left as it was.
     */
    private void getDayWorkSheet(){

        if(ownerData == null || TextUtils.isEmpty(ownerData.id))
            ownerData = NorneTroApplication.getKeepOwnerData();
        if(ownerData == null || ownerData.id == null)
            return;
        // The default selectCalenderTime of 0 falls in 1970 in UTC and zones east of it; such a
        // day finishes the host activity with no transition animation.
        if(cal.get(Calendar.YEAR) == 1970){
            getActivity().finish();
            getActivity().overridePendingTransition(0,0);
        }
        // The spinner stays on until a reply reaches one of the callbacks below.
        swipe_ll.setRefreshing(true);

        //取得 代表該輪廓的 個人的  課表
        if(isCoachAllClass){
            // In all-class mode the request uses the logged-in coach's userId, not ownerData. The
            // month is sent one-based: March, which Calendar stores as 2, goes out as 3.
            DownloadTask.getInstance().getDayWorkSheetDetailOfMyStudent(getActivity().getApplicationContext(),
                    NorneTroApplication.getUserData().userId, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.YEAR) , new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object object) {

                    // The reply can arrive after the user has left; a missing, destroyed or
                    // detached host stops the callback before it touches any view.
                    if(getActivity() == null || getActivity().isDestroyed() || !isAdded())
                        return;

                    swipe_ll.setRefreshing(false);
                    // Anything other than a ResponseData is shown as a server error, and the list
                    // on screen stays as it was.
                    if(object instanceof ResponseData) {
                        workSheetList = ((ResponseData)object).workSheets;
                        // An empty day detaches the adapter and shows the hint. A non-empty one
                        // sets the ad footer layout, the data and every listener again, then
                        // attaches the adapter.
                        if(workSheetList.size() > 0){
                            no_data.setVisibility(View.GONE);
                            curriculumAdapter.setFooterView(R.layout.list_ad_view_ll);
                            // The extra true is passed only in all-class mode, where the rows can
                            // belong to several students.
                            curriculumAdapter.setAdapterData(workSheetList, true);
                            curriculumAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position, final Object data) {
                                    //開啟 動作群組 畫面
                                    openActionPage((WorkSheet)data);
                                }
                            });
                            curriculumAdapter.setOnItemLongClickLitener(new OnItemLongClickLitener() {
                                @Override
                                public void onLongClick(View view, int position, final Object data) {
                                    editCurriculum((WorkSheet)data);
                                }
                            });
                            curriculumAdapter.setOnPieClickLitener(new OnPieClickLitener() {
                                @Override
                                public void onClick(int position, WorkSheet data) {
                                    Intent intent = new Intent(getActivity(), PieChartActivity.class);
                                    CurriculumData curriculumData = new CurriculumData();
                                    curriculumData.workSheet = data;
                                    // A sheet whose finished value is anything but 1 opens the
                                    // chart with the UNFINISHED flag set.
                                    if(data.finished!=1)
                                        intent.putExtra("UNFINISHED",true);
                                    intent.putExtra("CURRICULUM_DATA",curriculumData);

                                    startActivity(intent);
                                }
                            });
                            curriculumAdapter.setOnShareClickLitener(new OnShareClickLitener() {
                                @Override
                                public void onItemClick(View view, int position, final WorkSheet data) {
                                    sharedata = data;
                                    // All-class mode skips the add-media dialog and shares the
                                    // link straight away.
                                    startShare();
                                }
                            });
                            curriculumAdapter.setOnCopyClickLitener(new OnCopyClickLitener() {
                                @Override
                                public void onCopyClick(int position, WorkSheet data) {
                                    copyCurriculum(data);
                                }
                            });
                            curriculumAdapter.setOnImageClickLitener(new OnImageClickLitener() {
                                @Override
                                public void onClick(int position, String data) {
                                    Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                                    //名片 Id
                                    intent.putExtra("BUSINESS_CARD_ID", data);
                                    startActivity(intent);
                                }
                            });
                            curriculum_context_rv.setAdapter(curriculumAdapter);
                        }else{
                            curriculum_context_rv.setAdapter(null);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Helper.showServerError(getActivity());
                    }
                }
            });
        }else{
            // For a single owner the request uses ownerData.id, which the checks above have made
            // non-null.
            DownloadTask.getInstance().getDayWorkSheetDetail(getActivity().getApplicationContext(),
                    ownerData.id, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.YEAR), new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object object) {

                            if (getActivity() == null || getActivity().isDestroyed() || !isAdded())
                                return;

                            swipe_ll.setRefreshing(false);
                            // The null test is covered by instanceof as well; any reply that is
                            // not a ResponseData is shown as a server error.
                            if (object != null && object instanceof ResponseData) {
                                workSheetList = ((ResponseData) object).workSheets;
                                if (workSheetList.size() > 0) {
                                    no_data.setVisibility(View.GONE);
                                    curriculumAdapter.setFooterView(R.layout.list_ad_view_ll);
                                    // The one-argument form is used here, unlike the all-class
                                    // branch, since every row has the same owner.
                                    curriculumAdapter.setAdapterData(workSheetList);
                                    curriculumAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position, final Object data) {
                                            //開啟 動作群組 畫面
                                            openActionPage((WorkSheet) data);
                                        }
                                    });
                                    curriculumAdapter.setOnItemLongClickLitener(new OnItemLongClickLitener() {
                                        @Override
                                        public void onLongClick(View view, int position, final Object data) {
                                            editCurriculum((WorkSheet) data);
                                        }
                                    });
                                    curriculumAdapter.setOnPieClickLitener(new OnPieClickLitener() {
                                        @Override
                                        public void onClick(int position, WorkSheet data) {
                                            Intent intent = new Intent(getActivity(), PieChartActivity.class);
                                            CurriculumData curriculumData = new CurriculumData();
                                            curriculumData.workSheet = data;
                                            if (data.finished != 1)
                                                intent.putExtra("UNFINISHED", true);
                                            intent.putExtra("CURRICULUM_DATA", curriculumData);

                                            startActivity(intent);
                                        }
                                    });
                                    curriculumAdapter.setOnShareClickLitener(new OnShareClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position, final WorkSheet data) {
                                            sharedata = data;
                                            // Only when the logged-in user owns the shown sheets
                                            // is the add-media dialog offered; anyone else gets
                                            // the plain link share.
                                            if(NorneTroApplication.getUserData().userId.equals(ownerData.id)){
                                                BaseDialog baseDialog = new BaseDialog(getActivity())
                                                        .setTitle(getString(R.string.share))
                                                        .addView()
                                                        .addView()
                                                        .addView()
                                                        .addView()
                                                        .addContentText(getString(R.string.share_text))
                                                        .addView()
                                                        .addView()
                                                        .addView()
                                                        .addView();
                                                // The photo button appears only while the sheet has
                                                // no share image; once one is set it is hidden,
                                                // leaving only the video-link and no options.
                                                if(TextUtils.isEmpty(sharedata.shareImageUrl))
                                                    baseDialog.setButton(getString(R.string.add_photo), new BaseDialog.OnAddContentViewClickListener() {
                                                        @Override
                                                        public void onClick(View view, BaseDialog dialog) {
                                                            dialog.dismiss();
                                                            // Opens the picker now or after the permission
                                                            // answer; the share then runs from onActivityResult
                                                            // or onRequestPermissionsResult.
                                                            verifyStoragePermissions(getActivity());
                                                        }
                                                    });
                                                else
                                                    baseDialog.setButtonVisibility(false);
                                                baseDialog.addButton2(getString(R.string.add_youtube), new BaseDialog.OnAddContentViewClickListener() {
                                                            @Override
                                                            public void onClick(View view, BaseDialog dialog) {
                                                                dialog.dismiss();
                                                                setYoutubeLink();
                                                            }
                                                        })
                                                        .addButton3(getString(R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                                            @Override
                                                            public void onClick(View view, BaseDialog dialog) {
                                                                // Declining to add media shares the link as it
                                                                // stands.
                                                                startShare();
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                baseDialog.show();
                                            } else
                                                startShare();
                                        }
                                    });
                                    curriculumAdapter.setOnCopyClickLitener(new OnCopyClickLitener() {
                                        @Override
                                        public void onCopyClick(int position, WorkSheet data) {
                                            copyCurriculum(data);
                                        }
                                    });
                                    curriculumAdapter.setOnImageClickLitener(new OnImageClickLitener() {
                                        @Override
                                        public void onClick(int position, String data) {
                                            Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                                            //名片 Id
                                            intent.putExtra("BUSINESS_CARD_ID", data);
                                            startActivity(intent);
                                        }
                                    });
                                    curriculum_context_rv.setAdapter(curriculumAdapter);
                                } else {
                                    curriculum_context_rv.setAdapter(null);
                                    no_data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Helper.showServerError(getActivity());
                            }
                        }
                    });
        }
    }

    /**
     * Opens the sheet's action groups, using the day title text as the date. The 9998 request code
     * is also used by editCurriculum and copyCurriculum.
     */
    private void openActionPage(WorkSheet workSheet){
        Intent intent = new Intent(getActivity(), ActionGroupActivity.class);

        CurriculumData curriculumData = new CurriculumData();
        curriculumData.calendar = cal;
        curriculumData.date = tv_day.getText().toString();
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;

        intent.putExtra("CURRICULUM_DATA", curriculumData);
        // In all-class mode each sheet carries its own owner, so that owner is sent and the coach
        // flag is forced to true.
        if(isCoachAllClass) {
            intent.putExtra("IS_COACH", true);
            intent.putExtra("OWNER_DATA",workSheet.ownerData );
        } else {
            intent.putExtra("IS_COACH", isCoach);
            intent.putExtra("OWNER_DATA", ownerData);
        }

        startActivityForResult(intent, 9998);
        onItemClick();
    }

    /**
     * Unlike openActionPage, the date sent is cal formatted with the year-month-day pattern, and
     * ownerData.id is set as ownerId, so ownerData must be non-null here.
     */
    private void editCurriculum(WorkSheet workSheet){
        Intent intent = new Intent(getActivity(), CurriculumActivity.class);

        Date sCalendarTime = cal.getTime();
        SimpleDateFormat dtOut3 = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));

        CurriculumData curriculumData = new CurriculumData();
        curriculumData.calendar = cal;
        curriculumData.date = dtOut3.format(sCalendarTime);
        curriculumData.ownerId = ownerData.id;
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;
        //針對是否為 編輯 編輯
        curriculumData.isNewCurriculum = false;
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        // The owner and coach flag follow the same rule as in openActionPage.
        if(isCoachAllClass) {
            intent.putExtra("IS_COACH", true);
            intent.putExtra("OWNER_DATA",workSheet.ownerData );
        } else {
            intent.putExtra("IS_COACH", isCoach);
            intent.putExtra("OWNER_DATA", ownerData);
        }
        startActivityForResult(intent, 9998);
        onItemClick();
    }

    /**
     * Needs sharedata to be set. The shared text is the share_url string followed by the sheet id.
     */
    public void startShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) + sharedata.id);
        PackageManager packageManager = getActivity().getPackageManager();
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        // The chooser wraps sendIntent before the loop below runs.
        Intent chooser = Intent.createChooser(sendIntent, getString(R.string.share));
        // Lists every activity that accepts a plain-text send; a match on a package-name
        // substring, with some activity names left out, decides which get their own labelled
        // entry.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(it, 0);
        List<LabeledIntent> intentList = new ArrayList<>();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);

            String packageName = ri.activityInfo.packageName;
            String processName = ri.activityInfo.processName;
            Helper.log("PGN =  " + packageName + "   " + ri.activityInfo.targetActivity + "   " + ri.activityInfo.name + "  " + ri.resolvePackageName);
            // A package whose name contains android.email becomes sendIntent's target package
            // instead of getting an extra entry.
            if (packageName.contains("android.email")) {
                sendIntent.setPackage(packageName);
            } else if (packageName.contains("docs") && processName.contains("Clipboard")
                    || packageName.contains("facebook") && !ri.activityInfo.name.contains("SaveActivity")
                    || packageName.contains("line.android") && !ri.activityInfo.name.contains("Keep")
                    || packageName.contains("android.gm")
                    || packageName.contains("tencent.mm") && !ri.activityInfo.name.contains("Favorite")
                    ) {
                // Each extra entry names its activity directly and carries the same text as
                // sendIntent, labelled with the app's own label and icon.
                Intent infoIntent = new Intent();
                infoIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                infoIntent.setAction(Intent.ACTION_SEND);
                infoIntent.setType("text/plain");
                infoIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) + sharedata.id);
                intentList.add(new LabeledIntent(infoIntent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[intentList.size() ]);
        // Matched targets are shown as initial entries in the chooser; with no matches the array
        // is empty.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(chooser);
    }

    public void verifyStoragePermissions(Activity activity) {
        // Both storage permissions must be granted to open the picker at once; otherwise read,
        // write and camera are requested under code 20, and onRequestPermissionsResult continues.
        int permissionResult1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionResult2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionResult1 == PackageManager.PERMISSION_GRANTED && permissionResult2 == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(i, IMAGE_GET);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, and only the first result, read storage, decides: a
        // grant opens the image picker, a denial or an empty result shares the link without an
        // image.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(i, IMAGE_GET);
        } else {
            startShare();
        }
    }

    /**
     * Returns the path to upload: the input path when the file is missing, empty, already within
     * 1200 pixels on its checked side, or when writing fails; otherwise the path of a scaled JPEG.
     */
    private String checkImageSize(String fileUrl) {
        File file = new File(fileUrl);
        if (file.exists() && file.length() > 0) {
            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bo.inPurgeable = true;
            bo.inInputShareable = true;
            // The whole image is decoded at 32 bits per pixel before any scaling.
            Bitmap bitmap = BitmapFactory.decodeFile(fileUrl, bo);
            // createa matrix for the manipulation
            Matrix matrix = new Matrix();
            float scaleWidth = 0;
            // Portrait images over 1200 high scale by height: 1600 wide by 2400 high gives 0.5, so
            // 800 by 1200. Otherwise width over 1200 decides: 3000 by 2000 gives 0.4, 1200 by 800.
            // A square 1500 by 1500 fails the first test and scales by width to 1200 by 1200.
            if (bitmap.getHeight() > 1200 && bitmap.getHeight() > bitmap.getWidth()) {
                scaleWidth = 1200.0f / bitmap.getHeight();
                matrix.postScale(scaleWidth, scaleWidth);
            } else if (bitmap.getWidth() > 1200) {
                scaleWidth = 1200.0f / bitmap.getWidth();
                matrix.postScale(scaleWidth, scaleWidth);
            } else
                return fileUrl;

            // recreate the new Bitmap
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The template folder is created if needed before the output file is written.
            File dirFile = new File(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template");
            if (!dirFile.exists()){
                dirFile.mkdirs();
            }
            // The output name is fixed, so each call overwrites the previous scaled image.
            StringBuffer buffer = new StringBuffer(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/" + "shareTitleImage" + ".jpg");
            File destFile = new File(buffer.toString());
            try {
                destFile.createNewFile();
                FileOutputStream destOS = new FileOutputStream(destFile);
                try {
                    int quality = 80;
                    // JPEG quality is 80 out of 100; the stream is flushed only when compress
                    // reports success and is closed either way.
                    if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, destOS)) {
                        destOS.flush();
                    }
                } finally {
                    destOS.close();
                }
                // Both bitmaps are recycled only on the success path; an IOException returns the
                // unscaled path.
                bitmap.recycle();
                resizedBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                return fileUrl;
            }
            return buffer.toString();
        }
        return fileUrl;
    }

    /**
     * Builds a dialog of copy targets for one sheet; which options appear depends on isCoach,
     * isCoachAllClass and whether the logged-in user owns the sheet.
     */
    private void copyCurriculum(WorkSheet workSheet){
        final CurriculumData curriculumData = new CurriculumData();
        //將 課表 日期 傳給 複製的課表 要回傳哪天
        curriculumData.calendar = cal;
        // The date label is the day title text, as in openActionPage.
        curriculumData.date = tv_day.getText().toString();
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;



        BaseDialog baseDialog = new BaseDialog(getActivity());
        Button button = new Button(getActivity());
        button.setText(getString(R.string.other_date));
        Button button1 = new Button(getActivity());
        button1.setText(getString(R.string.copy_to_other_trainee));
        Button button2 = new Button(getActivity());
        button2.setText(getString(R.string.my_template));
        // On API 21 and later the three buttons lose their default press animation.
        if(Build.VERSION.SDK_INT >= 21){
            button.setStateListAnimator(null);
            button1.setStateListAnimator(null);
            button2.setStateListAnimator(null);
        }
        baseDialog.removeTtitle().removeClickButton()
                .addView()
                .addView();
        // Coaches and the sheet's own owner are offered copying or moving it to another date; the
        // tap sets openUserID to the sheet's owner and waits for a result under 9998.
        if (isCoach || curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)){
            baseDialog.addView()
                    .addView()
                    .addContentText(getString(R.string.copy_and_move))
                    .addContentButton(button, new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            curriculumData.openUserID = curriculumData.workSheet.ownerId;
                            Intent intent = new Intent(getActivity(),CopyCurriculumActivity.class);

                            intent.putExtra("CURRICULUM_DATA",curriculumData);
                            //取得目前 課表擁有者
                            intent.putExtra("OWNER_DATA",ownerData);
                            startActivityForResult(intent, 9998);
                            dialog.dismiss();
                        }
                    });
        }
        // In all-class mode this option passes the sheet's own ownerData and starts the screen
        // without a request code, so no result comes back through 9998.
        if (isCoachAllClass) {
            baseDialog.addView()
                    .addView()
                    .addContentText(getString(R.string.copy_and_move))
                    .addContentButton(button, new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            curriculumData.openUserID = curriculumData.workSheet.ownerId;
                            Intent intent = new Intent(getActivity(),CopyCurriculumActivity.class);


                            intent.putExtra("CURRICULUM_DATA",curriculumData);
                            //取得目前 課表擁有者
                            intent.putExtra("OWNER_DATA",workSheet.ownerData);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
        }
        //複製到他人的課表
        baseDialog.addView()
                .addView()
                .addContentText(getString(R.string.copy_to))
                .addView()
                .addContentButton(button1, new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog dialog) {
                        // Copying to another trainee is offered in every case and passes only the
                        // sheet data.
                        Intent intent = new Intent(getActivity(),SelectTraineeActivity.class);
                        intent.putExtra("CURRICULUM_DATA",curriculumData);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        // Outside all-class mode, a viewer of someone else's sheet can copy it to themself; a
        // UserData filled with only the logged-in user's id, image, background and name is sent as
        // owner.
        if (!curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)  && !isCoachAllClass){
            Button my_str_Button = new Button(getActivity());
            my_str_Button.setText(getString(R.string.copy_to_me));

            baseDialog.addView().addContentButton(my_str_Button, new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View view, BaseDialog dialog) {
                        curriculumData.openUserID = NorneTroApplication.getUserData().userId;
                        Intent intent = new Intent(getActivity(),CopyCurriculumActivity.class);
                        intent.putExtra("CURRICULUM_DATA",curriculumData);
                        UserData userData = new UserData();
                        userData.id = NorneTroApplication.getUserData().userId;
                        userData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                        userData.backgroundUrl = NorneTroApplication.getUserData().backgroundUrl;
                        userData.userName = NorneTroApplication.getUserData().userName;
                        intent.putExtra("OWNER_DATA", userData);
                        startActivityForResult(intent, 9998);
                        dialog.dismiss();
                }
            });
        }

        // No sponsor entry means no ad. One sponsor name switches to addAdView with a fixed unit
        // id; every other sponsor gets addNorneTroAdView with its own image and link.
        Sponsor adSpon = Helper.getADData(getActivity(), "copy");
        if(adSpon != null && !adSpon.sponsorName.equals("BICFP")) {
            baseDialog.addView().addNorneTroAdView(adSpon.status, adSpon.sponsorImgUrl, adSpon.sponsorUrl);
        } else if(adSpon != null && adSpon.sponsorName.equals("BICFP")) {
            baseDialog.addView().addAdView("ca-mb-app-pub-0000000000000000/AD_UNIT_PLACEHOLDER");
        }

        baseDialog.show();
    }

    /**
     * Asks for a video link, prefilled with the sheet's current link if it has one; send, empty
     * send and cancel all end in startShare.
     */
    private void setYoutubeLink() {
        final EditText editText = new EditText(getActivity());
        editText.setHint(getString(R.string.youtube_hint));
        if (!TextUtils.isEmpty(sharedata.videoUrl))
            editText.setText(sharedata.videoUrl);

        BaseDialog baseDialog = new BaseDialog(getActivity());
        baseDialog.setTitle("").addContentView(editText)
                .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog dialog) {
                        dialog.dismiss();
                        // An empty field skips the upload and shares straight away.
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            // Any earlier progress dialog is closed first, so the callback below
                            // dismisses the one shown for this upload.
                            if(mProgressDialog != null){
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            mProgressDialog = new ProgressDialog(getActivity());
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setMessage(getString(R.string.up_youtube));
                            mProgressDialog.show();
                            SendDataObject sendObject = new SendDataObject();
                            sendObject.workSheetId = sharedata.id;
                            sendObject.workSheetData = sharedata;
                            // The typed link is written into sharedata itself before the whole
                            // sheet is sent with upLoadWorkSheet.
                            sendObject.workSheetData.videoUrl = editText.getText().toString();
                            DownloadTask.getInstance().upLoadWorkSheet(getActivity(), sendObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object object) {
                                    // The callback ignores the server result; it closes the
                                    // progress dialog and then shares.
                                    mProgressDialog.dismiss();
                                    startShare();
                                }
                            });
                        } else
                            startShare();
                    }
                })
                .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog dialog) {
                        dialog.dismiss();
                        // Cancelling still shares the link, without changing the video link.
                        startShare();
                    }
                })
                .show();
    }
}
