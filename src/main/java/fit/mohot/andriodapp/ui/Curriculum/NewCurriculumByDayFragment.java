/*
 * Shows the workout sheets of one calendar day inside NewCurriculumByDayActivity and routes every
 * list action to another screen or to a share flow. Each resume fetches the day from the server,
 * either for one owner or for all of the logged-in coach's students, and then fills
 * CurriculumAdapter and registers its open, edit, pie-chart, share, copy and avatar listeners.
 * Sharing runs through the shared sharedata field: a dialog can first attach an image (permission,
 * picker, UCrop crop, upload) or a video link, and every branch ends in startShare, which opens a
 * text chooser. mProgressDialog and mBaseDialog are reused across these steps, and onStop cancels
 * the delayed share that an upload schedules.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yalantis.ucrop.UCrop;

import fit.mohot.andriodapp.Adapter.CurriculumAdapter;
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

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Casts getActivity() to NewCurriculumByDayActivity in several places, so it only works when that
 * activity hosts it.
 */
public class NewCurriculumByDayFragment extends Fragment {

    // context
    private static Context mContext;
    /**
     * Restored by the savestate library after recreation. In the non-coach mode this is whose
     * sheets are loaded; if it is null or has an empty id, the application's kept owner data is
     * used instead.
     */
    @AutoRestore
    UserData ownerData;
    // data
    @AutoRestore
    WorkSheet sharedata;
    /**
     * Epoch milliseconds of the day shown; initData turns it into cal. A value of 0 lands in 1970,
     * which getDayWorkSheet treats as a signal to close the host activity.
     */
    private long selectCalenderTime;
    /**
     * Page index from the constructor; 0 and 8 skip the server fetch and keep the empty-text view
     * hidden.
     */
    private int position;
    /**
     * Forwarded as the IS_COACH extra, and also unlocks the "copy and move" choice in
     * copyCurriculum.
     */
    private boolean isCoach = false;
    /**
     * When true, the day is fetched for all students of the logged-in user, and each sheet's own
     * ownerData is used instead of ownerData.
     */
    private boolean isCoachAllClass = false;

    //UI
    private RecyclerView curriculum_context_rv;
    /**
     * Empty-list text. Its wording depends on whether the activity's fab is visible, and tapping
     * it then starts a new sheet for cal.
     */
    private TextView no_data;
    /**
     * Its swipe gesture is turned off in findViews; it only serves as the loading spinner while a
     * fetch runs.
     */
    private SwipeRefreshLayout swipe_ll;
    /**
     * At most one is kept. Every place that creates a new one first dismisses and drops the old
     * one, and shareRunnable dismisses it after an upload.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The share dialog. While it is showing, renderUI skips the reload so the list does not change
     * under it.
     */
    private BaseDialog mBaseDialog;

    //key define
    private static final int IMAGE_GET = 1987;

    /**
     * The day being shown. The same instance is put into each CurriculumData sent to other
     * screens.
     */
    private Calendar cal;
    private CurriculumAdapter curriculumAdapter;
    /**
     * Created lazily in the upload callback. Kept in a field so releaseObject can remove the
     * pending shareRunnable.
     */
    private Handler shareHandler;
    /**
     * Last list received from the server; replaced on every fetch.
     */
    List<WorkSheet> workSheetList;


    public NewCurriculumByDayFragment() {
    }

    /**
     * Takes every setting the fragment uses. Nothing is saved in arguments, so only ownerData and
     * sharedata survive a recreation.
     */
    public NewCurriculumByDayFragment(UserData ownerData, Long selectCalenderTime, int position, boolean isCoach, boolean isCoachAllClass) {
        this.position = position;
        this.ownerData = ownerData;
        this.selectCalenderTime = selectCalenderTime;
        this.position = position;
        this.isCoach = isCoach;
        this.isCoachAllClass = isCoachAllClass;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: findViews must run before initData, which writes into no_data and creates
     * cal, and setLinstener and the later fetch both rely on cal.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a static field that startShare, the dialogs and the uploads use as their
        // context.
        mContext = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_new_curriculum_by_day, container, false);

        findViews(view);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();

        return view;
    }

    /**
     * Hook for a local query; it does nothing, and the data comes from renderUI instead.
     */
    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    /**
     * Reloads on every resume, so returning from the edit, copy or action screens shows the
     * updated day.
     */
    @Override
    public void onResume() {

        renderUI();
        super.onResume();
    }

    /**
     * Removing the pending shareRunnable here stops a delayed share chooser from opening after the
     * fragment has stopped.
     */
    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    /**
     * Lets the adapter release its footer ad before the views go away.
     */
    @Override
    public void onDestroyView() {
        if (curriculumAdapter != null)
            curriculumAdapter.releaseAd();
        super.onDestroyView();
    }

    /**
     * Binds the three views the rest of the fragment uses.
     */
    private void findViews(View view) {
        this.no_data = view.findViewById(R.id.no_data);
        this.curriculum_context_rv = view.findViewById(R.id.curriculum_context_rv);
        this.swipe_ll = view.findViewById(R.id.swipe_ll);
        // Pull-to-refresh is switched off; setRefreshing alone drives the spinner during fetches.
        this.swipe_ll.setEnabled(false);
    }

    /**
     * The text reads whether the fab is visible at the time the view is created; a change to the
     * fab later does not update it.
     */
    private void initData() {

        if (((NewCurriculumByDayActivity) getActivity()).getFab().getVisibility() == View.VISIBLE) {
            this.no_data.setText(getString(R.string.curriculum_by_day_no_data_can_click));
        } else {
            this.no_data.setText(getString(R.string.curriculum_by_day_no_data));
        }

        // Example: a selectCalenderTime of 0 gives a calendar in 1970, which getDayWorkSheet
        // answers by finishing the activity.
        Date date = new Date();
        date.setTime(selectCalenderTime);
        // Works on a fresh Calendar for the default time zone and locale, so later changes to cal
        // do not touch any other instance.
        this.cal = (Calendar) Calendar.getInstance().clone();
        this.cal.setTime(date);
        // Vertical list built with the app's own layout manager subclass.
        MyLinearLayoutManager firstLinearLayoutManager = new MyLinearLayoutManager(getActivity());
        firstLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        curriculum_context_rv.setLayoutManager(firstLinearLayoutManager);
        // The adapter is created once here but only attached to the RecyclerView after a fetch
        // returns a non-empty list.
        this.curriculumAdapter = new CurriculumAdapter(getActivity());
    }

    /**
     * A tap on the empty text only creates a sheet when the fab is visible. It then hands cal to
     * the activity's editCurriculum, not to this fragment's method of the same name.
     */
    private void setLinstener() {
        no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fab check as in initData, so a tap does nothing in read-only views.
                if (((NewCurriculumByDayActivity) getActivity()).getFab().getVisibility() == View.VISIBLE) {
                    ((NewCurriculumByDayActivity) getActivity()).editCurriculum(cal);
                }
            }
        });
    }

    private void setAdapter() {
    }

    private void setSystemServices() {
    }

    /**
     * Skips the reload while the share dialog is open. Otherwise returning from the picker or the
     * crop screen would rebuild the list under the dialog.
     */
    private void renderUI() {
        if (mBaseDialog == null || !mBaseDialog.isShowing())
            initCalendar();
    }

    private void queryDataBase() {
    }

    private void saveData() {
    }

    /**
     * Only the delayed share is cancelled; a running upload still calls back and may post it
     * again.
     */
    private void releaseObject() {
        if (shareHandler != null)
            shareHandler.removeCallbacks(shareRunnable);
    }

    /**
     * Four branches by request and result. A picked image goes to UCrop. A finished crop is
     * uploaded and then shared. A cancelled pick or crop closes the share dialog and shares
     * without an image. Any other request code, such as 9998, is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker and the crop are limited to 1200 by 1200 pixels, and the UCrop bars use
        // black and white.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_GET) {
            if (data != null && data.getData() != null) {
                UCrop.Options options = new UCrop.Options();
                options.setStatusBarColor(getResources().getColor(R.color.black)); //设置状态栏颜色
                options.setToolbarColor(getResources().getColor(R.color.black));  //设置标题栏颜色
                options.setToolbarWidgetColor(getResources().getColor(R.color.white));//标题字、按钮颜色
                // On Android 9 and above, the picked content is first copied into a file in the
                // app's pictures folder, and the crop goes to a separate "_out" file there. Below
                // that, UCrop reads the picked Uri directly and writes into a folder under the
                // shared external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // The progress dialog covers only the copy to a file, which runs on the main
                    // thread between show and dismiss.
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(getString(R.string.send_data));
                    mProgressDialog.show();
                    File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "workout_title_image.jpg");
                    File out = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "workout_title_image_out.jpg");
                    // Decodes the picked Uri to a Bitmap and writes it to file, so UCrop gets a
                    // file Uri it can open.
                    Bitmap temp = Helper.getBitmap(getActivity(), data.getData());
                    Helper.convertBitmaptoFile(file, temp);
                    mProgressDialog.dismiss();
                    Uri destinationUri = Uri.fromFile(out);
                    UCrop uCrop = UCrop.of(Uri.fromFile(file), destinationUri);
                    // Passing this fragment makes UCrop return its result here with
                    // UCrop.REQUEST_CROP instead of to the activity.
                    uCrop.withOptions(options).withMaxResultSize(1200, 1200).start(getActivity(), this);

                } else {
                    String path = "file://" + Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/workout_title_image.jpg";
                    Uri destinationUri = Uri.parse(path);
                    UCrop uCrop = UCrop.of(data.getData(), destinationUri);
                    uCrop.withOptions(options).withMaxResultSize(1200, 1200).start(getActivity(), this);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            ((NewCurriculumByDayActivity) getActivity()).setDontRELoad(false);
            if (mBaseDialog != null)
                mBaseDialog.dismiss();
            Helper.getFileName();

            // The path must match the UCrop destination chosen above for the same SDK level, or
            // the upload reads a different file.
            String imagePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                imagePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + "workout_title_image_out.jpg";
            else
                imagePath = Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/" + "workout_title_image.jpg";
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Shown for the length of the upload, and dismissed by shareRunnable, not by the
            // callback.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.up_image));
            mProgressDialog.show();
            // Uploads the cropped file under sharedata's ownerId and id. The callback ignores
            // verifyResult, so the share opens 2000 ms later whether or not the upload worked.
            UploadTask.getInstance().upLoadShareFile(mContext, sharedata.ownerId, sharedata.id, imagePath, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object verifyResult) {
                    if (shareHandler == null)
                        shareHandler = new Handler();
                    shareHandler.postDelayed(shareRunnable, 2000);
                }
            });
        } else if (resultCode != Activity.RESULT_OK && requestCode == IMAGE_GET) {
            ((NewCurriculumByDayActivity) getActivity()).setDontRELoad(false);
            if (mBaseDialog != null)
                mBaseDialog.dismiss();
            startShare();
        } else if (resultCode != Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            ((NewCurriculumByDayActivity) getActivity()).setDontRELoad(false);
            if (mBaseDialog != null)
                mBaseDialog.dismiss();
            startShare();
        }
    }

    /**
     * Runs on shareHandler 2000 ms after the upload callback. It expects mProgressDialog to still
     * be the upload dialog created just before the upload.
     */
    private Runnable shareRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressDialog.dismiss();
            startShare();
        }
    };

    /**
     * Reached from renderUI on each resume; all of the loading is in getDayWorkSheet.
     */
    private void initCalendar() {
        getDayWorkSheet();
    }

    /**
     * Picks the data source from the flags. Positions 0 and 8 fetch nothing. isCoachAllClass loads
     * every student's sheets for the logged-in user, and otherwise only ownerData's sheets are
     * loaded. Both branches fill the adapter the same way, but the share listener differs.
     */
    private void getDayWorkSheet() {
        // Falls back to the application's kept owner when the restored or given ownerData has no
        // id; if that is null too, nothing is loaded.
        if (ownerData == null || TextUtils.isEmpty(ownerData.id)) {
            ownerData = NorneTroApplication.getKeepOwnerData();
        }
        if (ownerData != null && ownerData.id != null) {
            // A day in 1970, for example from a time of 0, closes the host activity without a
            // transition animation.
            if (cal.get(Calendar.YEAR) == 1970) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
            // For these two positions only the empty text is hidden; no request is made and the
            // list stays as it was.
            if (position == 0 || position == 8) {
                no_data.setVisibility(View.GONE);
            } else {
                if (isCoachAllClass) {
                    swipe_ll.setRefreshing(true);
                    // Calendar.MONTH counts from 0, so one is added: a day in March has MONTH 2
                    // and is sent as 3. DATE and YEAR are passed as they are.
                    DownloadTask.getInstance().getDayWorkSheetDetailOfMyStudent(getActivity().getApplicationContext(), NorneTroApplication.getUserData().userId, cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object verifyResult) {
                            // The response can arrive after the user has left; without this check
                            // the later view and getActivity() calls would run on a detached
                            // fragment.
                            if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                                return;
                            }
                            swipe_ll.setRefreshing(false);
                            // Anything other than a ResponseData, including null, is treated as a
                            // server error, and the list keeps its previous content.
                            if (verifyResult != null && verifyResult instanceof ResponseData) {
                                workSheetList = ((ResponseData) verifyResult).workSheets;

                                // A non-empty list gets the ad footer layout, the new data and a
                                // fresh set of listeners on every fetch. The extra true argument
                                // is passed only in this all-students mode.
                                if (workSheetList.size() > 0) {
                                    no_data.setVisibility(View.GONE);
                                    // Footer layout for the ad that onDestroyView releases.
                                    curriculumAdapter.setFooterView(R.layout.list_ad_view_ll);
                                    curriculumAdapter.setAdapterData(workSheetList, true);
                                    curriculumAdapter.setOnItemClickLitener(new CurriculumAdapter.OnItemClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position, Object data) {
                                            openActionPage((WorkSheet) data);
                                        }
                                    });
                                    curriculumAdapter.setOnItemLongClickLitener(new CurriculumAdapter.OnItemLongClickLitener() {
                                        @Override
                                        public void onLongClick(View view, int position, Object data) {
                                            editCurriculum((WorkSheet) data);
                                        }
                                    });
                                    curriculumAdapter.setOnPieClickLitener(new CurriculumAdapter.OnPieClickLitener() {
                                        @Override
                                        public void onClick(int position, WorkSheet workSheet) {
                                            Intent intent = new Intent(getActivity(), PieChartActivity.class);
                                            CurriculumData curriculumData = new CurriculumData();
                                            curriculumData.workSheet = workSheet;
                                            // Any finished value other than 1 flags the sheet as
                                            // unfinished for PieChartActivity.
                                            if (curriculumData.workSheet.finished != 1)
                                                intent.putExtra("UNFINISHED", true);
                                            intent.putExtra("CURRICULUM_DATA", curriculumData);
                                            startActivity(intent);
                                        }
                                    });
                                    curriculumAdapter.setOnShareClickLitener(new CurriculumAdapter.OnShareClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position, WorkSheet sharedata) {
                                            // In this mode the share goes straight to the chooser,
                                            // with no image or link dialog.
                                            NewCurriculumByDayFragment.this.sharedata = sharedata;
                                            startShare();
                                        }
                                    });
                                    curriculumAdapter.setOnCopyClickLitener(new CurriculumAdapter.OnCopyClickLitener() {
                                        @Override
                                        public void onCopyClick(int position, WorkSheet workSheet) {
                                            copyCurriculum(workSheet);
                                        }
                                    });
                                    // The String handed to this listener goes out as
                                    // BUSINESS_CARD_ID for BusinessCardActivity.
                                    curriculumAdapter.setOnImageClickLitener(new CurriculumAdapter.OnImageClickLitener() {
                                        @Override
                                        public void onClick(int position, String ownerData) {
                                            Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                                            intent.putExtra("BUSINESS_CARD_ID", ownerData);
                                            startActivity(intent);
                                        }
                                    });
                                    curriculum_context_rv.setAdapter(curriculumAdapter);
                                } else {
                                    // Detaching the adapter clears rows left over from an earlier
                                    // fetch before the empty text is shown.
                                    curriculum_context_rv.setAdapter(null);
                                    no_data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Helper.showServerError(getActivity());
                            }
                        }
                    });
                } else {
                    // The same fill-in steps as the branch above, for ownerData's sheets only;
                    // only the share listener behaves differently.
                    swipe_ll.setRefreshing(true);
                    DownloadTask.getInstance().getDayWorkSheetDetail(getActivity().getApplicationContext(), ownerData.id, cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object verifyResult) {
                            if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                                return;
                            }
                            swipe_ll.setRefreshing(false);
                            if (verifyResult != null && verifyResult instanceof ResponseData) {
                                workSheetList = ((ResponseData) verifyResult).workSheets;

                                if (workSheetList.size() > 0) {
                                    no_data.setVisibility(View.GONE);
                                    curriculumAdapter.setFooterView(R.layout.list_ad_view_ll);
                                    curriculumAdapter.setAdapterData(workSheetList);
                                    curriculumAdapter.setOnItemClickLitener(new CurriculumAdapter.OnItemClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position, Object data) {
                                            openActionPage((WorkSheet) data);
                                        }
                                    });
                                    curriculumAdapter.setOnItemLongClickLitener(new CurriculumAdapter.OnItemLongClickLitener() {
                                        @Override
                                        public void onLongClick(View view, int position, Object data) {
                                            editCurriculum((WorkSheet) data);
                                        }
                                    });
                                    curriculumAdapter.setOnPieClickLitener(new CurriculumAdapter.OnPieClickLitener() {
                                        @Override
                                        public void onClick(int position, WorkSheet workSheet) {
                                            Intent intent = new Intent(getActivity(), PieChartActivity.class);
                                            CurriculumData curriculumData = new CurriculumData();
                                            curriculumData.workSheet = workSheet;
                                            if (curriculumData.workSheet.finished != 1)
                                                intent.putExtra("UNFINISHED", true);
                                            intent.putExtra("CURRICULUM_DATA", curriculumData);
                                            startActivity(intent);
                                        }
                                    });
                                    curriculumAdapter.setOnShareClickLitener(new CurriculumAdapter.OnShareClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position, WorkSheet sharedata) {
                                            NewCurriculumByDayFragment.this.sharedata = sharedata;

                                            /** 在個人課表的情況下，詢問是否設定照片或影片 */
                                            if (NorneTroApplication.getUserData().userId.equals(ownerData.id)) {
                                                // The dialog is built by chaining spacer views
                                                // around the share text, and its buttons are added
                                                // below.
                                                mBaseDialog = new BaseDialog(getActivity())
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

                                                // The add-photo button is offered only while the
                                                // sheet has no share image; otherwise the main
                                                // button is hidden, so an image can be set once from
                                                // here.
                                                if (TextUtils.isEmpty(NewCurriculumByDayFragment.this.sharedata.shareImageUrl)) {
                                                    mBaseDialog.setButton(getString(R.string.add_photo), new BaseDialog.OnAddContentViewClickListener() {
                                                        @Override
                                                        public void onClick(View view, BaseDialog dialog) {
                                                            // Starts the permission check, which opens the
                                                            // picker when access is granted or shares directly
                                                            // when it is refused.
                                                            verifyStoragePermissions(getActivity());
                                                        }
                                                    });
                                                } else {
                                                    mBaseDialog.setButtonVisibility(false);
                                                }

                                                // The link button closes the dialog and asks for a
                                                // video URL. The "no" button shares at once with
                                                // nothing attached.
                                                mBaseDialog.addButton2(getString(R.string.add_youtube), new BaseDialog.OnAddContentViewClickListener() {
                                                    @Override
                                                    public void onClick(View view, BaseDialog dialog) {
                                                        dialog.dismiss();
                                                        setYoutubeLink();
                                                    }
                                                }).addButton3(getString(R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                                    @Override
                                                    public void onClick(View v, BaseDialog dialog) {
                                                        startShare();
                                                        dialog.dismiss();
                                                    }
                                                });

                                                mBaseDialog.show();
                                            } else {
                                                startShare();
                                            }
                                        }
                                    });
                                    curriculumAdapter.setOnCopyClickLitener(new CurriculumAdapter.OnCopyClickLitener() {
                                        @Override
                                        public void onCopyClick(int position, WorkSheet workSheet) {
                                            copyCurriculum(workSheet);
                                        }
                                    });
                                    curriculumAdapter.setOnImageClickLitener(new CurriculumAdapter.OnImageClickLitener() {
                                        @Override
                                        public void onClick(int position, String ownerData) {
                                            Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                                            intent.putExtra("BUSINESS_CARD_ID", ownerData);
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
        }
    }

    /**
     * Sends the sheet and cal to ActionGroupActivity. In the all-students mode it is always opened
     * as a coach, with the sheet's own owner.
     */
    private void openActionPage(WorkSheet workSheet) {

        Intent intent = new Intent(getActivity(), ActionGroupActivity.class);

        CurriculumData curriculumData = new CurriculumData();
        curriculumData.calendar = cal;
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;

        intent.putExtra("CURRICULUM_DATA", curriculumData);

        if (isCoachAllClass) {
            intent.putExtra("IS_COACH", true);
            intent.putExtra("OWNER_DATA", workSheet.ownerData);
        } else {
            intent.putExtra("IS_COACH", isCoach);
            intent.putExtra("OWNER_DATA", ownerData);
        }

        // The result of 9998 is not read in onActivityResult; the reload in onResume refreshes the
        // list when this screen comes back.
        startActivityForResult(intent, 9998);

        onItemClick();
    }

    /**
     * Called after each open or edit, but it does nothing.
     */
    private void onItemClick() {
    }

    /**
     * Opens CurriculumActivity on the existing sheet with isNewCurriculum false. The date is cal
     * formatted with a pattern taken from a string resource, and ownerId comes from ownerData even
     * in the all-students mode.
     */
    private void editCurriculum(WorkSheet workSheet) {
        Intent intent = new Intent(getActivity(), CurriculumActivity.class);

        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));

        CurriculumData curriculumData = new CurriculumData();
        curriculumData.calendar = cal;
        curriculumData.date = sdf.format(date);
        curriculumData.ownerId = ownerData.id;
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;
        curriculumData.isNewCurriculum = false;

        intent.putExtra("CURRICULUM_DATA", curriculumData);

        // Same coach and owner choice as in openActionPage, so both screens see the same owner for
        // a sheet.
        if (isCoachAllClass) {
            intent.putExtra("IS_COACH", true);
            intent.putExtra("OWNER_DATA", workSheet.ownerData);
        } else {
            intent.putExtra("IS_COACH", isCoach);
            intent.putExtra("OWNER_DATA", ownerData);
        }

        startActivityForResult(intent, 9998);
        onItemClick();
    }


    /**
     * The shared text is the share_url resource followed by sharedata.id, so sharedata must not be
     * null here. The chooser starts from a plain-text send intent, and a second intent lists every
     * activity that handles a plain-text send. Matching activities are added as labeled initial
     * intents, each one pointing at its own component.
     */
    public void startShare() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_url) + sharedata.id);

        final PackageManager pm = mContext.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(shareIntent, mContext.getString(R.string.share));
        // The query uses a separate intent, so matches are found before shareIntent is narrowed to
        // one package.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            String processName = ri.activityInfo.processName;

            Helper.log("PGN =  " + packageName + "   " + ri.activityInfo.targetActivity + "   " + ri.activityInfo.name + "  " + ri.resolvePackageName);

            // A package containing "android.email" narrows the main intent to that package; with
            // several matches the last one in the list wins.
            if (packageName.contains("android.email")) {
                shareIntent.setPackage(packageName);

            } else if (packageName.contains("docs") && processName.contains("Clipboard")
                    || packageName.contains("facebook") && !ri.activityInfo.name.contains("SaveActivity")
                    || packageName.contains("line.android") && !ri.activityInfo.name.contains("Keep")
                    || packageName.contains("android.gm")
                    || packageName.contains("tencent.mm") && !ri.activityInfo.name.contains("Favorite")
            ) {

                // The explicit component makes each extra entry open exactly that activity with
                // the same text as the main intent.
                Intent shareIntentX = new Intent();

                shareIntentX.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                shareIntentX.setAction(Intent.ACTION_SEND);
                shareIntentX.setType("text/plain");

                shareIntentX.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_url) + sharedata.id);

                // The label and icon are loaded from the resolved entry, so each extra entry looks
                // like that app in the chooser.
                intentList.add(new LabeledIntent(shareIntentX, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // An empty list still produces the chooser, with no extra entries.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        mContext.startActivity(openInChooser);
    }

    /**
     * With read and write storage already granted, it opens an image picker for IMAGE_GET:
     * GET_CONTENT on Android 9 and above, OPEN_DOCUMENT below. Otherwise it asks for read, write
     * and camera access with request code 20, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have read and write permission
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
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
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    20
            );
        }
    }

    /**
     * The request code is not checked, and only the first result, read storage, decides. If it was
     * granted, the same picker as in verifyStoragePermissions opens; any other answer, or an empty
     * result after a cancelled request, shares without an image.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //resume tasks needing this permission
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
     * Builds the copy dialog for one sheet with up to four sections. "Copy and move" appears for
     * coaches or for the user's own sheet. In the all-students mode a second one uses the sheet's
     * own owner. "Copy to another trainee" is always present. "Copy to me" appears for another
     * user's sheet outside the all-students mode. An ad row may follow at the end.
     */
    private void copyCurriculum(WorkSheet otherData) {
        CurriculumData curriculumData = new CurriculumData();
        curriculumData.calendar = cal;
        curriculumData.memo = otherData.note;
        curriculumData.title = otherData.title;
        curriculumData.workSheet = otherData;

        // cal is set on curriculumData again here along with the formatted date, using the same
        // resource pattern as editCurriculum.
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));
        curriculumData.calendar = cal;
        curriculumData.date = sdf.format(date);

        BaseDialog mDialog = new BaseDialog(getActivity());
        Button otherDateButton = new Button(getActivity());
        otherDateButton.setText(getString(R.string.other_date));

        Button copyToTraineeButton = new Button(getActivity());
        copyToTraineeButton.setText(getString(R.string.copy_to_other_trainee));

        Button templateButton = new Button(getActivity());
        templateButton.setText(getString(R.string.my_template));

        // setStateListAnimator exists only from API 21; clearing it removes the pressed elevation
        // animation of the plain Buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            otherDateButton.setStateListAnimator(null);
            copyToTraineeButton.setStateListAnimator(null);
            templateButton.setStateListAnimator(null);
        }

        // Drops the default title and click button and adds spacer views before the sections.
        mDialog.removeTtitle().removeClickButton().addView().addView();
        if (isCoach || curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)) {
            mDialog.addView().addView().addContentText(getString(R.string.copy_and_move)).addContentButton(otherDateButton, new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    // The dialog can outlive the activity, so a tap after it is destroyed only
                    // closes the dialog.
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        dialog.dismiss();
                        return;
                    }
                    // openUserID is the sheet's owner, so CopyCurriculumActivity copies inside
                    // that owner's calendar, opened with ownerData and request 9998.
                    curriculumData.openUserID = curriculumData.workSheet.ownerId;
                    Intent intent = new Intent(mContext, CopyCurriculumActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
                    intent.putExtra("OWNER_DATA", ownerData);
                    startActivityForResult(intent, 9998);
                    dialog.dismiss();
                }
            });
        }

        if (isCoachAllClass) {
            // This variant passes the sheet's own ownerData and starts the copy screen without a
            // result request.
            mDialog.addView().addView().addContentText(getString(R.string.copy_and_move)).addContentButton(otherDateButton, new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    if (getActivity().isDestroyed()) {
                        dialog.dismiss();
                        return;
                    }
                    curriculumData.openUserID = curriculumData.workSheet.ownerId;
                    Intent intent = new Intent(mContext, CopyCurriculumActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
                    intent.putExtra("OWNER_DATA", otherData.ownerData);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }

        // Always shown; SelectTraineeActivity receives the same CurriculumData.
        mDialog.addView().addView().addContentText(getString(R.string.copy_to)).addView().addContentButton(copyToTraineeButton, new BaseDialog.OnAddContentViewClickListener() {
            @Override
            public void onClick(View v, BaseDialog dialog) {
                if (getActivity().isDestroyed()) {
                    dialog.dismiss();
                    return;
                }
                Intent intent = new Intent(mContext, SelectTraineeActivity.class);
                intent.putExtra("CURRICULUM_DATA", curriculumData);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // Offered only for a sheet owned by someone else, and never in the all-students mode.
        if (!curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) && !isCoachAllClass) {
            Button copyToMeButton = new Button(mContext);
            copyToMeButton.setText(getString(R.string.copy_to_me));
            mDialog.addView().addContentButton(copyToMeButton, new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {

                    if (getActivity().isDestroyed()) {
                        dialog.dismiss();
                        return;
                    }

                    // The copy goes to the logged-in user. A UserData holding only id, image,
                    // background and name is built from the application's user data to act as the
                    // owner.
                    curriculumData.openUserID = NorneTroApplication.getUserData().userId;
                    Intent intent = new Intent(mContext, CopyCurriculumActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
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

        // The sponsor entry stored under "copy" decides the last row. Any sponsor whose name is
        // not the one checked here shows the app's own ad view with its status, image and link,
        // that one name shows a standard ad unit, and no sponsor shows nothing.
        Sponsor sponsor = Helper.getADData(getActivity(), "copy");
        if (sponsor != null && !sponsor.sponsorName.equals("BICFP")) {
            mDialog.addView().addNorneTroAdView(sponsor.status, sponsor.sponsorImgUrl, sponsor.sponsorUrl);
        } else if (sponsor != null && sponsor.sponsorName.equals("BICFP")) {
            mDialog.addView().addAdView("ca-mb-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }

        // Shown once all the sections have been added.
        mDialog.show();
    }

    /**
     * Asks for a video link, prefilled with the sheet's current one. Every way out leads to
     * startShare: send with empty text, send after the upload callback, and cancel.
     */
    private void setYoutubeLink() {
        EditText editText = new EditText(mContext);
        editText.setHint(getString(R.string.youtube_hint));
        if (!TextUtils.isEmpty(sharedata.videoUrl)) {
            editText.setText(sharedata.videoUrl);
        }
        BaseDialog baseDialog = new BaseDialog(mContext);
        baseDialog.setTitle("")
                .addContentView(editText)
                .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {

                        dialog.dismiss();

                        // Empty input skips the upload and only shares.
                        if (!TextUtils.isEmpty(editText.getText().toString())) {

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            mProgressDialog = new ProgressDialog(mContext);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setMessage(getString(R.string.up_youtube));
                            mProgressDialog.show();

                            SendDataObject sendDataObject = new SendDataObject();
                            // The new URL is written into the sharedata object itself, the same
                            // instance held in the list, before it is sent with its id.
                            sendDataObject.workSheetId = NewCurriculumByDayFragment.this.sharedata.id;
                            sendDataObject.workSheetData = NewCurriculumByDayFragment.this.sharedata;
                            sendDataObject.workSheetData.videoUrl = editText.getText().toString();

                            // The callback does not look at verifyResult, so sharing follows the
                            // upload whether or not the server accepted it.
                            DownloadTask.getInstance().upLoadWorkSheet(mContext, sendDataObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object verifyResult) {
                                    mProgressDialog.dismiss();
                                    startShare();
                                }
                            });


                        } else {
                            startShare();
                        }

                    }
                }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
            // Cancelling still shares the sheet, with no new link.
            @Override
            public void onClick(View v, BaseDialog dialog) {
                dialog.dismiss();
                startShare();
            }
        }).show();
    }
}
