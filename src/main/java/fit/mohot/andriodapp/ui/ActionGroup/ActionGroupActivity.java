/*
 * Shows one workout sheet, held in curriculumData, as a draggable list of action groups, and lets
 * permitted users edit, tag, reorder, finish and share it. Edits arrive from click handlers, child
 * screens and EventBus events. Each handler changes curriculumData.workSheet in place, rebuilds
 * the static ActionDataProvider through resetProviderData, and sends the changed group or sheet to
 * the server through DownloadTask callbacks. initData sets the isCanNotEdit flag once per
 * creation, and that flag gates the floating action menu, the overlay timer button, the finish
 * flow and the group menu actions. Finishing uploads the groups, derives energy values when none
 * exist and then signs the sheet, in that order, while a title image goes through pick, crop,
 * resize and upload, optionally followed by the share chooser.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.yalantis.ucrop.UCrop;

import fit.mohot.andriodapp.IntentObject.ActionSelectObj;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.FloatView;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupUpdateAction;
import fit.mohot.andriodapp.model.AutoEngValueData;
import fit.mohot.andriodapp.model.ChangeOrDeleteTagObject;
import fit.mohot.andriodapp.model.EngValData;
import fit.mohot.andriodapp.model.ErrorObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.ActionBase.ActionHistoryActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SearchAction.SearchActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.QuicklyApplyActivity;
import fit.mohot.andriodapp.ui.Curriculum.CurriculumActivity;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.ui.WebView.YouTuBeActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;
import fit.mohot.andriodapp.util.MyMath;
import fit.mohot.andriodapp.util.OnSumDataListener;
import fit.mohot.andriodapp.util.PriorityExecutor;
import fit.mohot.andriodapp.util.PriorityRunnable;
import fit.mohot.andriodapp.util.UploadTask;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wearable callbacks only manage listener registration: onConnected adds the data listener,
 * onConnectionFailed starts a resolution or removes the listener, and incoming data and messages
 * are ignored.
 */
public class ActionGroupActivity extends AppCompatActivity  implements DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

/**
 * Created once in initData with the edit flag; later code calls it without null checks, so
 * initData must run before any handler that touches it.
 */
private ActionDraggableWithSectionFragment actionDraggableWithSectionFragment;
/**
 * Tag used both when the list fragment is first added and when onBackPressed puts it back into the
 * container.
 */
private static final String FRAGMENT_LIST_VIEW = "FRAGMENT_LIST_VIEW";
private static final String FRAGMENT_TAG_VIEW = "FRAGMENT_TAG_VIEW";
/**
 * When true, set edits change only the _actionDataFN list and the existing _actionDataTG list is
 * sent unchanged; when false, _actionDataTG is replaced by a copy of _actionDataFN. The finish
 * dialog switch sets it and sends synchEnable 0 for true and 1 for false.
 */
private boolean isOnlyEditFN = false;
public static final int RESULT_ACTIONGROUP = 0x000002;
/**
 * Starts true so the screen is read-only until initData grants rights; finishing the sheet sets it
 * back to true.
 */
private boolean isCanNotEdit = true;
/**
 * True while the toolbar is in multi-select mode; back then leaves selection instead of closing
 * the screen.
 */
private boolean isTagEdit = false;
/**
 * When false, back restores the list fragment instead of leaving the screen.
 */
private boolean isActionType = true;
/**
 * Filled asynchronously by renderUI from the server's student check, so it can still be false
 * while initData runs; it is passed on to CurriculumActivity.
 */
private boolean isCoach = false;
/**
 * Read from the COME_FROM_RANK extra; when set, the bottom menu button is blanked and disabled.
 */
private boolean isComeFromRank = false;
/**
 * Lets the end of the timer leave the overlay hidden while the activity is paused.
 */
private boolean isPause = false;
/**
 * Remembers whether the menu button is hidden, so showFloatingActionmenu only animates on a real
 * change.
 */
private boolean isFABHide = false;
/**
 * Set when the title image area started the pick, so the upload ends without opening the share
 * chooser and a cancel ends quietly instead of sharing.
 */
private boolean isUpLoadTitleImage = false;
/**
 * Request code for the system image picker, handled in onActivityResult before cropping.
 */
private static final int IMAGE_GET = 1987;
/**
 * Request code for ShowTitleImageViewActivity, which may hand back a new image path in the URL
 * extra.
 */
private static final int SHOW_TITLE_IMAGE_RETURN = 9321;
/**
 * Request code for the overlay permission settings screen opened from checkPemission.
 */
private static final int WindowsPemission=9191;

/**
 * True while a Play services resolution screen is running; onStart then skips connecting and
 * onDestroy skips removing the listener and disconnecting.
 */
private boolean mResolvingError = false;

/**
 * Static, so it outlives this instance and is replaced whenever any instance runs initData;
 * restoreObject and getDataProvider finish the screen when it is null.
 */
private static ActionDataProvider actionDataProvider;

/**
 * Inflated once in initData and reused as the header of every bottom menu dialog, showing owner,
 * trainer and class type.
 */
private View bottomMenuTitle;
private MenuItem menu_tag;
private MenuItem menu_delete;
private MenuItem menu_give_up;
private MenuItem menu_a_tag;
private TextView title_action_size_TV;
private TextView title_load_size_TV;
private TextView title_cal_size_TV;
private TextView share_bl_IV;
private TextView finish_bl_tv;
private TextView bottom_bl_IV;
private FloatingActionButton history_action_fab;
private FloatingActionButton fab_act2;
private FloatingActionButton fab_act3;
private FloatingActionButton fab_act4;
private FloatingActionButton merge_template_fab;
private FloatingActionButton qr_code_fab;
private FloatingActionButton search_fab;
private FloatingActionMenu floatingActionmenu;
private SimpleDraweeView header;
/**
 * Inflated once and used as the bottom menu footer; it holds the float_sb switch that turns the
 * overlay timer button on and off.
 */
private View switchFloatViewLayout;
private View image_title_layout;
private View no_image_header;
private GoogleApiClient mApiClient;
/**
 * The sheet model shared with every child screen through CURRICULUM_DATA extras; it is the only
 * state saved in onSaveInstanceState.
 */
private CurriculumData curriculumData;
/**
 * Taken from the OWNER_DATA extra and used without null checks, so the launching screen must
 * supply it.
 */
private UserData ownerData;
/**
 * Non-null exactly while a rest timer dialog exists; onResume and the exit button use it to decide
 * whether the overlay may reappear.
 */
private BaseDialog timeDialog;
/**
 * Points at the text view of the newest timer dialog; updateTimer writes every tick here.
 */
TextView tvTimerShow;

/**
 * The overlay timer button added to the window manager; null whenever it is switched off or could
 * not be added.
 */
private FloatView mFloatView;
private WindowManager mWindowMgr;

/**
 * Used only while startActionSelect loads the action menu; the handler or an error path dismisses
 * it.
 */
private ProgressDialog progressDialog;
/**
 * Shared by the finish, crop, upload and video-link flows; each flow dismisses any old one before
 * creating a new one.
 */
private ProgressDialog mProgressDialog;

/**
 * Location of the current title image: the server URL from the sheet at start, then a local file
 * path after an upload or a viewer return; empty means no image yet.
 */
private String keepshareUrl;

/**
 * Number of selected groups as reported through setSelectNumber; each toolbar selection action
 * does nothing while it is zero.
 */
private int selectNumber;

private FirebaseAnalytics mFirebaseAnalytics;
private Tracker mTracker;

/**
 * Created lazily the first time a share must wait after an upload; onDestroy cancels any pending
 * shareRunnable through it.
 */
private Handler shareHandler;

/**
 * The action menu map split by language key, written on the executor thread before the message is
 * posted and read by startActionSelectHandler.
 */
private Map<String, Object> acMap;

/**
 * Request code for EditEngValueActivity; onActivityResult treats RESULT_OK as a finished sheet and
 * any other result as an energy value save.
 */
private static final int EDIT_ENG_VALUE = 0x000BFC;

public  static final String ACTION_SELECT_DATA = "ACTION_SELECT_DATA";

/**
 * Created during construction on the main thread, so handleMessage runs there and may touch views;
 * it first closes the progress dialog that startActionSelect opened.
 */
Handler startActionSelectHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        progressDialog.dismiss();
        ActionSelectObj selectObj = new ActionSelectObj();
        String title = null;
        // fab_act3 calls startActionSelect(1), so arg1 is 1 and the next screen gets the map under
        // Helper.getLanguageMapKey(1) with the fab_3_string title. An arg1 outside 1 to 3 leaves
        // dataMap and title null.
        switch (msg.arg1) {
            case 1:
                selectObj.dataMap = (Map<String, Object>)acMap.get(Helper.getLanguageMapKey(1));
                title = getString(R.string.fab_3_string);
                break;
            case 2:
                selectObj.dataMap = (Map<String, Object>)acMap.get(Helper.getLanguageMapKey(2));
                title = getString(R.string.fab_2_string);
                break;
            case 3:
                selectObj.dataMap = (Map<String, Object>)acMap.get(Helper.getLanguageMapKey(3));
                title = getString(R.string.fab_4_string);
                break;
        }

        // The name list starts with the single title entry, and the same title is also passed as
        // titleName.
        selectObj.keepNameList = new ArrayList<>();
        selectObj.keepNameList.add(title);
        selectObj.titleName = title;
        selectObj.selectType = msg.arg1;
        selectObj.curriculumData = curriculumData;

        Intent intent;
        // Type 3 opens FabAction4Activity; types 1 and 2 share ActionSelectActivity.
        if(msg.arg1 != 3){
            intent = new Intent(getApplicationContext(), ActionSelectActivity.class);
        }else{
            intent = new Intent(getApplicationContext(), FabAction4Activity.class);
        }
        intent.putExtra(ACTION_SELECT_DATA, selectObj);
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        startActivity(intent);
    }
};


    /**
     * One listener serves the bottom bar, every fab and the title image area, dispatching on the
     * clicked view id.
     */
    final View.OnClickListener blClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Opens the comment screen with no group selected.
            case R.id.share_bl_IV:
                startToCommend(null);
                break;
            case R.id.finish_bl_tv:
                // A finished sheet ignores the tap completely, without even a toast.
                if(curriculumData.workSheet.finished == 1){
                    return;
                }
                if (isCanNotEdit) {
                    Helper.showToast(getApplicationContext(), getString(R.string.can_not_edit_this_curriculum));
                }else{
                    // The dialog carries the FN-only sync switch and the complete_view area; which
                    // parts stay visible depends on the two permission checks below.
                    View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_set_action_type_view, null, false);
                    View complete_view = root.findViewById(R.id.complete_view);
                    SwitchButton typeSB = (SwitchButton) root.findViewById(R.id.action_type_switch);
                    // The switch starts from the current mode, so opening the dialog changes
                    // nothing until the user flips it.
                    typeSB.setChecked(isOnlyEditFN);
                    typeSB.setThumbColor(getResources().getColorStateList(R.color.enable_switch_color));

                    final BaseDialog dialog = new  BaseDialog(ActionGroupActivity.this)
                            .removeTtitle()
                            .addView()
                            .removeClickButton()
                            .addContentView(root);


                    // Only users passing checkCoach, or the creator, may flip the sync switch; for
                    // everyone else its three rows are hidden.
                    if(checkCoach() || (curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId))){
                        typeSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                final SendDataObject dataObject = new SendDataObject();
                                dataObject.ownerId = curriculumData.workSheet.ownerId;
                                dataObject.workSheetId = curriculumData.workSheet.id;
                                dataObject.modifyBy = NorneTroApplication.getUserData().userId;

                                // The flag changes before the request is sent; on a failed
                                // response the callback flips it back, so the local mode follows
                                // the server.
                                isOnlyEditFN = b;

                                if(isOnlyEditFN){
                                    dataObject.synchEnable = 0;
                                }else{
                                    dataObject.synchEnable = 1;
                                }

                                DownloadTask.getInstance().updateSyncWorkSheetTarget(getApplication(), dataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object data) {
                                        if(data instanceof ResponseData){
                                            if(isOnlyEditFN){
                                                Helper.showToast(getApplicationContext(), getString(R.string.set_to_edit_FN));
                                            }else{
                                                Helper.showToast(getApplicationContext(), getString(R.string.set_to_edit_TL));
                                            }
                                        }else{
                                            isOnlyEditFN =  !isOnlyEditFN;
                                            Helper.showServerError(getApplicationContext());
                                        }
                                    }
                                });

                                // The dialog closes right after the request starts, without
                                // waiting for the answer.
                                dialog.dismiss();

                            }
                        });
                    }else{
                        root.findViewById(R.id.sw_ll).setVisibility(View.GONE);
                        root.findViewById(R.id.sw_tv).setVisibility(View.GONE);
                        root.findViewById(R.id.sw_line).setVisibility(View.GONE);
                    }
                    // The dialog is shown before the finish check, so toFinishAction opens its
                    // confirmation on top of it and closes both on success.
                    dialog.show();

                    // Finishing is allowed for a Self sheet owned by the current user, or for a
                    // Coach or Coached sheet when checkCoach passes. Example: a Self sheet opened
                    // by someone other than its owner fails both tests and gets the by-coach
                    // toast; other refusals get the general toast.
                    if((curriculumData.workSheet.workSheetType.equals("Self") && curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId))
                            || ((curriculumData.workSheet.workSheetType.equals("Coach") || curriculumData.workSheet.workSheetType.equals("Coached")) && checkCoach())
                    ) {
                        toFinishAction(dialog);
                    }else{
                        if(curriculumData.workSheet.workSheetType.equals("Self") && !curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)){
                            Helper.showToast(getApplicationContext(), getString(R.string.can_not_finish_this_curriculum_by_coach));

                        }else{
                            Helper.showToast(getApplicationContext(), getString(R.string.can_not_finish_this_curriculum));
                        }
                        // On refusal the complete view is hidden, leaving only the sync switch in
                        // the open dialog.
                        complete_view.setVisibility(View.GONE);

                    }
                }



                break;
            case R.id.bottom_bl_IV:
                showBottomMenu();
                break;
            case R.id.history_action_fab:
                break;
            case R.id.merge_template_fab:
                // Each fab closes the menu before leaving, so the menu and its dim background are
                // closed when the user returns.
                floatingActionmenu.close(true);

                Intent quickApplyIntent = new Intent(ActionGroupActivity.this, QuicklyApplyActivity.class);
                quickApplyIntent.putExtra("CURRICULUM_DATA", curriculumData);

                startActivity(quickApplyIntent);
                break;
            case R.id.qr_code_fab:
                floatingActionmenu.close(true);
                Intent qRcodeIntent = new Intent(ActionGroupActivity.this, QRcodeReaderActivity.class);
                qRcodeIntent.putExtra("CURRICULUM_DATA", curriculumData);

                startActivity(qRcodeIntent);
                break;
            case R.id.search_fab:
                floatingActionmenu.close(true);

                Intent searchIntent = new Intent(ActionGroupActivity.this, SearchActionActivity.class);
                searchIntent.putExtra("CURRICULUM_DATA", curriculumData);

                startActivity(searchIntent);
                break;
            // The fab to type mapping is not in order: fab_act2 is type 2, fab_act3 is type 1 and
            // fab_act4 is type 3.
            case R.id.fab_act2:
                floatingActionmenu.close(true);

                startActionSelect(2);
                break;
            case R.id.fab_act3:
                floatingActionmenu.close(true);

                startActionSelect(1);
                break;
            case R.id.fab_act4:
                floatingActionmenu.close(true);

                startActionSelect(3);
                break;
            // With no image, only the owner or creator can tap to pick one, which marks the upload
            // as title-only. With an image anyone can view it; owner and creator open the viewer
            // for a result so a replaced image can be shown here.
            case R.id.image_title_layout:
                if((curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)) && TextUtils.isEmpty(keepshareUrl)){
                    isUpLoadTitleImage = true;
                    verifyStoragePermissions(ActionGroupActivity.this);
                }else if(!TextUtils.isEmpty(keepshareUrl)){
                    Intent intent1 = new Intent(ActionGroupActivity.this, ShowTitleImageViewActivity.class);
                    intent1.putExtra("URL", keepshareUrl);
                    if(curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)){
                        intent1.putExtra("CURRICULUM_DATA", curriculumData);
                        startActivityForResult(intent1, SHOW_TITLE_IMAGE_RETURN);
                    }else{
                        startActivity(intent1);
                    }
                }

                break;
        }
    }
};

/**
 * Clears the shared keepActionMap, shows a blocking progress dialog and hands the load to a
 * worker; startActionSelectHandler finishes the job on the main thread.
 */
private void startActionSelect(final int type){
    if(NorneTroApplication.keepActionMap == null){
        NorneTroApplication.keepActionMap = new HashMap<>();
    }else{
        NorneTroApplication.keepActionMap.clear();
    }

    // The action map is loaded on a new single-thread PriorityExecutor created for each call. A
    // cached map posts the message at once. Otherwise the system key-values are downloaded, the
    // response.actionMenu object is parsed and cached, and then the message is posted. A result
    // that is not a String, or JSON that fails to parse, closes the progress dialog instead.
    final PriorityRunnable priorityRunnable = new PriorityRunnable(PriorityRunnable.Priority.HIGH, new Runnable() {
        @Override
        public void run() {
            acMap = NorneTroApplication.getActionMap();
            if(acMap == null){
                DownloadTask.getInstance().getSystemKV(ActionGroupActivity.this, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        if(result instanceof String){
                            try {
                                JSONObject jsonObject = new JSONObject((String)result);
                                jsonObject = jsonObject.getJSONObject("response").getJSONObject("actionMenu");
                                NorneTroApplication.setActionMap((Map<String, Object>) NorneTroApplication.parseActionData(jsonObject.toString()));
                                acMap = NorneTroApplication.getActionMap();
                                Message message = new Message();
                                message.arg1= type;
                                startActionSelectHandler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Helper.showServerError(getApplicationContext());
                            }
                        } else {
                            progressDialog.dismiss();
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }else{
                Message message = new Message();
                message.arg1= type;
                startActionSelectHandler.sendMessage(message);
            }
        }
    });

    // Any earlier dialog is dismissed first; the new one can't be cancelled, so the user waits
    // until the handler or an error path dismisses it.
    if(progressDialog!=null){
        progressDialog.dismiss();
        progressDialog = null;
    }
    progressDialog = new ProgressDialog(ActionGroupActivity.this);
    progressDialog.setCancelable(false);
    progressDialog.setTitle(getString(R.string.action_progress));
    progressDialog.show();
    PriorityExecutor executor = new PriorityExecutor(1,false);
    executor.execute(priorityRunnable);
}

/**
 * Must run after initData, because it reads isComeFromRank and needs switchFloatViewLayout to be
 * inflated.
 */
private void setLinstener() {
    findViewById(R.id.buttonLL).setOnClickListener(blClickListener);
    share_bl_IV.setOnClickListener(blClickListener);
    finish_bl_tv.setOnClickListener(blClickListener);
    if(isComeFromRank){
        bottom_bl_IV.setText("");
    }

    bottom_bl_IV.setEnabled(!isComeFromRank);
    bottom_bl_IV.setOnClickListener(blClickListener);
    history_action_fab.setOnClickListener(blClickListener);
    fab_act2.setOnClickListener(blClickListener);
    fab_act3.setOnClickListener(blClickListener);
    fab_act4.setOnClickListener(blClickListener);
    merge_template_fab.setOnClickListener(blClickListener);
    qr_code_fab.setOnClickListener(blClickListener);
    search_fab.setOnClickListener(blClickListener);
    image_title_layout.setOnClickListener(blClickListener);
    SwitchButton floatSB = (SwitchButton)switchFloatViewLayout.findViewById(R.id.float_sb);

    // Saves the switch state first. Turning on shows the existing overlay or starts the permission
    // check, but only when the sheet is editable; turning off hides the overlay, empties it and
    // drops the reference.
    floatSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Helper.saveSwitchFloatType(b);
            if(b){
                if(mFloatView != null && !isCanNotEdit){
                    mFloatView.setVisibility(View.VISIBLE);
                }else if(!isCanNotEdit){
                    checkPemission();
                }
            }else{
                if(mFloatView != null){
                    mFloatView.setVisibility(View.GONE);
                    mFloatView.removeAllViews();
                    mFloatView = null;
                }
            }
        }
    });
}

/**
 * Bundles the sheet ids, the cleaned group list and the date for CommentActivity; moreAG holds the
 * given group, or stays empty when it is null.
 */
public void startToCommend(ActionGroup actionGroup){
    Intent intent = new Intent(this, CommentActivity.class);
    SendToCommendActivityData data = new SendToCommendActivityData();

    data.createBy = curriculumData.workSheet.createBy;
    data.ownerId = curriculumData.workSheet.ownerId;
    data.workSheetId = curriculumData.workSheet.id;
    data.actionGroupList = Helper.cleanActionData(curriculumData.workSheet.actionGroups);
    data.selectActionGroup = actionGroup;
    data.moreAG = new ArrayList<>();

        if(actionGroup != null)
            data.moreAG.add(actionGroup);

    data.date = curriculumData.workSheet.scheduleDate;
    intent.putExtra("COMMEND_DATA", data);
    startActivity(intent);

}

public void startActionToUrl(String url){
    if(url.contains("market://")){
        Intent video_intent = new Intent(Intent.ACTION_VIEW);
        video_intent.setData(Uri.parse(url));
        startActivity(video_intent);
    } else {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }
}

/**
 * Passes the group, the edit flag, the whole sheet and the current sync mode to the history
 * screen.
 */
public void startActionHistory(ActionGroup actionGroup, boolean editAction){
    Intent intent = new Intent(this, ActionHistoryActivity.class);
    intent.putExtra("ACTION_GROUP_DATA", actionGroup);
    intent.putExtra("EDIT_ACTION_DATA", editAction);
    intent.putExtra("CURRICULUM_DATA", curriculumData);
    intent.putExtra("isOnlyEditFN", isOnlyEditFN);

    startActivity(intent);
}

/**
 * Sets the toolbar title and asks the server whether the sheet owner is the user's student; the
 * answer sets isCoach, and any non-ResponseData result sets it false. It runs from initData and
 * again on every resume.
 */
private void renderUI() {
    if(curriculumData == null){
        finish();
    }

    getSupportActionBar().setTitle(curriculumData.workSheet.title);

    DownloadTask.getInstance().isUserMyStudent(getApplication(), curriculumData.workSheet.ownerId, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            // The callback may arrive after the activity is gone, so it returns without touching
            // state.
            if(isDestroyed()) return;
            if(data instanceof ResponseData){
                ResponseData responseData = (ResponseData)data;
                isCoach = responseData.studentState;
            }else{
                isCoach = false;
            }
        }
    });
}

/**
 * Called from onRestart so the static provider, possibly rebuilt by another instance, shows this
 * instance's sheet again.
 */
private void restoreObject() {
    if(curriculumData == null || actionDataProvider == null){
        finish();
        return;
    }
    actionDataProvider.resetData(curriculumData);
}

/**
 * Builds the finish confirmation with an optional sponsor slot and three buttons: finish, edit
 * energy values and cancel.
 */
private void toFinishAction(final BaseDialog mainDialog) {
    BaseDialog dialog =  new  BaseDialog(ActionGroupActivity.this)
            .setTitle(getString(R.string.finish_action))
            .addView();

    // The finished slot's sponsor picks the ad: one sponsor name selects addAdView, any other name
    // uses addNorneTroAdView, and no sponsor adds no ad.
    Sponsor sponsor = Helper.getADData(this, "finished");

    if(sponsor !=null && ! sponsor.sponsorName.equals("BICFP")){
        dialog.addView()
                .addNorneTroAdView(sponsor.status, sponsor.sponsorImgUrl, sponsor.sponsorUrl);
    }else if(sponsor !=null && sponsor.sponsorName.equals("BICFP")){
        dialog.addView()
                .addAdView("YOUR_AD_UNIT_ID");
    }

    dialog.addView()
            .addContentText(getString(R.string.set_finish_warn))
            .addView()
            .addView()
            .setButton(getString(R.string.finish_action), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, final BaseDialog dialog) {
                    // The chain is upload groups, then sign; signing runs only after the group
                    // upload returns a ResponseData, so the signed sheet carries the saved groups.
                    if(mProgressDialog!=null){
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    mProgressDialog = new ProgressDialog(ActionGroupActivity.this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(getString(R.string.uploading));
                    mProgressDialog.show();
                    // The finish button stays disabled during the requests and is enabled again on
                    // either failure, so a second tap can't start a parallel chain.
                    dialog.setButtonEnabled(false);
                    SendDataObject sendDataObject = new SendDataObject();
                    sendDataObject.ownerId = curriculumData.workSheet.ownerId;
                    sendDataObject.workSheetId = curriculumData.workSheet.id;
                    sendDataObject.actionGroups = curriculumData.workSheet.actionGroups;
                    sendDataObject.modifyBy = NorneTroApplication.getUserData().userId;
                    DownloadTask.getInstance().updateActionGroupsInWS(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object data) {
                            if(data instanceof ResponseData){

                                final SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.ownerId = curriculumData.workSheet.ownerId;
                                sendDataObject.workSheetId = curriculumData.workSheet.id;
                                sendDataObject.signId = NorneTroApplication.getUserData().userId;

                                // An existing engVal is sent as is. Otherwise it is derived from
                                // the groups, and with no groups an empty EngValData is stored
                                // locally while the request carries none.
                                if(curriculumData.workSheet.engVal != null){
                                    sendDataObject.engVal = curriculumData.workSheet.engVal;
                                }else if( curriculumData.workSheet.actionGroups != null && curriculumData.workSheet.actionGroups.size() >0){
                                    sendDataObject.engVal = new EngValData();
                                    // Six accumulators, indexes 0 to 5, one per pair of energy
                                    // fields; autoEngValueNoShow returns the updated array for
                                    // each set.
                                    AutoEngValueData[] autoEngValData = new AutoEngValueData[]{
                                            new AutoEngValueData(),
                                            new AutoEngValueData(),
                                            new AutoEngValueData(),
                                            new AutoEngValueData(),
                                            new AutoEngValueData(),
                                            new AutoEngValueData()};

                                    for(ActionGroup group: curriculumData.workSheet.actionGroups){
                                        // Groups with agState 1, the state the give-up menu sets,
                                        // are left out of the totals.
                                        if(group.agState == 1) continue;
                                        for(ActionData actionData : group._actionDataFN){
                                            autoEngValData = MyMath.getInstance().autoEngValueNoShow(actionData, autoEngValData, group.aTag);
                                        }
                                    }

                                    // Each R field is the average of the RPE values collected for
                                    // that index.
                                    sendDataObject.engVal.eng0R = MyMath.getInstance().avgIntList(autoEngValData[0].rpeData);
                                    sendDataObject.engVal.eng1R = MyMath.getInstance().avgIntList(autoEngValData[1].rpeData);
                                    sendDataObject.engVal.eng2R = MyMath.getInstance().avgIntList(autoEngValData[2].rpeData);
                                    sendDataObject.engVal.eng3R = MyMath.getInstance().avgIntList(autoEngValData[3].rpeData);
                                    sendDataObject.engVal.eng4R = MyMath.getInstance().avgIntList(autoEngValData[4].rpeData);
                                    sendDataObject.engVal.eng5R = MyMath.getInstance().avgIntList(autoEngValData[5].rpeData);

                                    // Each T field divides totalTime by 60 and rounds: 150 gives
                                    // 2.5, rounded to 3, and 89 gives about 1.48, rounded to 1.
                                    sendDataObject.engVal.eng0T = Math.round((double)autoEngValData[0].totalTime / 60.0);
                                    sendDataObject.engVal.eng1T = Math.round((double)autoEngValData[1].totalTime / 60.0);
                                    sendDataObject.engVal.eng2T = Math.round((double)autoEngValData[2].totalTime / 60.0);
                                    sendDataObject.engVal.eng3T = Math.round((double)autoEngValData[3].totalTime / 60.0);
                                    sendDataObject.engVal.eng4T = Math.round((double)autoEngValData[4].totalTime / 60.0);
                                    sendDataObject.engVal.eng5T = Math.round((double)autoEngValData[5].totalTime / 60.0);

                                    // Kept locally too so the pie chart screen opened next sees
                                    // the same values.
                                    curriculumData.workSheet.engVal = sendDataObject.engVal;
                                }else{
                                    curriculumData.workSheet.engVal = new EngValData();
                                }

                                DownloadTask.getInstance().signWorkSheet(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object data) {
                                        // On success the screen locks: the fragment becomes
                                        // read-only, the sheet is marked finished, the menu hides
                                        // and both dialogs close before the pie chart opens.
                                        if(data instanceof ResponseData){
                                            if(!isDestroyed() && mProgressDialog!=null){
                                                mProgressDialog.dismiss();
                                            }
                                            isCanNotEdit = true;
                                            actionDraggableWithSectionFragment.setCanNotEdit(true);
                                            curriculumData.workSheet.finished=1;
                                            finish_bl_tv.setText(getString(R.string.is_finish));
                                            floatingActionmenu.setVisibility(View.GONE);
                                            mainDialog.dismiss();
                                            dialog.dismiss();

                                            // The overlay timer button is removed from the window,
                                            // since editing is over.
                                            if(mFloatView != null){
                                                mWindowMgr.removeView(mFloatView);
                                                mFloatView = null;
                                            }

                                            Intent intent = new Intent(ActionGroupActivity.this, PieChartActivity.class);
                                            intent.putExtra("CURRICULUM_DATA", curriculumData);
                                            startActivity(intent);

                                        }else{
                                            if(!isDestroyed() && mProgressDialog!=null){
                                                mProgressDialog.dismiss();
                                            }
                                            dialog.setButtonEnabled(true);
                                            Helper.showServerError(getApplicationContext());
                                        }
                                    }
                                });


                            }else{
                                if(!isDestroyed() && mProgressDialog!=null){
                                    mProgressDialog.dismiss();
                                }
                                dialog.setButtonEnabled(true);
                                Helper.showServerError(getApplicationContext());
                            }
                        }
                    });

                }
            })
            .addButton2(getString(R.string.edit_eng_value), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    // The user can set the values by hand instead; the outcome comes back through
                    // onActivityResult under EDIT_ENG_VALUE.
                    Intent intent = new Intent(ActionGroupActivity.this, EditEngValueActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
                    startActivityForResult(intent, EDIT_ENG_VALUE);
                    dialog.dismiss();
                }
            })
            .addButton3(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
}

/**
 * Only the sheet is saved; everything else is rebuilt by initData from it and from the intent.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable("CURRICULUM_DATA", curriculumData);

    super.onSaveInstanceState(outState);
}

/**
 * Order matters: views are found before initData reads them, the sheet is loaded before initData,
 * and listeners are attached last so setting the float switch in initData fires no listener.
 */
@Override
public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered before any event can arrive and unregistered in onDestroy.
    EventBus.getDefault().register(this);

    setContentView(R.layout.activity_action_group);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.black));
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

    // Built here but connected in onStart.
    mApiClient = new GoogleApiClient.Builder(this)
            .addApi(Wearable.API) // 透過Wearable API建構出GoogleApiClient物件
            .addConnectionCallbacks(this)
            .build();
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();

    // This window manager adds and removes the overlay timer button.
    mWindowMgr = (WindowManager) getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE);

    // Creates the public NORNETRO/template folder that the pre-API-28 crop path writes into.
    makeDir();

    findViews();

    // A restored state wins over the launch extra, so edits made before recreation survive.
    if(savedInstanceState != null){
        curriculumData = (CurriculumData)savedInstanceState.getSerializable("CURRICULUM_DATA");
    } else {
        curriculumData = (CurriculumData)getIntent().getSerializableExtra("CURRICULUM_DATA");
    }

    initData();

    setLinstener();
}

@Override
protected void onStart() {
    super.onStart();
    if (!mResolvingError) {
        mApiClient.connect();
    }
}

/**
 * Re-runs renderUI to refresh isCoach, and shows the overlay again only when no timer dialog is
 * open.
 */
@Override
protected void onResume() {
    isPause = false;

    renderUI();

    if(mFloatView != null && timeDialog == null){
        mFloatView.setVisibility(View.VISIBLE);
    }
    super.onResume();
}

/**
 * The provider is reset before the screen becomes visible again.
 */
@Override
protected void onRestart() {
    restoreObject();
    super.onRestart();
}

@Override
protected void onPause() {
    isPause = true;
    super.onPause();
}

/**
 * The overlay is hidden whenever the screen stops, so it does not stay over other apps.
 */
@Override
protected void onStop() {
    if(mFloatView != null){
        mFloatView.setVisibility(View.GONE);
    }
    super.onStop();
}

/**
 * Cancels a pending delayed share, stops events, drops the wearable connection unless a resolution
 * is running, and removes the overlay from the window.
 */
@Override
protected void onDestroy() {
    if(shareHandler != null){
        shareHandler.removeCallbacks(shareRunnable);
    }

    EventBus.getDefault().unregister(this);

    if (!mResolvingError) {
        Wearable.DataApi.removeListener(mApiClient, this);
        mApiClient.disconnect();
    }

    if(mFloatView != null){
        mWindowMgr.removeView(mFloatView);
        mFloatView = null;
    }
    super.onDestroy();
}

/**
 * Every resource lookup in this activity goes through the context wrapped by MyContextWrapper.
 */
@Override
protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(MyContextWrapper.wrap(newBase));
}

/**
 * Clears the resolution flag and registers for data changes; the message listener added here
 * ignores every message.
 */
@Override
public void onConnected(Bundle bundle) {
    mResolvingError = false;
    Wearable.DataApi.addListener(mApiClient, this);
    Wearable.MessageApi.addListener(mApiClient, new MessageApi.MessageListener() {
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
        }
    });
}



@Override
public void onConnectionSuspended(int cause) {}

/**
 * With a resolution, the flag is set and Play services shows its own screen with request code
 * 1000; if that intent can't be sent the client reconnects at once. Without one, the data listener
 * is removed.
 */
@Override
public void onConnectionFailed(ConnectionResult result) {
    if (result.hasResolution()) {
        try {
            mResolvingError = true;
            result.startResolutionForResult(this, 1000);
        } catch (IntentSender.SendIntentException e) {
            // There was an error with the resolution intent. Try again.
            mApiClient.connect();
        }
    } else {
        mResolvingError = false;
        Wearable.DataApi.removeListener(mApiClient, this);
    }



}

@Override
public void onDataChanged(DataEventBuffer dataEvents) {

}

/**
 * Serializes the whole sheet as JSON under the Data key at path /data; only a success is logged,
 * and failures are silent.
 */
private void sendDataToWear(){

    PutDataMapRequest dataMap = PutDataMapRequest.create("/data");
    dataMap.getDataMap().putString("Data" , new Gson().toJson(curriculumData));
    Wearable.DataApi.putDataItem(mApiClient, dataMap.asPutDataRequest())
            .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                    if (dataItemResult.getStatus().isSuccess()) {
                        Helper.log("success: put Data " );
                    }
                }
            });
}

/**
 * Runs once per creation, after findViews; it needs curriculumData, the OWNER_DATA extra and the
 * current user to be non-null.
 */
private void initData() {
    bottomMenuTitle = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_menu_title, null, false);
    switchFloatViewLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switch_float_view_ll, null, false);

    isComeFromRank = getIntent().getBooleanExtra("COME_FROM_RANK", false);

    // The sheet goes to the wearable only when the user owns it and it is not a Coach sheet.
    if(!curriculumData.workSheet.workSheetType.equals("Coach") && curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)){
        sendDataToWear();//watch
    }

    if(curriculumData.workSheet.commentCount > 0){
        findViewById(R.id.have_comment_red).setVisibility(View.VISIBLE);
    }else{
        findViewById(R.id.have_comment_red).setVisibility(View.GONE);
    }

    TextView typeTV = (TextView)findViewById(R.id.title_load_system_TV);
    // The load column header follows the user's unit setting.
    if(Helper.userSystemIsMetricSystem()){
        typeTV.setText(getString(R.string.title_show_load_kg));
    }else{
        typeTV.setText(getString(R.string.title_show_load_lb));
    }

    ownerData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");

    renderUI();

    ((TextView)bottomMenuTitle.findViewById(R.id.sw_student_name_tv)).setText(ownerData.userName);

    ((SimpleDraweeView)bottomMenuTitle.findViewById(R.id.sw_student_image_civ)).setImageURI(ownerData.imageUrl);

    // Shows the assigned coach: the coachData entry whose id equals workSheet.coach fills the
    // trainer name and image.
    if(curriculumData.workSheet.coachData != null){
        for(UserData data : curriculumData.workSheet.coachData){
            if(data.id.equals(curriculumData.workSheet.coach)){
                ((TextView)bottomMenuTitle.findViewById(R.id.sw_trainer_name_tv)).setText(data.userName);
                ((SimpleDraweeView)bottomMenuTitle.findViewById(R.id.sw_trainer_image_civ)).setImageURI(data.imageUrl);
            }
        }
    }
    // Edit rights are decided in steps, later steps overriding earlier ones. Example: the owner of
    // a Coach sheet created by someone else starts read-only; if the owner also appears in
    // coachData the loop below unlocks it; Helper.GodMode() unlocks anything still locked; a
    // finished sheet ends read-only regardless. A user matching none of these keeps the read-only
    // default.
    if(curriculumData.workSheet.workSheetType.equals("Coach") && curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) && !curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)){
        isCanNotEdit = true;
    }else if(curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)){
        //owner
        isCanNotEdit = false;
    }else if(isCoach || curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)){
        //coach
    }else{
        //other
        isCanNotEdit = true;
    }

    if(curriculumData.workSheet.workSheetType.equals("Coach") || curriculumData.workSheet.workSheetType.equals("Coached")){
        ((TextView)bottomMenuTitle.findViewById(R.id.sw_class_type_tv)).setText(curriculumData.workSheet.scheduleDate + "  " + getString(R.string.trainer_class));
    }else{
        ((TextView)bottomMenuTitle.findViewById(R.id.sw_class_type_tv)).setText(curriculumData.workSheet.scheduleDate + "  " + getString(R.string.self_class));
    }

    if(curriculumData.workSheet.coachData != null){
        for(UserData data : curriculumData.workSheet.coachData){
            if(data.id.equals(NorneTroApplication.getUserData().userId)){
                isCanNotEdit = false;
            }
        }
    }

    if(isCanNotEdit && Helper.GodMode()){
        isCanNotEdit = false;
    }

    // The finish label has three states: finished, touch to finish when the user may finish, and
    // not finished otherwise; the middle case uses the same rule as the finish click handler.
    if(curriculumData.workSheet.finished == 1){
        Helper.showToast(this, getString(R.string.is_finish_text));
        isCanNotEdit = true;
        finish_bl_tv.setText(getString(R.string.is_finish));
    } else if(!isCanNotEdit && ((curriculumData.workSheet.workSheetType.equals("Self") && curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)) || ((curriculumData.workSheet.workSheetType.equals("Coach") || curriculumData.workSheet.workSheetType.equals("Coached")) && checkCoach()))){
        finish_bl_tv.setText(getString(R.string.touch_to_finish));
    }else{
        finish_bl_tv.setText(getString(R.string.action_is_not_finish));
    }

    SwitchButton floatSB = (SwitchButton)switchFloatViewLayout.findViewById(R.id.float_sb);
    // Set before setLinstener attaches the switch listener, so loading the saved state triggers
    // nothing.
    floatSB.setChecked(Helper.getSwitchFloatType());

    floatingActionmenu = (FloatingActionMenu) findViewById(R.id.floatingActionmenu);
    floatingActionmenu.setClosedOnTouchOutside(true);

    // Read-only sheets lose the menu; the cannot-edit toast is skipped for finished sheets, which
    // already showed their own toast.
    if(isCanNotEdit){
        if(curriculumData.workSheet.finished != 1){
            Helper.showToast(this, getString(R.string.u_cant_edit));
        }
        floatingActionmenu.setVisibility(View.GONE);
    }else{
        // An editable sheet with the overlay preference on asks for the overlay right away.
        if(Helper.getSwitchFloatType())
            checkPemission();
        // Opening the menu dims the screen behind it; closing clears the background.
        floatingActionmenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                if(b){
                    floatingActionmenu.setBackgroundResource(R.color.cover_color);
                }else{
                    floatingActionmenu.setBackgroundResource(0);
                }
            }
        });
    }

    // Listeners are attached before the first resetData, so the header totals and reorder
    // callbacks are wired from the start.
    actionDataProvider = new ActionDataProvider();
    actionDataProvider.setOnSumDataListener(onSumDataListener);
    actionDataProvider.setOnGroupItemMoveListener(onGroupListener);

    actionDataProvider.resetData(curriculumData);

    // The fragment receives the final edit flag; later locking goes through setCanNotEdit.
    actionDraggableWithSectionFragment = new ActionDraggableWithSectionFragment(isCanNotEdit);
    getSupportFragmentManager().beginTransaction().add(R.id.container, actionDraggableWithSectionFragment, FRAGMENT_LIST_VIEW).commit();

    // Screen names for Firebase and the Analytics tracker depend on whether the sheet owner is the
    // current user.
    if(ownerData.id.equals(NorneTroApplication.getUserData().id)){

        mFirebaseAnalytics.setCurrentScreen(this, "課表_我",null /* class override */);

        mTracker.setScreenName("課表_我");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }else{
        mFirebaseAnalytics.setCurrentScreen(this, "課表_別人",null /* class override */);

        mTracker.setScreenName("課表_別人");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // An editable sheet with no groups opens the add menu at once, without animation.
    if((!isCanNotEdit) && (curriculumData.workSheet.actionGroups == null || curriculumData.workSheet.actionGroups.size() <= 0)){

        floatingActionmenu.open(false);
    }

    // Three cases: an image URL shows the image and remembers it; no URL but owner or creator
    // keeps the area as a placeholder, made visible just below; anyone else has the area hidden.
    if(!TextUtils.isEmpty(curriculumData.workSheet.shareImageUrl)){
        no_image_header.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        header.setImageURI(curriculumData.workSheet.shareImageUrl);
        keepshareUrl = new StringBuilder(curriculumData.workSheet.shareImageUrl).toString();
    }else if(!TextUtils.isEmpty(curriculumData.workSheet.shareImageUrl) || curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)){

    }else{
        image_title_layout.setVisibility(View.GONE);
    }

    if(TextUtils.isEmpty(curriculumData.workSheet.shareImageUrl) && ( curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId))){
        no_image_header.setVisibility(View.VISIBLE);
        header.setVisibility(View.GONE);
    }
}

/**
 * True for the sheet creator or for any id in helpCoach; helpCoach is read only when the user is
 * not the creator.
 */
private boolean checkCoach(){

    if(NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy)){
        return true;
    }else{
        for(String coachID : curriculumData.workSheet.helpCoach){
            if(coachID.equals(NorneTroApplication.getUserData().userId)){
                return true;
            }
        }
        return false;
    }

}

/**
 * The menu entries depend on state, and clicks are dispatched by icon resource, not by position,
 * so entries can be added or reordered without breaking the switch.
 */
private void showBottomMenu() {
    int[] iconIntArray;
    String [] title;
    // Read-only finished: curriculum screen, comments, chart and share. Read-only unfinished drops
    // the chart. Editable sheets add the tag editor, plus the chart once groups exist. Example: an
    // editable sheet with groups has five rows, and position 3 is bottom_6, the pie chart.
    if(isCanNotEdit && curriculumData.workSheet.finished == 1){
        iconIntArray = new int[]{R.drawable.bottom_1, R.drawable.bottom_4, R.drawable.bottom_6,R.drawable.bottom_5};
        title = new String[]{
                getString(R.string.action_bottom_menu1),
                getString(R.string.action_bottom_menu4),
                getString(R.string.action_bottom_menu2),
                getString(R.string.share)
        };
    }else if(isCanNotEdit){
        iconIntArray = new int[]{R.drawable.bottom_1, R.drawable.bottom_4, R.drawable.bottom_5};
        title = new String[]{
                getString(R.string.action_bottom_menu1),
                getString(R.string.action_bottom_menu4),
                getString(R.string.share)
        };
    }else if(curriculumData.workSheet.actionGroups == null || curriculumData.workSheet.actionGroups.size() <= 0 ){
        iconIntArray = new int[]{R.drawable.bottom_1,  R.drawable.bottom_3, R.drawable.bottom_4,  R.drawable.bottom_5};
        title = new String[]{
                getString(R.string.action_bottom_menu1),
                getString(R.string.action_bottom_menu3),
                getString(R.string.action_bottom_menu4),
                getString(R.string.share)
        };

    }else {
        iconIntArray = new int[]{R.drawable.bottom_1, R.drawable.bottom_3, R.drawable.bottom_4, R.drawable.bottom_6,R.drawable.bottom_5};
        title = new String[]{
                getString(R.string.action_bottom_menu1),
                getString(R.string.action_bottom_menu3),
                getString(R.string.action_bottom_menu4),
                getString(R.string.action_bottom_menu2),
                getString(R.string.share)
        };
    }

    // Each row maps the image and text keys to the R.id.image and R.id.text views of the item
    // layout.
    List<Map<String, Object>> menuItems = new ArrayList<>();
    for (int i = 0; i < iconIntArray.length; i++) {
        Map<String, Object> item = new HashMap<>();
        item.put("image", iconIntArray[i]);
        item.put("text", title[i]);
        menuItems.add(item);
    }
    SimpleAdapter adapter = new SimpleAdapter(
            this,
            menuItems,
            R.layout.bottom_menu_item_layout,
            new String[]{"image", "text"},
            new int[]{R.id.image, R.id.text});

    final int[] image = iconIntArray;

    DialogPlus dialog = DialogPlus.newDialog(this)
            .setAdapter(adapter)
            .setHeader(bottomMenuTitle)
            .setFooter(switchFloatViewLayout)
            .setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    dialog.dismiss();
                    switch (image[position]) {
                        case R.drawable.bottom_1:
                            Intent intent = new Intent(ActionGroupActivity.this, CurriculumActivity.class);
                            intent.putExtra("CURRICULUM_DATA", curriculumData);
                            intent.putExtra("OWNER_DATA", ownerData);
                            intent.putExtra("ACTIONGROUP_TO_CURRICULUM_TYPE", isCanNotEdit);
                            intent.putExtra("FROM_ACTIONGROUP", true);
                            intent.putExtra("IS_COACH", isCoach);

                            // Request code 9998 is shared with the tag editor; onActivityResult
                            // finishes on result 1 and swaps in the returned sheet on result 2.
                            startActivityForResult(intent, 9998);
                            break;
                        case R.drawable.bottom_3:
                            Intent intent1 = new Intent(ActionGroupActivity.this, TagEditActivity.class);
                            intent1.putExtra("CURRICULUM_DATA", curriculumData);
                            startActivityForResult(intent1, 9998);
                            break;
                        case R.drawable.bottom_4:
                            startToCommend(null);
                            break;
                        case R.drawable.bottom_5:
                            // Only the owner gets the prompt to attach a photo or a video link
                            // first; everyone else goes straight to the chooser.
                            if(NorneTroApplication.getUserData().userId.equals(ownerData.id)){

                                BaseDialog mainDialog = new  BaseDialog(ActionGroupActivity.this)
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

                                // The photo button appears only when neither the sheet nor this
                                // screen holds an image.
                                if(TextUtils.isEmpty(curriculumData.workSheet.shareImageUrl) && TextUtils.isEmpty(keepshareUrl)){
                                    mainDialog.setButton(getString(R.string.add_photo), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View v, BaseDialog dialog) {
                                            dialog.dismiss();
                                            verifyStoragePermissions(ActionGroupActivity.this);
                                        }
                                    });
                                }else{
                                    mainDialog.setButtonVisibility(false);
                                }
                                mainDialog.addButton2(getString(R.string.add_youtube), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View v, BaseDialog dialog) {
                                        dialog.dismiss();
                                        setYoutubeLink();
                                    }
                                })
                                        .addButton3(getString(R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                            @Override
                                            public void onClick(View v, BaseDialog dialog) {
                                                // Declining both extras shares plain text.
                                                startShare();
                                                dialog.dismiss();
                                            }
                                        });
                                mainDialog.show();

                            }else {
                                startShare();
                            }
                            break;
                        case R.drawable.bottom_6:
                            Intent intent2 = new Intent(ActionGroupActivity.this, PieChartActivity.class);
                            intent2.putExtra("CURRICULUM_DATA", curriculumData);
                            startActivity(intent2);
                            break;
                    }

                }
            })
            .setExpanded(false)
            .create();

            // The overlay switch footer is shown only to the owner or the creator.
            if(curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId) || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)){
                dialog.getFooterView().setVisibility(View.VISIBLE);
            }else{
                dialog.getFooterView().setVisibility(View.GONE);
            }

            dialog.show();
    }

/**
 * Called with false to hide and true to show the menu button; read-only sheets ignore it, and
 * repeated calls in the same direction do nothing.
 */
public void showFloatingActionmenu(boolean b){
    if(!b && !isFABHide && !isCanNotEdit){
        isFABHide = true;
        floatingActionmenu.hideMenuButton(true);
    }else if(b && isFABHide && !isCanNotEdit){
        isFABHide = false;
        floatingActionmenu.showMenuButton(true);
    }
}

/**
 * Builds a text share of the share_url string followed by the sheet id, wrapped in a chooser whose
 * initial intents are explicit targets picked from the installed text senders.
 */
public void startShare(){
    Resources resources = getResources();

    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("text/plain");

    String emailBody = getString(R.string.share_url)+ curriculumData.workSheet.id ;
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
// gets the list of intents that can be loaded.
    PackageManager pm = getPackageManager();

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");

    Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.share));

    // Lists every activity that accepts a text/plain send, to pick targets by name.
    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

    for (int i = 0; i < resInfo.size(); i++) {
        // Extract the label, append it, and repackage it in a LabeledIntent
        ResolveInfo ri = resInfo.get(i);
        String packageName = ri.activityInfo.packageName;
        String processName = ri.activityInfo.processName;
        // Matching is by package-name substrings, some narrowed by process or activity-name
        // substrings. In the last test && binds tighter than ||, so the activity-name exclusion
        // applies only to that package.
        if (packageName.contains("android.email")) {
            emailIntent.setPackage(packageName);
        } else if((packageName.contains("docs") && processName.contains("Clipboard"))||
                (packageName.contains("facebook") && !ri.activityInfo.name.contains("SaveActivity")) ||
                (packageName.contains("line.android") && !ri.activityInfo.name.contains("Keep")) ||
                packageName.contains("android.gm") ||
                packageName.contains("tencent.mm") && !ri.activityInfo.name.contains("Favorite")) {
            // Each chosen target gets its own explicit intent with the same body, labelled and
            // given an icon from its ResolveInfo.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(android.content.Intent.ACTION_SEND);

            intent.setType("text/plain");
            emailBody = getString(R.string.share_url)+ curriculumData.workSheet.id ;
            intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }
    }

    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
    startActivity(openInChooser);
}

/**
 * All three permissions must be granted before the picker opens; otherwise they are requested with
 * code 20 and onRequestPermissionsResult continues. API 28 and above use GET_CONTENT, older
 * versions OPEN_DOCUMENT, both for images and with IMAGE_GET.
 */
public static void verifyStoragePermissions(Activity activity) {
    // Check if we have read, write and camera permission
    int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int camersPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

    if ( readPermission == PackageManager.PERMISSION_GRANTED &&  writePermission == PackageManager.PERMISSION_GRANTED && camersPermission == PackageManager.PERMISSION_GRANTED) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, IMAGE_GET);
        }else{
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, IMAGE_GET);
        }
    }else{
        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},
                20
        );
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first result is checked, whatever the request code; on a grant the picker opens,
    // and on a denial the text share opens instead.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (android.os.Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.P ) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, IMAGE_GET);
        }else{
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, IMAGE_GET);
        }
    } else{
        startShare();
    }
}

/**
 * mkdirs creates any missing parent folders; a failed create is not reported.
 */
private void makeDir(){
    File folder = new File( Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template");

    if(!folder.exists()){
        folder.mkdirs();
    }
}

/**
 * Branches are tested in order and only the first match runs, so a new request code must not
 * overlap an earlier condition.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // RESULT_OK from the energy editor locks the screen as a signed finish does, marks the sheet
    // finished and opens the pie chart.
    if(requestCode ==EDIT_ENG_VALUE && resultCode == RESULT_OK){
        isCanNotEdit = true;
        actionDraggableWithSectionFragment.setCanNotEdit(true);
        curriculumData.workSheet.finished=1;
        finish_bl_tv.setText(getString(R.string.is_finish));
        floatingActionmenu.setVisibility(View.GONE);
        Intent intent = new Intent(this, PieChartActivity.class);
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        startActivity(intent);
    }else  if(requestCode ==EDIT_ENG_VALUE && resultCode != RESULT_OK){
        SendDataObject dataObject = new SendDataObject();
        dataObject.ownerId = curriculumData.workSheet.ownerId;
        dataObject.workSheetId = curriculumData.workSheet.id;
        dataObject.engVal = curriculumData.workSheet.engVal;
        DownloadTask.getInstance().updateWorkSheetEngVal(getApplicationContext(), dataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object data) {

            }
        });
    }else if(requestCode == SHOW_TITLE_IMAGE_RETURN && data!=null ){
        if(!TextUtils.isEmpty(keepshareUrl)){
            Fresco.getImagePipeline().evictFromCache(Uri.parse(keepshareUrl));
            Fresco.getImagePipeline().evictFromCache(FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", new File(Helper.getFileName())));
        }
        keepshareUrl = data.getStringExtra("URL");
        header.setImageURI(FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", new File(keepshareUrl)));
    }else if(requestCode == 9998) {
        // Result 1 closes this screen; result 2 swaps in the returned sheet and renames the
        // toolbar.
        if(resultCode == 1){
            finish();
        }else if(resultCode == 2){
            curriculumData = (CurriculumData)data.getSerializableExtra("CURRICULUM_DATA");
            getSupportActionBar().setTitle(curriculumData.title);
        }

    }else if(requestCode == WindowsPemission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Settings.canDrawOverlays(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFloatingWindow();
                }
            },2000);
        }
    } else if (resultCode == RESULT_OK && requestCode == IMAGE_GET && data != null && data.getData() !=null) {

        // The crop screen uses a black status bar and toolbar with white widgets.
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));

        // Two crop paths are used. On API 28 and above, the picked image is decoded and written
        // into the app-specific pictures folder, and it is cropped from there into
        // workout_title_image_out.jpg. Below 28, the picked URI is cropped directly into the
        // public NORNETRO/template folder. The output files must match the dstPath chosen in the
        // REQUEST_CROP branch.
        if (Build.VERSION.SDK_INT >= 28) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(ActionGroupActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.send_data));
            mProgressDialog.show();
            //下面是我的路徑
            File file = null;
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "workout_title_image.jpg");
            File file1 = null;
            file1 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "workout_title_image_out.jpg");
            // The picked image is decoded and written to workout_title_image.jpg while the
            // progress dialog is up, then cropped into workout_title_image_out.jpg.
            Bitmap bitmap = Helper.getBitmap(this, data.getData());
            Helper.convertBitmaptoFile(file, bitmap);
            mProgressDialog.dismiss();
            UCrop.of(Uri.fromFile(file), Uri.fromFile(file1))
                    .withOptions(options)
                    .withMaxResultSize(1200, 1200)
                    .start(ActionGroupActivity.this);
        }else{
            String newPath = "file://" + Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/workout_title_image.jpg";
            UCrop.of(data.getData(), Uri.parse(newPath))
                    .withOptions(options)
                    .withMaxResultSize(1200, 1200)
                    .start(this);

        }

    }else if(resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){
         // Must name the same file the crop wrote, chosen by the same API split as the IMAGE_GET
         // branch.
         String dstPath = null;
        if (android.os.Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.P ) {
            dstPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/workout_title_image_out.jpg";
        } else {
            dstPath = Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/workout_title_image.jpg";
        }


        try{
            // imageFilesSetSize copies the cropped file to the path from Helper.getFileName() with
            // 2048 as its size argument; an IOException here skips the upload.
            String url = Helper.getFileName();
            Helper.imageFilesSetSize(dstPath, url, 2048);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(ActionGroupActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.up_image));
            mProgressDialog.show();

            // The cropped file at dstPath is uploaded, while the header shows the resized copy at
            // url. The callback handles every result the same way.
            UploadTask.getInstance().upLoadShareFile(this, curriculumData.workSheet.ownerId, curriculumData.workSheet.id, dstPath, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object data) {
                    no_image_header.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                    // Old cache entries are evicted so the header does not keep showing the
                    // previous image at the same path.
                    if(!TextUtils.isEmpty(keepshareUrl)){
                        Fresco.getImagePipeline().evictFromCache(Uri.parse(keepshareUrl));
                        Fresco.getImagePipeline().evictFromCache(FileProvider.getUriForFile(ActionGroupActivity.this,
                                getApplicationContext().getPackageName() + ".provider", new File(url)));
                    }
                    keepshareUrl = url;
                    header.setImageURI(FileProvider.getUriForFile(ActionGroupActivity.this,
                    getApplicationContext().getPackageName() + ".provider", new File(keepshareUrl)));

                    // Title-only uploads close the dialog and stop. Share uploads wait 2000 ms
                    // before shareRunnable opens the chooser and closes the dialog.
                    if(isUpLoadTitleImage){
                        isUpLoadTitleImage = false;
                        mProgressDialog.dismiss();
                    }else {
                        if(shareHandler == null){
                            shareHandler = new Handler();
                        }
                        shareHandler.postDelayed(shareRunnable, 2000);
                    }
                }
            });
        }catch (IOException ex){
            if(isUpLoadTitleImage){
                isUpLoadTitleImage = false;
                return;
            }
            startShare();
            ex.printStackTrace();
        }


    }else if(resultCode != RESULT_OK && (requestCode == IMAGE_GET)){
        if(isUpLoadTitleImage){
            isUpLoadTitleImage = false;
            return;
        }
        startShare();
    }else if(resultCode != RESULT_OK  && requestCode ==UCrop.REQUEST_CROP ){
        if(isUpLoadTitleImage){
            isUpLoadTitleImage = false;
            return;
        }
        startShare();
    }
}

/**
 * Posted by shareHandler after an upload; it relies on mProgressDialog still being the upload
 * dialog.
 */
private Runnable shareRunnable = new Runnable() {
    @Override
    public void run() {
        startShare();
        mProgressDialog.dismiss();
    }
};

/**
 * The value is passed as the VIDEO_ID extra of the video screen.
 */
public void openWebView(String url){
    Intent intent = new Intent(this, YouTuBeActivity.class);
    intent.putExtra("VIDEO_ID", url);
    startActivity(intent);
}

/**
 * When the static provider is gone the screen finishes and callers get null.
 */
public ActionDataProvider getDataProvider(){
    if(actionDataProvider == null)
        finish();
    return actionDataProvider;
}

/**
 * Returns null not only for a missing sheet but also for one with no groups, so callers treat an
 * empty sheet as no data.
 */
public CurriculumData getCurriculumData() {
    if(curriculumData != null && curriculumData.workSheet != null
            && curriculumData.workSheet.actionGroups != null
            && curriculumData.workSheet.actionGroups.size() > 0){
        return curriculumData;
    }
    return null;
}

/**
 * Appends a new set to the group at groupPosition, copying the ten listed fields from newAction
 * but not its id or computed values. Every set in the group is then renumbered and recomputed, the
 * group is sent, and the list refreshes.
 */
public void addLastChildAction(final int groupPosition, ActionData newAction){
    ActionData actionData = new ActionData();
    actionData.loadUnit = newAction.loadUnit;
    actionData.operation = newAction.operation;
    actionData.load = newAction.load;
    actionData.duration = newAction.duration;
    actionData.restTime = newAction.restTime;
    actionData.rpe = newAction.rpe;
    actionData.operationUnit = newAction.operationUnit;
    actionData.durationUnit = newAction.durationUnit;
    actionData.muscle = newAction.muscle;
    actionData.wtype = newAction.wtype;

    // Inserting at the current size appends at the end.
    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.add(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size(), actionData);

    ActionGroupUpdateAction newUpdateAction = new ActionGroupUpdateAction();
    newUpdateAction.ownerId = curriculumData.workSheet.ownerId;
    newUpdateAction.createBy = NorneTroApplication.getUserData().userId;
    newUpdateAction.aTag = curriculumData.workSheet.actionGroups.get(groupPosition).aTag;
    newUpdateAction.actionGroupId = curriculumData.workSheet.actionGroups.get(groupPosition).id;
    // The request holds the live list, so the ids and values computed in the loop below are in it
    // when it is sent.
    newUpdateAction.actionDataFN = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;

    // Ids become the positions 0 to n-1: a group with three sets gets a fourth, and the ids read
    // 0, 1, 2, 3. Weight and calorie are recomputed for every set with the group's formulas and
    // the owner's weight.
    for(int i = 0; i < curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size(); i++){
        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).id = i;

        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).calWeight = MyMath.getInstance().getWeightData(
                curriculumData.workSheet.actionGroups.get(groupPosition).formulaWeight,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).duration,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).load,
                curriculumData.workSheet.ownerWeight,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).operation,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).loadUnit
        );

        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).calCalorie = MyMath.getInstance().getCalData(
                curriculumData.workSheet.actionGroups.get(groupPosition).formulaCalorie,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).duration,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).load,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).operation,
                curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).rpe,

                curriculumData.workSheet.ownerWeight
        );
    }

    // FN-only mode sends the target list as it stands. Otherwise _actionDataTG becomes a deep copy
    // of _actionDataFN through a Gson round trip, so later FN edits don't change it, while the
    // request carries FN as both lists.
    if(isOnlyEditFN){
        newUpdateAction.actionDataTG = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataTG;
    }else{
        String json = new Gson().toJson(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN);
        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataTG = new Gson().fromJson(json, new TypeToken<ArrayList<ActionData>>(){}.getType());
        newUpdateAction.actionDataTG = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;

    }

    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), newUpdateAction, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){

            }else{
                Helper.showServerError(getApplicationContext());
            }
        }
    });

    // Scrolls to the bottom only when the new set went into the last group.
    resetProviderData(groupPosition == curriculumData.workSheet.actionGroups.size()-1);
}


/**
 * Opens the set editor; the group and child positions travel in EditActionData, the type
 * editActionEventBus reads to apply a change.
 */
public void onChildItemClicked(int groupPosition, int childPosition, int touchIndex) {
    Intent intent1 = new Intent(this, EditActionActivity.class);
    EditActionData editActionData = new EditActionData();
    editActionData.groupPosition = groupPosition;
    editActionData.childPosition = childPosition;
    editActionData.touchIndex = touchIndex;

    editActionData.actionData = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(childPosition);
    // Marks the set as the only one left in its group.
    editActionData.isLastItem = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size() == 1;

    intent1.putExtra("ACTION_GROUP_DATA", true);
    intent1.putExtra("EDIT_ACTION_DATA", editActionData);
    intent1.putExtra("LAST_ACTION" , curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size() == 1);
    startActivity(intent1);
}

/**
 * After a drag the provider's mData is the new order; it becomes the sheet's group list and the
 * ids are sent in that order.
 */
final ActionDataProvider.OnGroupItemMoveListener onGroupListener =
        new ActionDataProvider.OnGroupItemMoveListener() {
            @Override
            public void onMove() {
                curriculumData.workSheet.actionGroups = ActionDataProvider.mData;

                SendDataObject dataObject = new SendDataObject();
                dataObject.ownerId = curriculumData.workSheet.ownerId;
                dataObject.workSheetId = curriculumData.workSheet.id;
                dataObject.modifyBy = NorneTroApplication.getUserData().userId;

                dataObject.actionGroupIds = new ArrayList<>();
                for(int i = 0; i < curriculumData.workSheet.actionGroups.size(); i++){
                    dataObject.actionGroupIds.add(curriculumData.workSheet.actionGroups.get(i).id);
                }
                DownloadTask.getInstance().setActionGroupsDisplayIndexInWS(getApplicationContext(), dataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object data) {
                        if(data instanceof ResponseData){

                        }else {
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }
        };

/**
 * The provider reports totals; weight is shown in kg or converted to lb by the unit setting, and
 * calories keep at most one decimal: 12.34 shows as 12.3 and 12.0 as 12.
 */
final OnSumDataListener onSumDataListener = new OnSumDataListener() {
    @Override
    public void onSum(int count, double cal, int weight) {
        title_action_size_TV.setText(Integer.toString(count));

        if(Helper.userSystemIsMetricSystem()){
            title_load_size_TV.setText(Integer.toString(weight));
        }else{
            title_load_size_TV.setText(Integer.toString(Helper.kgToLb(weight)));
        }

        DecimalFormat df = new DecimalFormat("#.#");
        title_cal_size_TV.setText(df.format(cal));
    }
};

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.action_group_menu, menu);
    menu_tag = menu.findItem(R.id.menu_tag);
    menu_delete = menu.findItem(R.id.menu_delete);
    menu_give_up = menu.findItem(R.id.menu_give_up);
    menu_a_tag = menu.findItem(R.id.menu_a_tag);

    // All four selection actions start hidden; showEditTitle shows them in select mode.
    menu_give_up.setVisible(false);
    menu_tag.setVisible(false);
    menu_delete.setVisible(false);
    menu_a_tag.setVisible(false);

    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    switch (id){
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.menu_delete:
            // Returning true while nothing is selected consumes the tap without running the
            // action.
            if(selectNumber == 0) return true;
            removeSelectGroupItem();
            break;
        case R.id.menu_give_up:
            if(selectNumber == 0) return true;
            setActionGroupItem(selectNumber);
            break;
        case R.id.menu_tag:
            if(selectNumber == 0) return true;
            changeTags();
            break;
        case R.id.menu_a_tag:
            if(selectNumber == 0) return true;
            startChangeATags();
            break;
    }
    return super.onOptionsItemSelected(item);
}

@Override
public void onBackPressed() {

    // Back handles the most local state first: an open menu closes, then select mode ends, then a
    // replaced view returns to the list, and only then the screen closes.
    if(floatingActionmenu != null && floatingActionmenu.getVisibility() == View.VISIBLE && floatingActionmenu.isOpened()){
        floatingActionmenu.close(true);
    } else if (isTagEdit) {
        reSetSelect();

    }else if(!isActionType){
        // Restoring the list also resets the provider and sends the screen name again.
        isActionType =true;
        actionDataProvider.resetData(curriculumData);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, actionDraggableWithSectionFragment, FRAGMENT_LIST_VIEW).commit();
        if(ownerData.id.equals(NorneTroApplication.getUserData().id)){

            mFirebaseAnalytics.setCurrentScreen(this, "課表_我",null /* class override */);

            mTracker.setScreenName("課表_我");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }else{
            mFirebaseAnalytics.setCurrentScreen(this, "課表_別人",null /* class override */);

            mTracker.setScreenName("課表_別人");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }else{
        super.onBackPressed();
    }
}

/**
 * Ends select mode in both the toolbar and the fragment and clears the pinned groups.
 */
private void reSetSelect(){
    showEditTitle(false);
    actionDraggableWithSectionFragment.setEditType(false);
    actionDraggableWithSectionFragment.resetPinned();
}

/**
 * In select mode the title shows the count from 0, the up arrow hides, the four actions show and
 * the bar turns titleBarColor; leaving restores the color and the sheet title.
 */
public void showEditTitle(boolean b){
    isTagEdit = b;
    menu_give_up.setVisible(b);
    menu_delete.setVisible(b);
    menu_tag.setVisible(b);
    menu_a_tag.setVisible(b);
    getSupportActionBar().setDisplayHomeAsUpEnabled(!b);
    if(b) {
        getSupportActionBar().setTitle("0");
        selectNumber = 0;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titleBarColor)));
    } else{
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setTitle(curriculumData.workSheet.title);
    }
}

/**
 * The confirm text includes the current title, which in select mode is the selected count. Both
 * buttons end select mode.
 */
public void removeSelectGroupItem(){
    final BaseDialog dialog = new  BaseDialog(ActionGroupActivity.this)
            .setTitle(getString(R.string.delete))
            .addView()
            .addView()
            .addContentText(getString(R.string.delete_dialog_text, getSupportActionBar().getTitle().toString()))
            .addView()
            .addView()
            .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    dialog.dismiss();
                    actionDraggableWithSectionFragment.removeSelectGroupItem();
                    actionDraggableWithSectionFragment.setEditType(false);
                    actionDraggableWithSectionFragment.resetPinned();
                    reSetSelect();
                }
            })
            .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    dialog.dismiss();
                    reSetSelect();
                }
            });
    dialog.show();
}

/**
 * Toggles agState 1 on the pinned groups: if every selected group already has state 1 they all go
 * back to 0, otherwise all become 1. Example: three selected, two already 1, so the count 2
 * differs from size 3 and all three become 1 with the unfinish toast.
 */
public void setActionGroupItem(int size){
    List<ActionGroupUpdateAction> actionGroupUpdateActions = new ArrayList<>();


    int selectItem = 0;

    for(int i = 0 ; i< actionDataProvider.getGroupCount(); i++){
        if(actionDataProvider.getGroupItem(i).isPinned && actionDataProvider.getGroupItem(i).agState == 1){
            selectItem ++;
        }
    }
    int stage;
    if(selectItem == size){
        stage = 0;
    }else {
        stage = 1;
    }

    for(int i = 0 ; i< actionDataProvider.getGroupCount(); i++){
        if(actionDataProvider.getGroupItem(i).isPinned){
            actionDataProvider.getGroupItem(i).agState = stage;

            ActionGroupUpdateAction actionGroupUpdateAction = new ActionGroupUpdateAction();
            actionGroupUpdateAction.ownerId = curriculumData.workSheet.ownerId;
            actionGroupUpdateAction.agState = actionDataProvider.getGroupItem(i).agState;
            actionGroupUpdateAction.createBy = NorneTroApplication.getUserData().userId;
            actionGroupUpdateAction.actionGroupId = actionDataProvider.getGroupItem(i).id;
            actionGroupUpdateAction.actionDataFN = actionDataProvider.getGroupItem(i)._actionDataFN;
            actionGroupUpdateAction.actionDataTG = actionDataProvider.getGroupItem(i)._actionDataTG;

            actionGroupUpdateAction.aTag = actionDataProvider.getGroupItem(i).aTag;
            actionGroupUpdateActions.add(actionGroupUpdateAction);
        }
    }

    // One request per changed group; each failure shows its own error.
    if(actionGroupUpdateActions.size()>0){
        for(ActionGroupUpdateAction actionGroupUpdateAction : actionGroupUpdateActions){
            DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionGroupUpdateAction, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object data) {
                    if(data instanceof ResponseData){

                    }else {
                        Helper.showServerError(getApplicationContext());
                    }
                }
            });
        }
    }


    actionDraggableWithSectionFragment.setEditType(false);
    actionDraggableWithSectionFragment.resetPinned();
    // Totals are recomputed with the owner's weight after the state change.
    actionDataProvider.reSumData(curriculumData.workSheet.ownerWeight);

    if(stage == 1){
        Helper.showToast(this, getString(R.string.unfinish_toast));
    }
    reSetSelect();
}

/**
 * The six buttons map to aTag values 0 to 5; cancelling by button or by back ends select mode.
 */
private void startChangeATags(){
    final BaseDialog dialog = new  BaseDialog(ActionGroupActivity.this);
    View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_a_tag, null, false);

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            switch (view.getId()){
                case R.id.none_button:
                    changeATags(0);
                    break;
                case R.id.type1_button:
                    changeATags(1);
                    break;
                case R.id.type2_button:
                    changeATags(2);
                    break;
                case R.id.type3_button:
                    changeATags(3);
                    break;
                case R.id.type4_button:
                    changeATags(4);
                    break;
                case R.id.type5_button:
                    changeATags(5);
                    break;
            }
        }
    };

    root.findViewById(R.id.none_button).setOnClickListener(onClickListener);
    root.findViewById(R.id.type1_button).setOnClickListener(onClickListener);
    root.findViewById(R.id.type2_button).setOnClickListener(onClickListener);
    root.findViewById(R.id.type3_button).setOnClickListener(onClickListener);
    root.findViewById(R.id.type4_button).setOnClickListener(onClickListener);
    root.findViewById(R.id.type5_button).setOnClickListener(onClickListener);

    dialog.removeTtitle()
            .addView()
            .addContentView(root)
            .setButton(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    dialog.dismiss();
                    reSetSelect();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    reSetSelect();
                }
            })
            .show();
}

/**
 * Sets aTag on every pinned group, sends each group in full, then recomputes totals and ends
 * select mode.
 */
public void changeATags( int aTag){
    List<ActionGroupUpdateAction> actionGroupUpdateActions = new ArrayList<>();
    for(int i = 0 ; i< actionDataProvider.getGroupCount(); i++){
        if(actionDataProvider.getGroupItem(i).isPinned){
            actionDataProvider.getGroupItem(i).aTag = aTag;

            ActionGroupUpdateAction actionGroupUpdateAction = new ActionGroupUpdateAction();
            actionGroupUpdateAction.ownerId = curriculumData.workSheet.ownerId;
            actionGroupUpdateAction.agState = actionDataProvider.getGroupItem(i).agState;
            actionGroupUpdateAction.createBy = NorneTroApplication.getUserData().userId;
            actionGroupUpdateAction.actionGroupId = actionDataProvider.getGroupItem(i).id;
            actionGroupUpdateAction.actionDataFN = actionDataProvider.getGroupItem(i)._actionDataFN;
            actionGroupUpdateAction.actionDataTG = actionDataProvider.getGroupItem(i)._actionDataTG;

            actionGroupUpdateAction.aTag = actionDataProvider.getGroupItem(i).aTag;
            actionGroupUpdateActions.add(actionGroupUpdateAction);
        }
    }

    if(actionGroupUpdateActions.size()>0){
        for(ActionGroupUpdateAction actionGroupUpdateAction : actionGroupUpdateActions){
            DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionGroupUpdateAction, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object data) {
                    if(data instanceof ResponseData){

                    }else {
                        Helper.showServerError(getApplicationContext());
                    }
                }
            });
        }
    }


    actionDraggableWithSectionFragment.setEditType(false);
    actionDraggableWithSectionFragment.resetPinned();
    actionDataProvider.reSumData(curriculumData.workSheet.ownerWeight);
    reSetSelect();
}


public void changeTags(){
    Intent intent = new Intent(this, ChangeActionTagActivity.class);
    intent.putExtra("CURRICULUM_DATA",curriculumData);
    startActivity(intent);
}

/**
 * Sends the pinned group ids with the tag's name and color; on success the tag is added to the
 * sheet's list and the fragment updates. Select mode ends whatever the result.
 */
public void changeSelectGroupTag(final Tag tagObj) {

    SendDataObject dataObject = new SendDataObject();
    dataObject.updateIds = actionDraggableWithSectionFragment.getPinnedList();
    dataObject.tagName = tagObj.tagName;
    dataObject.tagColor = tagObj.tagColor;
    dataObject.workSheetId = curriculumData.workSheet.id;
    dataObject.ownerId = curriculumData.workSheet.ownerId;

    DownloadTask.getInstance().tagActionGroups(getApplicationContext(), dataObject, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){
                addTagToLocalList(tagObj);
                actionDraggableWithSectionFragment.changeSelectGroupTag(tagObj);
                actionDraggableWithSectionFragment.setEditType(false);
            }else {
                Helper.showServerError(getApplicationContext());
            }
            reSetSelect();
        }
    });
}

/**
 * Sends the tag for one group and, as a separate request with no callback, the group's state; the
 * two requests are not ordered against each other.
 */
public void changeActionGroupTagAndAGStage(final Tag tagObj, String id, ActionGroup actionGroup) {


    SendDataObject dataObject = new SendDataObject();

    dataObject.updateIds = new ArrayList<>();
    dataObject.updateIds.add(id);
    dataObject.tagName = tagObj.tagName;
    dataObject.tagColor = tagObj.tagColor;
    dataObject.workSheetId = curriculumData.workSheet.id;
    dataObject.ownerId = curriculumData.workSheet.ownerId;

    DownloadTask.getInstance().tagActionGroups(getApplicationContext(), dataObject, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){
                addTagToLocalList(tagObj);
                actionDraggableWithSectionFragment.changeSelectGroupTag(tagObj);
                actionDraggableWithSectionFragment.setEditType(false);
            }else {
                Helper.showServerError(getApplicationContext());
            }
           reSetSelect();
        }
    });


    ActionGroupUpdateAction actionGroupUpdateAction = new ActionGroupUpdateAction();
    actionGroupUpdateAction.ownerId = curriculumData.workSheet.ownerId;
    actionGroupUpdateAction.agState = actionGroup.agState;
    actionGroupUpdateAction.createBy = NorneTroApplication.getUserData().userId;
    actionGroupUpdateAction.actionGroupId = actionGroup.id;
    actionGroupUpdateAction.actionDataFN = actionGroup._actionDataFN;
    actionGroupUpdateAction.actionDataTG = actionGroup._actionDataTG;
    actionGroupUpdateAction.aTag = actionGroup.aTag;

    // With a null callback the result of this update is not observed.
    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionGroupUpdateAction, null);
}

/**
 * Sends the group's current state with no callback, then refreshes the fragment and ends select
 * mode.
 */
public void changeAGStage(ActionGroup actionGroup) {

    ActionGroupUpdateAction actionGroupUpdateAction = new ActionGroupUpdateAction();
    actionGroupUpdateAction.ownerId = curriculumData.workSheet.ownerId;
    actionGroupUpdateAction.agState = actionGroup.agState;
    actionGroupUpdateAction.createBy = NorneTroApplication.getUserData().userId;
    actionGroupUpdateAction.actionGroupId = actionGroup.id;
    actionGroupUpdateAction.actionDataFN = actionGroup._actionDataFN;
    actionGroupUpdateAction.actionDataTG = actionGroup._actionDataTG;
    actionGroupUpdateAction.aTag = actionGroup.aTag;

    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionGroupUpdateAction, null);
    actionDraggableWithSectionFragment.changeAgstage();
    reSetSelect();
    actionDraggableWithSectionFragment.setEditType(false);
}



public void changeActionGroupTag(final Tag tagObj, String actionGroupId) {

    SendDataObject dataObject = new SendDataObject();
    dataObject.updateIds = new ArrayList<>();
    dataObject.updateIds.add(actionGroupId);
    dataObject.tagName = tagObj.tagName;
    dataObject.tagColor = tagObj.tagColor;
    dataObject.workSheetId = curriculumData.workSheet.id;
    dataObject.ownerId = curriculumData.workSheet.ownerId;

    DownloadTask.getInstance().tagActionGroups(getApplicationContext(), dataObject, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){
                addTagToLocalList(tagObj);
                actionDraggableWithSectionFragment.changeSelectGroupTag(tagObj);
                actionDraggableWithSectionFragment.setEditType(false);
            }else {
                Helper.showServerError(getApplicationContext());
            }
            reSetSelect();
        }
    });
}

/**
 * Adds the tag to the sheet's tag list on the server without assigning it to any group.
 */
public void addGroupTag(final Tag tagObj){
    SendDataObject dataObject = new SendDataObject();
    dataObject.workSheetId = curriculumData.workSheet.id;
    dataObject.tags = new ArrayList<>();
    dataObject.tags.add(tagObj);

    DownloadTask.getInstance().addNewTags(getApplicationContext(), dataObject, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){
                addTagToLocalList(tagObj);
                actionDraggableWithSectionFragment.setEditType(false);
            }else {
                Helper.showServerError(getApplicationContext());
            }
            reSetSelect();
        }
    });
}

/**
 * Adds the tag at the front unless a match exists. Two named tags match on equal name and color; a
 * named and an unnamed tag always count as a match, and two unnamed tags never do. Example: with
 * Leg color 5 present, Leg color 5 is skipped and Leg color 6 is added.
 */
private void addTagToLocalList(Tag tagObj) {
    boolean needAdd = true;
    for(Tag inTag :  curriculumData.workSheet.tags){
        if(!TextUtils.isEmpty(inTag.tagName) && !TextUtils.isEmpty(tagObj.tagName)){
            if(inTag.tagName.equals(tagObj.tagName) && inTag.tagColor == tagObj.tagColor){
                needAdd = false;
            }
        }
        else if((!TextUtils.isEmpty(inTag.tagName) && TextUtils.isEmpty(tagObj.tagName)) || (TextUtils.isEmpty(inTag.tagName) && !TextUtils.isEmpty(tagObj.tagName))){
            needAdd = false;
        }

    }
    if(needAdd){
        curriculumData.workSheet.tags.add(0,tagObj);

    }
}

/**
 * Shows the selected count as the title and stores it for the menu checks.
 */
public void setSelectNumber(int number) {
    getSupportActionBar().setTitle(Integer.toString(number));
    selectNumber = number;
}

/**
 * Rebuilds the provider from the sheet; the fragment redraws only when visible, and goDown then
 * scrolls to the end.
 */
public void resetProviderData(boolean goDown){
    actionDataProvider.resetData(curriculumData);
    if(actionDraggableWithSectionFragment.isVisible()){
        actionDraggableWithSectionFragment.resetFragment(actionDataProvider);
        if(goDown)
            actionDraggableWithSectionFragment.goDown();
    }
}

public void removeChildAction(final int groupPosition, final int childPosition) {

    // A child position at or past the end of the list returns early with nothing sent.
    if(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size() <= childPosition) return;
    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.remove(childPosition);
    resetProviderData(false);

    ActionGroupUpdateAction newUpdateAction = new ActionGroupUpdateAction();

    newUpdateAction.actionGroupId = curriculumData.workSheet.actionGroups.get(groupPosition).id;
    newUpdateAction.ownerId = curriculumData.workSheet.ownerId;
    newUpdateAction.createBy = NorneTroApplication.getUserData().userId;
    newUpdateAction.actionDataFN = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;
    newUpdateAction.aTag = curriculumData.workSheet.actionGroups.get(groupPosition).aTag;

    // The target list becomes a deep copy of the remaining sets, as in addLastChildAction outside
    // FN-only mode.
    String json = new Gson().toJson(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN);
    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataTG = new Gson().fromJson(json, new TypeToken<ArrayList<ActionData>>(){}.getType());
    newUpdateAction.actionDataTG = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;

    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), newUpdateAction, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){

            }else{
                Helper.showServerError(getApplicationContext());
            }
        }
    });
}


/**
 * The tag editor's list replaces the sheet's tags and the list redraws.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void tagEditEventBus(List<Tag> getTags){

    curriculumData.workSheet.tags = getTags;

    resetProviderData(false);
}

/**
 * An ErrorObject event ends select mode.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void reSetSelecetEventBus(ErrorObject errorObject){
    reSetSelect();
}

/**
 * Appends the new group at the end, refreshes, computes weight and calorie per set and sends it
 * with the same list as both FN and TG.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void getNewActionEventBus(ActionGroup actionGroup){
    if(curriculumData.workSheet.actionGroups == null){
        curriculumData.workSheet.actionGroups = new ArrayList<>();
    }
    curriculumData.workSheet.actionGroups.add(curriculumData.workSheet.actionGroups.size(),actionGroup);
    resetProviderData(false);

    ActionGroupUpdateAction updateAction = new ActionGroupUpdateAction();
    updateAction.actionGroupId = actionGroup.id;
    updateAction.ownerId = curriculumData.workSheet.ownerId;
    updateAction.createBy = NorneTroApplication.getUserData().userId;
    updateAction.aTag = actionGroup.aTag;

    updateAction.actionDataFN = actionGroup._actionDataFN;
    // The group must have at least one set: the last set's rest time becomes the timer's start
    // value.
    keepRestTime = actionGroup._actionDataFN.get(actionGroup._actionDataFN.size()-1).restTime;
    for(ActionData actionData : updateAction.actionDataFN ){
        actionData.calWeight = MyMath.getInstance().getWeightData(actionGroup.formulaWeight,actionData.duration,actionData.load,curriculumData.workSheet.ownerWeight, actionData.operation, actionData.loadUnit);
        actionData.calCalorie = MyMath.getInstance().getCalData(actionGroup.formulaCalorie,actionData.duration,actionData.load ,actionData.operation, actionData.rpe, curriculumData.workSheet.ownerWeight);
    }

    updateAction.actionDataTG = updateAction.actionDataFN;

    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), updateAction, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){

            }else {
                Helper.showServerError(getApplicationContext());
            }
        }
    });
}

/**
 * Deletes or replaces the set at childPosition, recomputes every set in the group and sends it. A
 * replaced set's rest time seeds the timer, and isStart opens the timer already running.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void editActionEventBus(EditActionData editActionData){

    if(editActionData.isdelete){
        curriculumData.workSheet.actionGroups.get(editActionData.groupPosition)._actionDataFN.remove(editActionData.childPosition);
    }else{
        curriculumData.workSheet.actionGroups.get(editActionData.groupPosition)._actionDataFN.remove(editActionData.childPosition);
        curriculumData.workSheet.actionGroups.get(editActionData.groupPosition)._actionDataFN.add(editActionData.childPosition, editActionData.actionData);
        keepRestTime = editActionData.actionData.restTime;
    }

    resetProviderData(false);

    ActionGroupUpdateAction newUpdateAction = new ActionGroupUpdateAction();
    newUpdateAction.actionGroupId = curriculumData.workSheet.actionGroups.get(editActionData.groupPosition).id;
    newUpdateAction.ownerId = curriculumData.workSheet.ownerId;
    newUpdateAction.createBy = NorneTroApplication.getUserData().userId;
    newUpdateAction.aTag = curriculumData.workSheet.actionGroups.get(editActionData.groupPosition).aTag;
    newUpdateAction.actionDataFN = curriculumData.workSheet.actionGroups.get(editActionData.groupPosition)._actionDataFN;

    for(ActionData actionData : newUpdateAction.actionDataFN ){
        actionData.calWeight = MyMath.getInstance().getWeightData(
                curriculumData.workSheet.actionGroups.get(editActionData.groupPosition).formulaWeight,
                actionData.duration,
                actionData.load,
                curriculumData.workSheet.ownerWeight,
                actionData.operation,
                actionData.loadUnit
        );
        actionData.calCalorie = MyMath.getInstance().getCalData(
                curriculumData.workSheet.actionGroups.get(editActionData.groupPosition).formulaCalorie,
                actionData.duration,
                actionData.load ,
                actionData.operation, actionData.rpe,
                curriculumData.workSheet.ownerWeight
        );
    }

    newUpdateAction.actionDataTG = newUpdateAction.actionDataFN;

    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), newUpdateAction, new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object data) {
            if(data instanceof ResponseData){

            }else{
                Helper.showServerError(getApplicationContext());
            }
        }
    });

    if(editActionData.isStart) {
        showTimerDialog(true);
    }
}

/**
 * Any String posted on the bus closes this screen, whatever its value.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void finishThisEventBus(String engVal){
    finish();
}

/**
 * Finds groups whose named tag matches the old tag's name and color; groups with an empty tag name
 * are skipped, and nothing is sent when none match. On success the same groups are renamed locally
 * and the list redraws.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void changeOrDeleteTagEventBus(final ChangeOrDeleteTagObject tag){
    SendDataObject dataObject = new SendDataObject();
    dataObject.updateIds = new ArrayList<>();
    dataObject.tagName = tag.newTag.tagName;
    dataObject.tagColor = tag.newTag.tagColor;
    dataObject.workSheetId = curriculumData.workSheet.id;
    dataObject.ownerId = curriculumData.workSheet.ownerId;

    for(ActionGroup actionGroup : curriculumData.workSheet.actionGroups){
        if(TextUtils.isEmpty(actionGroup.tag.tagName)){

        }else if(actionGroup.tag.tagName.equals(tag.oldTag.tagName) && actionGroup.tag.tagColor == tag.oldTag.tagColor){
            dataObject.updateIds.add(actionGroup.id);
        }
    }

    if(dataObject.updateIds.size()>0){
        DownloadTask.getInstance().tagActionGroups(getApplicationContext(), dataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object data) {
                if(data instanceof ResponseData){
                    for(ActionGroup actionGroup : curriculumData.workSheet.actionGroups){
                        // An empty old name matches nothing here, so no group changes.
                        if(TextUtils.isEmpty(tag.oldTag.tagName)){

                        } else if(tag.oldTag.tagName.equals(actionGroup.tag.tagName) && actionGroup.tag.tagColor == tag.oldTag.tagColor){
                            actionGroup.tag.tagColor = tag.newTag.tagColor;
                            actionGroup.tag.tagName = tag.newTag.tagName;
                        }
                    }
                    actionDataProvider.resetData(curriculumData);
                    actionDraggableWithSectionFragment.resetFragment(actionDataProvider);
                }else {
                    Helper.showServerError(getApplicationContext());
                    reSetSelect();
                }
            }
        });
    }
}

public void changeCurriculumDataTag(List<Tag> result) {
}

/**
 * The posted sheet replaces the field outright and the list redraws.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void setCurriculumDataByEventBus(CurriculumData curriculumData){
    this.curriculumData = curriculumData;
    resetProviderData(false);
}

/**
 * Stored for the energy editor's cancel path in onActivityResult, which sends it.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void getEngValData(EngValData result) {
    curriculumData.workSheet.engVal = result;
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void getLockEventBus(ActionSelectObj actionSelectObj) {

}

/**
 * isAddTagToWorkSheep false applies the tag to the selected groups; true only adds it to the
 * sheet.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void tagChangeEventBus(Tag newTag) {
    if(!newTag.isAddTagToWorkSheep){
        changeSelectGroupTag(newTag);
    }else{
        addGroupTag(newTag);
    }

}

/**
 * A Boolean event shows or hides the unread comment badge.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void tagChangeEventBus(Boolean haveComment) {
    if(haveComment){
        findViewById(R.id.have_comment_red).setVisibility(View.VISIBLE);
    }else{
        findViewById(R.id.have_comment_red).setVisibility(View.GONE);
    }
}

private void findViews() {
    title_action_size_TV = (TextView) findViewById(R.id.title_action_size_TV);
    title_load_size_TV = (TextView) findViewById(R.id.title_load_size_TV);
    title_cal_size_TV = (TextView) findViewById(R.id.title_cal_size_TV);
    share_bl_IV = (TextView) findViewById(R.id.share_bl_IV);
    finish_bl_tv = (TextView) findViewById(R.id.finish_bl_tv);
    bottom_bl_IV = (TextView) findViewById(R.id.bottom_bl_IV);
    history_action_fab = (FloatingActionButton) findViewById(R.id.history_action_fab);
    fab_act2 = (FloatingActionButton) findViewById(R.id.fab_act2);
    fab_act3 = (FloatingActionButton) findViewById(R.id.fab_act3);
    fab_act4 = (FloatingActionButton) findViewById(R.id.fab_act4);
    merge_template_fab = (FloatingActionButton) findViewById(R.id.merge_template_fab);
    qr_code_fab = (FloatingActionButton) findViewById(R.id.qr_code_fab);
    search_fab = (FloatingActionButton) findViewById(R.id.search_fab);
    header = (SimpleDraweeView) findViewById(R.id.header);
    no_image_header = findViewById(R.id.no_image_header);
    image_title_layout =  findViewById(R.id.image_title_layout);

    // Language type 2 hides the QR fab.
    if(Helper.getLanguageType() == 2){
        qr_code_fab.setVisibility(View.GONE);
    }
}

/**
 * Start value of the timer, shown as minutes and seconds; the rest time of the last added or
 * edited set replaces it.
 */
private int keepRestTime = 30;
/**
 * Current count, reset from keepRestTime when a dialog opens and when it exits.
 */
private int intCnt = 30;
/**
 * Drives the one-second ticks on the main thread.
 */
private final Handler handler = new Handler();

/**
 * Shows a countdown from keepRestTime, 90 appearing as 01:30. With isAutoDoing the overlay hides
 * and the start button is clicked at once.
 */
private void showTimerDialog(boolean isAutoDoing){
    View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_timer_layout, null, false);
    // A one-element array so the click listener can toggle between start and pause.
    final Boolean[] flag = {true};


    Button btnStartPause = (Button) root.findViewById(R.id.startpauseBtn);
    Button btnExit = (Button) root.findViewById(R.id.exitBtn);
    tvTimerShow = (TextView) root.findViewById(R.id.timerTextView);
    btnStartPause.setText(R.string.strStart);

    this.intCnt = keepRestTime;

    DecimalFormat df = new DecimalFormat("00");
    int m = this.intCnt/60;
    int s = this.intCnt % 60;
    tvTimerShow.setText(df.format(m) + ":" + df.format(s));
    btnStartPause.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Start and continue each take one second off at once, then schedule ticks; pausing
            // only removes the pending tick. Example: from 01:30, start shows 01:29, and the next
            // tick a second later shows 01:28.
            if(flag[0])
            {
                intCnt = intCnt - 1;
                DecimalFormat df = new DecimalFormat("00");

                int m = intCnt/60;
                int s = intCnt % 60;

                tvTimerShow.setText(df.format(m) + ":" + df.format(s));
                flag[0] = (flag[0]) ? false:true;
                btnStartPause.setText(R.string.strPause);
                // Removing before posting keeps a single tick chain running.
                handler.removeCallbacks(updateTimer);
                handler.postDelayed(updateTimer, 1000);
            }
            else
            {
                flag[0] = (flag[0]) ? false:true;
                btnStartPause.setText(R.string.strContinue);
                handler.removeCallbacks(updateTimer);
            }
        }
    });
    // A newer dialog replaces any open one.
    if(timeDialog != null){
        timeDialog.dismiss();
        timeDialog = null;
    }
    timeDialog = new BaseDialog(this)
            .removeTtitle()
            .setCancelable(false)
            .removeClickButton()
            .addContentView(root);

    btnExit.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Exit stops the ticks, resets the count and brings the overlay back.
            handler.removeCallbacks(updateTimer);
            intCnt = keepRestTime;
            timeDialog.dismiss();
            timeDialog = null;
            if(mFloatView != null){
                mFloatView.setVisibility(View.VISIBLE);
            }
        }
    });

    timeDialog.show();

    if(isAutoDoing){
        if(mFloatView != null){
            mFloatView.setVisibility(View.GONE);
        }
        btnStartPause.performClick();
    }
}

/**
 * Each tick counts down by one and reschedules while the count is above zero. At zero the phone
 * vibrates for 500 ms, the dialog closes if still shown, and the overlay returns unless the
 * activity is paused.
 */
private Runnable updateTimer = new Runnable()
{
    public void run()
    {
        intCnt = intCnt-1;
        DecimalFormat df = new DecimalFormat("00");
        int m = intCnt/60;
        int s = intCnt % 60;

        tvTimerShow.setText(df.format(m) + ":" + df.format(s));
        if (intCnt > 0)
        {
            handler.postDelayed(updateTimer, 1000);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(500, -1);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(4).setUsage(4).build();
                Vibrator vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationEffect, audioAttributes);
            }else{
                ((Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE))
                        .vibrate(500);
            }

            // The dialog is dismissed only if the activity is alive and the dialog still shows,
            // since the tick can run after either changed.
            if(!isDestroyed() && timeDialog != null && timeDialog.isShowing()){
                timeDialog.dismiss();
                timeDialog = null;
            }

            if(!isPause && mFloatView != null){
                mFloatView.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(updateTimer);
        }
    }
};

/**
 * Adds the overlay timer button at a spot from Helper.getWMParams using the display height;
 * tapping it opens the timer without starting it and hides the button.
 */
public void showFloatingWindow(){
    try{
        mFloatView = new FloatView(this);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimerDialog(false);
                mFloatView.setVisibility(View.GONE);
            }
        });

        int currentY = mWindowMgr.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // API 26 and above require the application overlay window type; older versions use the
        // system alert type.
        if(Build.VERSION.SDK_INT >= 26){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the button go to whatever is underneath, and the button never takes key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams = Helper.getWMParams(currentY, layoutParams);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatView.setWmParams(layoutParams);
        mWindowMgr.addView(mFloatView, layoutParams);
    }catch(Error | RuntimeException e){
        // A window that can't be added (no overlay permission) is dropped. Turning the switch off
        // also fires its listener, which saves false.
        mFloatView = null;
        SwitchButton floatSB = (SwitchButton)switchFloatViewLayout.findViewById(R.id.float_sb);
        floatSB.setChecked(false);
    }
}

/**
 * On API 23 and above the dialog appears only when Settings.canDrawOverlays is false and the
 * AppOps mode is 2 or more, the AppOpsManager errored and default modes. Otherwise, and below 23,
 * the overlay is added directly.
 */
private void checkPemission(){

    if (Build.VERSION.SDK_INT >= 23) {
        AppOpsManager appOpsMgr = null;
        int mode = 2;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            appOpsMgr = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            mode = appOpsMgr != null
                    ? appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName())
                    : 2;
        }

        if (!Settings.canDrawOverlays(this) && mode >= 2) {
            BaseDialog dialog = new BaseDialog(this);
            dialog.removeTtitle().addView().addContentText(getString(R.string.get_windows_permission));
            // ask the user to allow drawing over other apps
            dialog.setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View view, BaseDialog dialog) {
                    try{
                        // Opens the system overlay settings for this package; the return is
                        // handled under WindowsPemission. If the screen can't be opened, the
                        // preference is turned off.
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(myIntent, WindowsPemission);
                    }catch (Exception e){
                        Helper.saveSwitchFloatType(false);
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                }
            })
                    .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            // Cancelling turns the saved preference off, so the next launch does
                            // not ask again.
                            Helper.saveSwitchFloatType(false);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            showFloatingWindow();
        }

    } else{
        showFloatingWindow();
    }


}

/**
 * Asks for a video link; a non-empty entry is uploaded with the sheet, then the text share opens
 * whether the upload worked or not. Empty input or cancel shares directly.
 */
private void setYoutubeLink(){
    final EditText editText = new EditText(this);
    editText.setHint(getString(R.string.youtube_hint));
    if(!TextUtils.isEmpty(curriculumData.workSheet.videoUrl)){
        editText.setText(curriculumData.workSheet.videoUrl);
    }

    new BaseDialog(this)
            .setTitle("")
            .addContentView(editText)
            .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View view, BaseDialog dialog) {
                    dialog.dismiss();
                    if(!TextUtils.isEmpty(editText.getText().toString())){
                        if(mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        mProgressDialog = new ProgressDialog(ActionGroupActivity.this);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setMessage(getString(R.string.up_youtube));
                        mProgressDialog.show();
                        SendDataObject newDataObject = new SendDataObject();
                        newDataObject.workSheetId = curriculumData.workSheet.id;
                        // workSheetData is the live sheet, so the new videoUrl is set locally even
                        // if the upload fails.
                        newDataObject.workSheetData = curriculumData.workSheet ;
                        newDataObject.workSheetData.videoUrl = editText.getText().toString();
                        DownloadTask.getInstance().upLoadWorkSheet(getApplicationContext(), newDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object data) {
                                mProgressDialog.dismiss();
                                startShare();
                            }
                        });
                    }else{
                        startShare();
                    }
                }
            })
            .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View view, BaseDialog dialog) {
                    dialog.dismiss();
                    startShare();
                }
            })
            .show();
}

}
