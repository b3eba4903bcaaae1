/*
 * Shows and edits one user's profile inside PersonalInfoMainActivity, in one of three modes picked
 * by the creation arguments: flagged isVS, flagged isCoach, or neither. onCreateView finds the
 * views and starts a fetch of the user's data; the fetch callback, and each later onResume, fill
 * the views through renderUI, which hides rows and disables controls according to the mode. Each
 * editable field opens a dialog, sends one key and value pair through DownloadTask, and on success
 * updates the label, the local userData and, for most fields, the app-wide user data. Avatar and
 * background changes chain three activity results (camera or picker, then a UCrop crop, then an
 * upload through UploadTask), with isUserIcon and getFileName fixing which image and which file
 * paths every step uses.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.yalantis.ucrop.UCrop;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.BirthDayDialog;
import fit.mohot.andriodapp.View.MyWheelViewDialog;
import fit.mohot.andriodapp.model.ErrorObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UpdateUserDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.MyData.BillHistoryActivity;
import fit.mohot.andriodapp.ui.MyData.MemberCardActivity;
import fit.mohot.andriodapp.util.CheckUtil;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.UploadTask;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Acts as the one click listener for every tappable row and both images, and onClick dispatches on
 * the view id. Create it through newInstance, because onCreate reads its three arguments with no
 * null check on getArguments().
 */
public class BasicInfoFragment extends Fragment implements View.OnClickListener {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request codes for startActivityForResult. onActivityResult tests each one in its own if
     * rather than an else chain, so these values must differ from each other and from
     * UCrop.REQUEST_CROP, or a single result would run two branches.
     */
    private static final int IMAGE_GET = 1987;
    private static final int IMAGE_GET_BY_CAMERA = 1988;
    private static final int IMAGE_EDITED = 1989;
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1990;
    /**
     * Request code sent with the combined read, write and camera permission request in
     * verifyStoragePermissions; the host activity gets the result and passes it on through the
     * listener set in setLinstener.
     */
    private static final int ACCESS_FINE_LOCATION_CODE = 20;
    /**
     * Picks the image being changed: true for the avatar (user_icon), false for the background
     * (header). onClick sets it before photoDialog, and getFileName and onActivityResult read it
     * later, so it must not change while a pick, capture, crop or upload is in progress.
     */
    private boolean isUserIcon = false;
    private TextView name_tv, birthday_tv, gender_tv, user_type_tv, title_tv, system_type_tv,change_pw_tv, create_accounts_date_tv
                    , ID_tv, ID_bt, intro_tv;
    private View bill_history_tv, qr_code_tv;
    /**
     * Filled by the fetch in initData and read by renderUI and every edit dialog. It stays null
     * until the first response arrives, and onResume and the radio handlers check for that.
     */
    @AutoRestore
    UserData userData;
    /**
     * Id of the profile being shown. Most update requests send it as ownerId, and the avatar and
     * background uploads send it too.
     */
    @AutoRestore
    String userID;
    private SwipeRefreshLayout swipLayout;
    /**
     * Shown only while a picked gallery image is copied to a file from P on; any earlier dialog is
     * dismissed before a new one is made.
     */
    private ProgressDialog mProgressDialog;
    private RadioGroup searchsetting_bg,rank_setting_bg;
    /**
     * Static, like header, user_icon and the two flags, so the static verifyStoragePermissions can
     * reach them. They hold whatever the most recent instance set in findViews and onCreate.
     */
    private static ImageView bg_camera, im_camera;
    /**
     * Read by renderUI, getFileName, the permission callbacks and the system-type handler to
     * decide what is shown, what is editable and which file names are used.
     */
    private static boolean isCoach, isVS;
    /**
     * Colours for the crop screen, built once in onCreate and passed to every UCrop.of call in
     * onActivityResult.
     */
    private static UCrop.Options options;
    /**
     * header shows the background image and user_icon the avatar; tapping either opens photoDialog
     * with isUserIcon set to false or true.
     */
    private static SimpleDraweeView header, user_icon;

    public BasicInfoFragment() {}

    /**
     * Packs the three values under the keys that onCreate reads back. Keep both sides in step when
     * a key changes.
     */
    public static BasicInfoFragment newInstance(String userID, boolean isCoach, boolean isVS) {
        BasicInfoFragment fragment = new BasicInfoFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        args.putBoolean("IS_COACH", isCoach);
        args.putBoolean("IS_VS", isVS);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // isUserIcon is kept here because the camera, picker and crop screens run in other
        // activities, and the fragment can be re-created before their results come back.
        outState.putBoolean("IS_USER_ICON", isUserIcon);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three values come from the newInstance arguments. The saved isUserIcon takes over
        // from the default false only when the fragment is being re-created.
        userID = getArguments().getString("USER_ID");
        isCoach = getArguments().getBoolean("IS_COACH");
        isVS = getArguments().getBoolean("IS_VS");
        if(savedInstanceState != null){
            isUserIcon = savedInstanceState.getBoolean("IS_USER_ICON");
        }
        // Below P, files go to NORNETRO/template under external storage, which must exist before the
        // camera or crop writes there. From P on, getFileName uses the app's own directory
        // instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            makeDir();
        }
        // The crop options are built here, before any view exists, so they are ready for every
        // crop that onActivityResult starts.
        options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_basic_info, container, false);

        // The order matters: findViews must run first, because initData touches swipLayout and
        // setLinstener attaches listeners to the views it finds.
        findViews(rootView);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();

        return rootView;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so image editing is turned off again whenever a permission has
        // been withdrawn, and a request is made again if any of the three is missing.
        verifyStoragePermissions(getActivity());

        // userData is non-null here when an earlier fetch has finished or the state was restored,
        // so returning to the screen redraws it without waiting for a new fetch.
        if(isAdded() && userData != null){
            renderUI();
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void queryDataBase(){}

    private void saveData(){}

    private void releaseObject(){}

    private void setAdapter(){}

    private void setSystemServices(){}

    private void findViews(View rootView){

        // These assignments set the static fields shared with verifyStoragePermissions, so every
        // later call in this class uses the views of the most recent inflation.
        header = rootView.findViewById(R.id.header);
        user_icon = rootView.findViewById(R.id.user_icon);

        name_tv = rootView.findViewById(R.id.name_tv);
        ID_tv = rootView.findViewById(R.id.ID_tv);
        ID_bt = rootView.findViewById(R.id.ID_bt);

        birthday_tv = rootView.findViewById(R.id.birthday_tv);
        gender_tv = rootView.findViewById(R.id.gender_tv);
        user_type_tv = rootView.findViewById(R.id.user_type_tv);
        system_type_tv = rootView.findViewById(R.id.system_type_tv);
        title_tv = rootView.findViewById(R.id.title_tv);
        change_pw_tv = rootView.findViewById(R.id.change_pw_tv);
        intro_tv = rootView.findViewById(R.id.intro_tv);
        create_accounts_date_tv = rootView.findViewById(R.id.create_accounts_date_tv);

        swipLayout = rootView.findViewById(R.id.swipLayout);

        searchsetting_bg = rootView.findViewById(R.id.searchsetting_bg);
        rank_setting_bg = rootView.findViewById(R.id.rank_setting_bg);

        bg_camera = rootView.findViewById(R.id.bg_camera);
        im_camera = rootView.findViewById(R.id.im_camera);

        bill_history_tv = rootView.findViewById(R.id.bill_history_tv);
        qr_code_tv = rootView.findViewById(R.id.qr_code_tv);
    }

    private void initData() {
        // Starts the user data fetch. The callback stores the result in userData and renders it. A
        // response that is not ResponseData is ignored, so the screen simply stays unfilled.
        DownloadTask.getInstance().getUserData(getActivity().getApplicationContext(), userID, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object response) {
                // The callback can arrive after the user has left, so it only touches views while
                // the activity is alive and the fragment is still attached.
                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                    if (response instanceof ResponseData) {
                        userData = ((ResponseData) response).userData;
                        if (isAdded())
                        renderUI();

                    }
                }
            }
        });

        // Pull to refresh is off. The spinner is only driven in code, to show a running avatar or
        // background upload.
        swipLayout.setEnabled(false);
    }

    /**
     * Casts the host to PersonalInfoMainActivity, so the fragment only works inside that activity,
     * and any other host throws ClassCastException.
     */
    private void setLinstener(){
        header.setOnClickListener(this);
        user_icon.setOnClickListener(this);
        name_tv.setOnClickListener(this);
        birthday_tv.setOnClickListener(this);
        gender_tv.setOnClickListener(this);
        user_type_tv.setOnClickListener(this);
        system_type_tv.setOnClickListener(this);
        ID_bt.setOnClickListener(this);
        change_pw_tv.setOnClickListener(this);
        title_tv.setOnClickListener(this);
        intro_tv.setOnClickListener(this);
        bill_history_tv.setOnClickListener(this);
        qr_code_tv.setOnClickListener(this);

        ((PersonalInfoMainActivity) getActivity()).setOnRequestPermissionsResult(new PersonalInfoMainActivity.OnRequestPermissionsResult() {
            @Override
            public void onRequest(boolean isOK) {
                // Re-enables image editing after permissions are granted, but only when neither
                // isCoach nor isVS is set. In those modes the images stay locked, the same as in
                // renderUI and verifyStoragePermissions.
                if(!isCoach && !isVS && isOK){
                    user_icon.setEnabled(true);
                    header.setEnabled(true);
                    im_camera.setVisibility(View.VISIBLE);
                    bg_camera.setVisibility(View.VISIBLE);

                }

            }
        });

        // Maps the checked button to the value sent under searchSetting: type0 sends 0, type1
        // sends 1 and type2 sends 2. renderUI also checks these buttons, and that fires this
        // listener, but searchSetting then finds the value unchanged and sends nothing.
        searchsetting_bg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.searchsetting_type0:
                        searchSetting(0);
                        break;
                    case R.id.searchsetting_type1:
                        searchSetting(1);
                        break;
                    case R.id.searchsetting_type2:
                        searchSetting(2);
                        break;
                    default:
                        break;
                }
            }
        });

        // Open maps to 0 and close maps to 1, matching how renderUI reads rankSetting, where 0
        // means open and any other value means close.
        rank_setting_bg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rank_setting_open:
                        settingRank(0);
                        break;
                    case R.id.rank_setting_close:
                        settingRank(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rows that were disabled by renderUI in the isCoach mode never reach this point, because
        // disabled views do not deliver clicks.
        switch (v.getId()){
            case R.id.name_tv:
                showName();
                break;
            case R.id.birthday_tv:
                showBirthday();
                break;
            case R.id.gender_tv:
                showGender();
                break;
            case R.id.system_type_tv:
                showSystemType();
                break;
            case R.id.header:
                // isUserIcon has to be set before photoDialog runs, because the camera intent
                // reads getFileName at once and the later results depend on the same flag.
                isUserIcon = false;
                photoDialog();
                break;
            case R.id.title_tv:
                showTitle();
                break;
            case R.id.change_pw_tv:
                showChangePW();
                break;
            case R.id.user_icon:
                isUserIcon = true;
                photoDialog();
                break;
            case R.id.user_type_tv:
                showUserType();
                break;
            case R.id.ID_bt:
                showID();
                break;
            case R.id.intro_tv:
                showIntro();
                break;
            case R.id.bill_history_tv:
                // The bill history and member card screens open with no extras, whatever userID is
                // shown here.
                startActivity(new Intent(getActivity(), BillHistoryActivity.class));
                break;
            case R.id.qr_code_tv:
                startActivity(new Intent(getActivity(), MemberCardActivity.class));
                break;
        }
    }

    /**
     * Needs userData to be non-null and getView() to return the created view. Callers check
     * userData and isAdded first. Each branch sets visibility and enabled state for its own mode
     * only.
     */
    private void renderUI(){
        // Fresco loads both images from the stored URL strings, and an empty or null URL leaves
        // the view with no image.
        user_icon.setImageURI(userData.imageUrl);
        header.setImageURI(userData.backgroundUrl);

        name_tv.setText(userData.userName);
        title_tv.setText(userData.userTitle);
        // The account creation date is formatted as year-month-day by Helper.getDTUTC in all three
        // modes, but the isCoach branch below hides its row.
        create_accounts_date_tv.setText(Helper.getDTUTC("yyyy-MM-dd", userData.createDTUTC));

        // isVS is tested before isCoach, so when both flags are set the isVS layout is used,
        // although getFileName prefers the isCoach suffix.
        if(isVS){

            getView().findViewById(R.id.email_tv).setVisibility(View.GONE);
            getView().findViewById(R.id.id_LL).setVisibility(View.GONE);
            getView().findViewById(R.id.email_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.user_type_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.title_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.intro_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.searchsetting_LL).setVisibility(View.GONE);
            getView().findViewById(R.id.searchsetting_bg).setVisibility(View.GONE);
            getView().findViewById(R.id.rank_setting_LL).setVisibility(View.GONE);
            getView().findViewById(R.id.search_setting_memo_TV).setVisibility(View.GONE);
            getView().findViewById(R.id.change_pw_LL).setVisibility(View.GONE);

            // A birthYear of 0 is replaced by the current year minus 18, and the new value is
            // written back into userData, so later dialogs see it too.
            if(userData.birthYear == 0){
                userData.birthYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
            }

            if(TextUtils.isEmpty(userData.birthday)){
                // When birthday is empty only the year is shown; otherwise the year and birthday
                // are joined with a dash.
                birthday_tv.setText(Integer.toString(userData.birthYear));
            }else{
                birthday_tv.setText(Integer.toString(userData.birthYear) + "-" + userData.birthday);
            }

            // Only "f" counts as female, and any other value, including null or empty, shows male.
            if("f".equals(userData.gender)){
                gender_tv.setText(getString(R.string.female));
            }else{
                gender_tv.setText(getString(R.string.male));
            }

            // Any value except "british_system", including null or empty, shows metric and saves
            // true through Helper.saveUserSystem. This runs in every mode, so rendering another
            // user's profile also writes that user's setting.
            if(!TextUtils.isEmpty(userData.system) && "british_system".equals(userData.system)){
                system_type_tv.setText(getString(R.string.british_system));
                Helper.saveUserSystem(false);
            }else{
                system_type_tv.setText(getString(R.string.metric_system));
                Helper.saveUserSystem(true);
            }

        }else if(isCoach){

            // In the isCoach mode the page is read-only: rows are hidden, both images and the
            // camera badges are locked, and the remaining label rows are disabled, so onClick
            // never fires for them.
            getView().findViewById(R.id.id_LL).setVisibility(View.GONE);
            getView().findViewById(R.id.change_pw_LL).setVisibility(View.GONE);
            getView().findViewById(R.id.email_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.user_type_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.system_type_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.title_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.intro_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.create_accounts_date_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.search_setting_memo_TV).setVisibility(View.GONE);
            getView().findViewById(R.id.searchsetting_LL).setVisibility(View.GONE);
            getView().findViewById(R.id.searchsetting_bg).setVisibility(View.GONE);
            getView().findViewById(R.id.rank_setting_LL).setVisibility(View.GONE);

            // This runs after verifyStoragePermissions in onResume, so it locks the images again
            // even when all permissions are granted.
            header.setEnabled(false);
            user_icon.setEnabled(false);
            im_camera.setVisibility(View.GONE);
            bg_camera.setVisibility(View.GONE);

            name_tv.setEnabled(false);
            birthday_tv.setEnabled(false);
            gender_tv.setEnabled(false);
            user_type_tv.setEnabled(false);
            system_type_tv.setEnabled(false);
            title_tv.setEnabled(false);

            // Worked case: when birthYear is 0 it becomes the current year minus 18, so the age
            // label below shows 18.
            if(userData.birthYear == 0){
                userData.birthYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
            }

            ((TextView)getView().findViewById(R.id.birthday_title_tv)).setText(getString(R.string.years_old));
            // In this mode the birthday row shows an age, which is the current year minus
            // birthYear, under the years_old title. Month and day are not used.
            birthday_tv.setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - userData.birthYear));

            if(!TextUtils.isEmpty(userData.system) && "british_system".equals(userData.system)){
                system_type_tv.setText(getString(R.string.british_system));
                Helper.saveUserSystem(false);
            }else{
                system_type_tv.setText(getString(R.string.metric_system));
                Helper.saveUserSystem(true);
            }

            if("f".equals(userData.gender)){
                gender_tv.setText(getString(R.string.female));
            }else{
                gender_tv.setText(getString(R.string.male));
            }

            // userType 1 shows trainer, and any other value shows trainee. This matches
            // showUserType, which stores 1 for trainer and 2 for trainee.
            if(userData.userType == 1){
                user_type_tv.setText(getString(R.string.trainer));
            }else{
                user_type_tv.setText(getString(R.string.trainee));
            }

        }else{

            // The own mode sets these rows visible on purpose, because the same views may have
            // been hidden by an earlier render in another mode.
            getView().findViewById(R.id.email_ll).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.searchsetting_LL).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.searchsetting_bg).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.rank_setting_LL).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.search_setting_memo_TV).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.intro_ll).setVisibility(View.VISIBLE);

            ((TextView)getView().findViewById(R.id.email_tv)).setText(userData.email);

            // With no user-defined id yet, the button to create one is shown in place of the id
            // label. showID swaps the two once an id is created.
            if(TextUtils.isEmpty(userData.userDefineId)){
                ID_bt.setVisibility(View.VISIBLE);
                ID_tv.setVisibility(View.GONE);
            }else{
                ID_bt.setVisibility(View.GONE);
                ID_tv.setVisibility(View.VISIBLE);
                ID_tv.setText(userData.userDefineId);
            }

            if(TextUtils.isEmpty(userData.birthday)){
                birthday_tv.setText(Integer.toString(userData.birthYear));
            }else{
                birthday_tv.setText(Integer.toString(userData.birthYear) + "-" + userData.birthday);
            }

            if(!TextUtils.isEmpty(userData.system) && "british_system".equals(userData.system)){
                system_type_tv.setText(getString(R.string.british_system));
                Helper.saveUserSystem(false);
            }else{
                system_type_tv.setText(getString(R.string.metric_system));
                Helper.saveUserSystem(true);
            }

            if("f".equals(userData.gender)){
                gender_tv.setText(getString(R.string.female));
            }else{
                gender_tv.setText(getString(R.string.male));
            }

            if(userData.userType == 1){
                user_type_tv.setText(getString(R.string.trainer));
            }else{
                user_type_tv.setText(getString(R.string.trainee));
            }

            // Values outside 0 to 2 leave every button unchecked. Checking a button here fires the
            // group listener, which returns early because the value already matches userData.
            switch (userData.searchSetting){
                case 0:
                    ((AppCompatRadioButton)getView().findViewById(R.id.searchsetting_type0)).setChecked(true);
                    break;
                case 1:
                    ((AppCompatRadioButton)getView().findViewById(R.id.searchsetting_type1)).setChecked(true);
                    break;
                case 2:
                    ((AppCompatRadioButton)getView().findViewById(R.id.searchsetting_type2)).setChecked(true);
                    break;
            }

            // 0 checks open, and any other value checks close.
            if(userData.rankSetting == 0){
                ((AppCompatRadioButton)getView().findViewById(R.id.rank_setting_open)).setChecked(true);
            }else{
                ((AppCompatRadioButton)getView().findViewById(R.id.rank_setting_close)).setChecked(true);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The paths are worked out once, using the isUserIcon and mode flags as they stand now.
        // The crop branch uploads photo_path[1], the same file every crop writes to.
        String[] photo_path = getFileName();
        int size;

        // This caps the crop output at size by size pixels: 300 for the avatar and 1200 for the
        // background.
        if(isUserIcon){
            size = 300;
        }else{
            size = 1200;
        }

        // Gallery result. It runs only when the picker returned a content Uri; a cancel or an
        // empty result does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_GET && data != null && data.getData()!=null) {

            // From P on, the picked image is first decoded into a bitmap and written to a file,
            // and the crop then reads from that file. Below P the crop reads the content Uri
            // directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                if(mProgressDialog != null){
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The dialog cannot be cancelled, so no input is taken while the bitmap is decoded
                // and written on this thread.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.send_data));

                mProgressDialog.show();

                // From P on, the source and the destination are both the crop output path [1]. The
                // copied image is overwritten in place by the crop.
                File sourceFile = new File(getFileName()[1]);
                File destFile = new File(getFileName()[1]);

                // Helper.getBitmap reads the picked Uri through the activity, and
                // convertBitmaptoFile then writes that bitmap to the source file.
                Bitmap bitmap = Helper.getBitmap(getActivity(), data.getData());

                Helper.convertBitmaptoFile(sourceFile, bitmap);

                mProgressDialog.dismiss();

                // UCrop is started against this fragment, so its result comes back here under
                // UCrop.REQUEST_CROP with the same isUserIcon.
                UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destFile)).withOptions(options).withMaxResultSize(size,size).start(getActivity(),BasicInfoFragment.this);

            }else{
                UCrop.of(data.getData(), Uri.parse("file://" + getFileName()[1])).withOptions(options).withMaxResultSize(size, size).start(getActivity(), BasicInfoFragment.this);
            }
        }

        // Camera result. The capture was written to path [0] by photoDialog's EXTRA_OUTPUT. The
        // intent data is not read, so a null data is fine here.
        if(resultCode == Activity.RESULT_OK && requestCode == IMAGE_GET_BY_CAMERA){

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

                // Crops from the capture file [0] into the crop output file [1], using the same
                // size cap as the gallery branch.
                File sourceFile = new File(getFileName()[0]);
                File destFile = new File(getFileName()[1]);

                UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destFile)).withOptions(options).withMaxResultSize(size,size).start(getActivity(),BasicInfoFragment.this);
            }else{

                UCrop.of(Uri.parse("file://" + photo_path[0]), Uri.parse("file://" + getFileName()[1])).withOptions(options).withMaxResultSize(size, size).start(getActivity(), BasicInfoFragment.this);
            }
        }

        // Crop result. The cropped file at photo_path[1] is uploaded as the avatar or the
        // background, according to isUserIcon.
        if(resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP){

            // Both images are locked and the spinner runs until the upload callback, so a second
            // pick cannot start while the upload is running.
            user_icon.setEnabled(false);
            header.setEnabled(false);
            swipLayout.setRefreshing(true);

            // The upload is sent with the shown userID and the isUserIcon flag. A String response
            // is the new remote URL of the image.
            UploadTask.getInstance().upLoadFile(getActivity(), userID, photo_path[1], isUserIcon, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object response) {
                    // When the fragment has left, nothing is restored or updated, so the new URL
                    // is not recorded in the app-wide user data in that case.
                    if(getActivity() == null || getActivity().isDestroyed() || !isAdded()){
                        return;
                    }
                    user_icon.setEnabled(true);
                    header.setEnabled(true);
                    swipLayout.setRefreshing(false);
                    // Any response that is not a String leaves the old image and URLs in place,
                    // with no error shown, but the controls and spinner are restored first either
                    // way.
                    if(response instanceof String){
                        if(isUserIcon){

                            // The old remote URL and the local file Uri are evicted from Fresco's
                            // cache. The local path is the same for every crop, so a cached copy
                            // would otherwise show the old picture. Eviction is skipped when there
                            // was no old URL.
                            if(!TextUtils.isEmpty(NorneTroApplication.getUserData().imageUrl)){
                                Fresco.getImagePipeline().evictFromCache(Uri.parse(NorneTroApplication.getUserData().imageUrl));
                                Fresco.getImagePipeline().evictFromCache(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(photo_path[1])));
                            }
                            // The app-wide user data gets the new URL in memory; unlike the text
                            // edits, it is not stored back through setUserData here.
                            NorneTroApplication.getUserData().imageUrl = (String) response;
                            // The view shows the local cropped file through the FileProvider Uri
                            // rather than the remote URL, so no download is needed. The authority
                            // is the package name plus ".provider".
                            user_icon.setImageURI(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(photo_path[1])));
                        }else{

                            if(!TextUtils.isEmpty(NorneTroApplication.getUserData().backgroundUrl)){
                                Fresco.getImagePipeline().evictFromCache(Uri.parse(NorneTroApplication.getUserData().backgroundUrl));
                                Fresco.getImagePipeline().evictFromCache(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(photo_path[1])));
                            }
                            NorneTroApplication.getUserData().backgroundUrl = (String) response;
                            header.setImageURI(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(photo_path[1])));
                        }
                    }
                }
            });
        }
        // The base class is always called last, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers camera or album. Both paths start an activity for result on this fragment, so
     * onActivityResult receives the camera result, the picker result and the crop result that
     * follows.
     */
    private void photoDialog(){
        new BaseDialog(getActivity()).setTitle(getString(R.string.photo_dialgg_title)).setButton(getString(R.string.camera), new BaseDialog.OnAddContentViewClickListener() {
            @Override
            public void onClick(View buttonView, BaseDialog dialog) {
                // The capture target is path [0] from getFileName, so each new photo overwrites
                // the previous capture for the same image and mode.
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");

                String[] path = getFileName();
                File img = new File(path[0]);

                // The camera writes through a FileProvider content Uri. The ".provider" authority
                // must match the provider declared for the app, or getUriForFile throws.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", img));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From P on, the intent also asks for returned data and grants read access to
                    // the Uri; the result handler reads only the file either way.
                    intent1.putExtra("return-data", true);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                }
                startActivityForResult(intent1, IMAGE_GET_BY_CAMERA);
                dialog.dismiss();
            }
        }).addButton2( getString(R.string.album), new BaseDialog.OnAddContentViewClickListener() {
            @Override
            public void onClick(View buttonView, BaseDialog dialog) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds the fixed pair of file paths for the current slot: index 0 for the camera capture or
     * copied source, index 1 for the crop output. From P on they live in the app's external
     * Pictures directory, which getExternalFilesDir creates. Below P they live in NORNETRO/template
     * under external storage. Example for the own user icon from P on:
     * Pictures/byCamera_user_icon_me.jpg and Pictures/edit_byCamera_user_icon_me.jpg.
     */
    private String[] getFileName(){

        StringBuffer sb;
        StringBuffer sbb;

        String tmpPath;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isUserIcon) {
                sb = new StringBuffer(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/byCamera_user_icon");
                sbb = new StringBuffer(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/edit_byCamera_user_icon");
            } else {
                sb = new StringBuffer(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/byCamera");
                sbb = new StringBuffer(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/edit_byCamera");
            }
        }else{
            if (isUserIcon) {
                sb = new StringBuffer(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/byCamera_user_icon");
                sbb = new StringBuffer(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/edit_byCamera_user_icon");
            } else {
                sb = new StringBuffer(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/byCamera");
                sbb = new StringBuffer(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template/edit_byCamera");
            }
        }

        // isCoach is checked before isVS, so with both flags set the suffix is "_st.jpg". Example
        // for a background in the isCoach mode: byCamera_st.jpg and edit_byCamera_st.jpg.
        if (isCoach) {
            sb.append("_st.jpg");
            sbb.append("_st.jpg");
        } else if(isVS){
            sb.append("_vs_st.jpg");
            sbb.append("_vs_st.jpg");
        }else {
            sb.append("_me.jpg");
            sbb.append("_me.jpg");
        }

        // The result depends only on the SDK level, isUserIcon and the two mode flags, so repeated
        // calls inside one flow give the same pair of paths.
        tmpPath = sb.toString();

        return new String[]{tmpPath, sbb.toString()};
    }

    private void makeDir(){
        // Creates NORNETRO/template under external storage. Called only below P.
        File path = new File(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/" + "template");
        if(!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * Edits the user name. The dialog starts with the current label text. OK closes the dialog
     * before any request, so a failure is reported only through Helper.showServerError.
     */
    private void showName(){

        final View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_nameinput_layout, null);
        final TextInputEditText editView = inputView.findViewById(R.id.edit_et);
        editView.setText(name_tv.getText().toString());

        new BaseDialog(getActivity()).setTitle(getString(R.string.reset_name_title))
                .addView().addView().addContentView(inputView).addView().addView()
                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View buttonView, BaseDialog dialog) {
                        dialog.dismiss();

                        // Empty input sends nothing and leaves the name as it was; whitespace-only
                        // input is not empty, so it is sent.
                        if(TextUtils.isEmpty(editView.getText().toString())){
                            return;
                        }

                        UpdateUserDataObject userDataObject = new UpdateUserDataObject();
                        userDataObject.ownerId = userID;
                        userDataObject.key = "userName";
                        userDataObject.value = editView.getText().toString();

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), userDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){

                                        // The label and the app-wide name are taken from the edit
                                        // field when the callback runs, which matches the sent
                                        // value because the dialog is already closed.
                                        name_tv.setText(editView.getText().toString());
                                        NorneTroApplication.getUserData().userName = editView.getText().toString();
                                        // The app-wide name is set in memory on every success. It
                                        // is stored back through setUserData only when the
                                        // app-wide user's id equals userID.
                                        if(NorneTroApplication.getUserData().userId.equals(userID)){
                                            NorneTroApplication.setUserData(NorneTroApplication.getUserData());
                                        }
                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Edits the title with the same flow as showName: an empty value is ignored, the dialog closes
     * first, and on success the label and the app-wide userTitle change.
     */
    private void showTitle(){
        final View inputTitle = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title_input, null);
        final TextInputEditText editView = inputTitle.findViewById(R.id.edit_et);

        editView.setHint(getString(R.string.title));
        editView.setText(title_tv.getText().toString());

        new BaseDialog(getActivity()).setTitle(getString(R.string.title))
                .addView().addView().addContentView(inputTitle).addView().addView()
                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View buttonView, BaseDialog dialog) {
                        dialog.dismiss();

                        if(TextUtils.isEmpty(editView.getText().toString())){
                            return;
                        }

                        UpdateUserDataObject userDataObject = new UpdateUserDataObject();
                        userDataObject.ownerId = userID;
                        userDataObject.key = "userTitle";
                        userDataObject.value = editView.getText().toString();

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), userDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){

                                        title_tv.setText(editView.getText().toString());
                                        // Unlike the name, the title change goes into the
                                        // in-memory app-wide user data only, with no setUserData
                                        // call after it.
                                        NorneTroApplication.getUserData().userTitle = editView.getText().toString();
                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Creates the user-defined id. The dialog stays open until the server accepts the id, so a
     * rejected id can be corrected and sent again.
     */
    private void showID(){
        final View CreateFastSearchIDFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_fast_search_id_layout, null);
        final TextInputEditText editText = CreateFastSearchIDFragmentView.findViewById(R.id.create_id_et);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action clears the field's error, and returning false lets the default
                // action go on.
                editText.setError("");
                return false;
            }
        });
        // The layout's error line starts with a fixed warning, add_user_id_warning, shown before
        // anything is typed.
        TextInputLayout error_tv = CreateFastSearchIDFragmentView.findViewById(R.id.text_input_layout);
        error_tv.setErrorEnabled(true);
        error_tv.setError(getString(R.string.add_user_id_warning));

        new BaseDialog(getActivity()).setTitle(getString(R.string.create_fast_search_ID))
                .addView().addView().addContentView(CreateFastSearchIDFragmentView).addView()
                .setButton(getString(R.string.complete), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View buttonView, final BaseDialog dialg) {
                        // Ids shorter than 6 characters are refused before any request. For
                        // example, "abc12" has 5 characters, so it gets the length error and the
                        // dialog stays open.
                        if (TextUtils.isEmpty(editText.getText()) || editText.getText().toString().length() < 6) {
                            editText.setError(getString(R.string.ID_length_error));
                            return;
                        }


                        UserData user = new UserData();
                        // The owner is the app-wide user's id, not userID, unlike the other
                        // updates in this class.
                        user.ownerId = NorneTroApplication.getUserData().userId;
                        user.userDefineId = editText.getText().toString();

                        DownloadTask.getInstance().addUserDefineId(getActivity().getApplicationContext(), user, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if (response instanceof ResponseData) {
                                        // On success the id is written into both the local and the
                                        // app-wide user data, stored back, and the label takes the
                                        // place of the create button.
                                        userData.userDefineId = editText.getText().toString();
                                        NorneTroApplication.getUserData().userDefineId = editText.getText().toString();
                                        NorneTroApplication.setUserData(NorneTroApplication.getUserData());

                                        ID_tv.setVisibility(View.VISIBLE);
                                        ID_tv.setText(userData.userDefineId);
                                        ID_bt.setVisibility(View.GONE);
                                        dialg.dismiss();

                                    } else if (response instanceof ErrorObject) {
                                        ErrorObject errorObject = (ErrorObject) response;

                                        // Error code 105 shows the id-already-exists message
                                        // with the typed id. Any other error shows the generic
                                        // server error.
                                        if (errorObject.code == 105) {
                                            editText.setError(getString(R.string.ID_already_exist_error, editText.getText().toString()));
                                        } else {
                                            Helper.showServerError(getActivity());
                                        }
                                    } else {
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Changes the password. Both fields must pass CheckUtil.checkPW. The dialog closes only on a
     * successful response, so failed attempts keep what was typed.
     */
    private void showChangePW(){
        final View changePWView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_pw, null);
        final TextInputEditText oldpw_et = changePWView.findViewById(R.id.oldpw_et);
        final TextInputEditText newpw_et = changePWView.findViewById(R.id.newpw_et);

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // One listener serves both fields and clears both errors on any editor action.
                oldpw_et.setError("");
                newpw_et.setError("");
                return false;
            }
        };

        oldpw_et.setOnEditorActionListener(onEditorActionListener);
        newpw_et.setOnEditorActionListener(onEditorActionListener);

        new BaseDialog(getActivity()).setTitle(getString(R.string.change_pw))
                .addView().addView().addContentView(changePWView).addView()
                .setButton(getString(R.string.complete), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View buttonView, BaseDialog dialog) {
                        // Both fields are checked before returning, so both errors can show at
                        // once instead of only the first one.
                        boolean isError = false;

                        if(TextUtils.isEmpty(oldpw_et.getText()) || !CheckUtil.getInstance().checkPW(oldpw_et.getText().toString())){
                            oldpw_et.setError(getString(R.string.pw_format_error));
                            isError = true;
                        }

                        if(TextUtils.isEmpty(newpw_et.getText()) || !CheckUtil.getInstance().checkPW(newpw_et.getText().toString())){
                            newpw_et.setError(getString(R.string.pw_format_error));
                            isError = true;
                        }

                        if(isError){
                            return;
                        }

                        SendDataObject send = new SendDataObject();
                        send.ownerId = userID;
                        send.oldPassword = oldpw_et.getText().toString();
                        send.newPassword = newpw_et.getText().toString();

                        DownloadTask.getInstance().changePassword(getActivity().getApplicationContext(), send, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){
                                        // A success needs no screen update, so closing the dialog
                                        // is all that happens.
                                        dialog.dismiss();
                                    }else{
                                        // Every failure, including a server error, shows the same
                                        // pw_input_error toast, since the response is not
                                        // inspected.
                                        Helper.showToast(getActivity(), getString(R.string.pw_input_error));
                                    }
                                }
                            }
                        });

                    }
                }).show();
    }

    /**
     * Edits the intro text. It reads userData.intro directly, so it needs the fetch to have
     * finished. The dialog closes as soon as the request is sent.
     */
    private void showIntro(){

        View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_intro_edit, null);
        EditText et = dialog_view.findViewById(R.id.intro_edit);

        // With no intro yet the field starts empty.
        if(!TextUtils.isEmpty(userData.intro)){
            et.setText(userData.intro);
        }

        new BaseDialog(getActivity()).setTitle(getString(R.string.intro)).
                addView().addView().addContentView(dialog_view).addView()
                .setButton(getString(R.string.complete), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View buttonView, BaseDialog dialog) {
                        UpdateUserDataObject data = new UpdateUserDataObject();
                        data.ownerId = userID;
                        data.key = "intro";

                        // Empty input is sent as a single space, not an empty value, and after
                        // success userData.intro holds that space too.
                        if(TextUtils.isEmpty(et.getText().toString())){
                            data.value = " ";
                        }else{
                            data.value = et.getText().toString();
                        }

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){
                                        // Only the local userData is updated. The app-wide user
                                        // data and the views are not touched, and the next open of
                                        // the dialog shows the new text.
                                        userData.intro = data.value;
                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                        // The dialog is closed right after the request starts, not inside the
                        // callback, so a later failure appears only as the server error message.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Switches between metric and British units. Choosing the current value sends nothing. In the
     * isVS mode the local unit preference and the app-wide user data are left unchanged.
     */
    private void showSystemType(){
        new MyWheelViewDialog(getActivity()).setTitle(getString(R.string.system_type))
                .setItems(Arrays.asList(getString(R.string.metric_system), getString(R.string.british_system)))
                .setOnDialogItemClickListener(new MyWheelViewDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position, String value) {

                        final UpdateUserDataObject systemData = new UpdateUserDataObject();
                        systemData.ownerId = userID;
                        systemData.key = "system";

                        // Wheel position 0 sends "metric_system" and position 1 sends
                        // "british_system", in the same order as the items list above.
                        switch (position){
                            case 0:
                                systemData.value = "metric_system";
                                break;
                            case 1:
                                systemData.value = "british_system";
                                break;
                        }

                        // Comparing against userData.system skips a request when nothing changed;
                        // a null stored system never matches, so the first choice is always sent.
                        if(systemData.value.equals(userData.system)){
                            return;
                        }

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), systemData, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){
                                        userData.system = systemData.value;

                                        // Outside the isVS mode the unit preference is saved as
                                        // true for metric and false for British, and the branch
                                        // below saves the same value again.
                                        if(!isVS){
                                            Helper.saveUserSystem(!userData.system.equals("british_system"));
                                        }

                                        if(userData.system.equals("british_system")){
                                            system_type_tv.setText(getString(R.string.british_system));
                                            if(!isVS) Helper.saveUserSystem(false);
                                        }else{
                                            system_type_tv.setText(getString(R.string.metric_system));
                                            if(!isVS) Helper.saveUserSystem(true);
                                        }
                                        // The app-wide user data follows only outside the isVS
                                        // mode, and it is stored back right away.
                                        if(!isVS){
                                            NorneTroApplication.getUserData().system = systemData.value;
                                            NorneTroApplication.setUserData(NorneTroApplication.getUserData());
                                        }

                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Switches the user type. Wheel positions 0 and 1 map to userType values 1 and 2, so choosing
     * trainer stores 1 and choosing trainee stores 2.
     */
    private void showUserType(){
        new MyWheelViewDialog(getActivity()).setTitle(getString(R.string.user_type))
                .setItems(Arrays.asList(getString(R.string.trainer), getString(R.string.trainee)))
                .setOnDialogItemClickListener(new MyWheelViewDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position, String value) {
                        // Worked case: when userType is 1 and the trainer item (position 0) is
                        // picked, 0 + 1 equals 1, so nothing is sent.
                        if(userData.userType == position + 1){
                            return;
                        }

                        UpdateUserDataObject data = new UpdateUserDataObject();
                        data.ownerId = userID;
                        data.key = "userType";
                        // The value is sent as a decimal string and read back with Integer.valueOf
                        // in the callback.
                        data.value = Integer.toString(position + 1);

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){
                                        // The label is set from the stored number, in the same way
                                        // renderUI does it: 1 shows trainer and anything else
                                        // shows trainee.
                                        userData.userType = Integer.valueOf(data.value);
                                        if(userData.userType == 1){
                                            user_type_tv.setText(getString(R.string.trainer));
                                        }else{
                                            user_type_tv.setText(getString(R.string.trainee));
                                        }
                                        NorneTroApplication.getUserData().userType = userData.userType;
                                        NorneTroApplication.setUserData(NorneTroApplication.getUserData());

                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Switches the gender between "m" and "f". The wheel order is male, then female. Choosing the
     * stored value sends nothing, and on success the app-wide user data is updated and stored.
     */
    private void showGender(){

        new MyWheelViewDialog(getActivity()).setTitle(getString(R.string.gender))
                .setItems(Arrays.asList(getString(R.string.male), getString(R.string.female)))
                .setOnDialogItemClickListener(new MyWheelViewDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position, String value) {
                        final UpdateUserDataObject data = new UpdateUserDataObject();
                        data.ownerId = userID;
                        data.key = "gender";
                        // Position 0 maps to "m", and any other position maps to "f".
                        if(position == 0) {
                            data.value = "m";
                        }else{
                            data.value = "f";
                        }

                        // A null stored gender never matches, so the first choice is always sent.
                        if(data.value.equals(userData.gender)){
                            return;
                        }

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){
                                        userData.gender = data.value;
                                        if(userData.gender.equals("f")){
                                            gender_tv.setText(getString(R.string.female));
                                        }else{
                                            gender_tv.setText(getString(R.string.male));
                                        }
                                        NorneTroApplication.getUserData().gender = userData.gender;
                                        NorneTroApplication.setUserData(NorneTroApplication.getUserData());

                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Picks a full date and sends it under birthday. The dialog starts from the stored birthYear
     * and birthday. On success only the label changes, and userData is left as it was.
     */
    private void showBirthday(){
        new BirthDayDialog(getActivity()).setTitle(getString(R.string.birthday))
                .setDate(userData.birthYear, userData.birthday)
                .setOnButtonClickListener(new BirthDayDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(int year, int month, int day) {
                        Calendar selectDate = Calendar.getInstance();
                        // Calendar months count from zero, so the dialog must pass a zero-based
                        // month. A month of 0 with day 5 formats as "-01-05" after the year.
                        selectDate.set(year, month, day);
                        // The pattern gives a four-digit year, then a two-digit month and a
                        // two-digit day, so the label and the sent value match.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        final String date = format.format(selectDate.getTime());

                        UpdateUserDataObject data = new UpdateUserDataObject();
                        data.ownerId = userID;
                        data.key = "birthday";
                        data.value = date;

                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    if(response instanceof ResponseData){
                                        // The label shows the full formatted date, unlike
                                        // renderUI, which builds the text from birthYear and
                                        // birthday.
                                        birthday_tv.setText(date);
                                    }else{
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Stores the search setting chosen with the radio group and sends it to the server. Returns at
     * once when the fragment is detached, when the data has not loaded yet, or when the value is
     * unchanged.
     */
    private void searchSetting(int value){
        if(!isAdded()){
            return;
        }

        // The unchanged-value check is what keeps renderUI's programmatic setChecked from sending
        // a request.
        if(userData == null || userData.searchSetting == value){
            return;
        }

        // The local value is set before the request and stays even if the request fails; only a
        // server error is shown.
        userData.searchSetting = value;

        UpdateUserDataObject object = new UpdateUserDataObject();
        object.ownerId = userID;
        object.key = "searchSetting";
        object.value = Integer.toString(value);

        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), object, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object response) {
                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                    // A success needs no follow-up, because the radio button already shows the new
                    // state.
                    if(!(response instanceof ResponseData)){
                        Helper.showServerError(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Same flow as searchSetting, for the rank setting: 0 means open and 1 means close. The local
     * value is set first, and only failures are reported.
     */
    private void settingRank(int value){
        if(!isAdded()){
            return;
        }

        if(userData == null || userData.rankSetting == value){
            return;
        }

        userData.rankSetting = value;

        UpdateUserDataObject object = new UpdateUserDataObject();
        object.ownerId = userID;
        object.key = "rankSetting";
        object.value = Integer.toString(value);

        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), object, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object response) {
                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                    if(!(response instanceof ResponseData)){
                        Helper.showServerError(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Static, so it uses the static views and flags from the most recent instance, and findViews
     * must have run before it. It needs the read, write and camera permissions all granted before
     * image editing is allowed.
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have read, write and camera permission
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        // A single missing permission is enough to request all three again.
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {

            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    ACCESS_FINE_LOCATION_CODE
            );

            // While the request is pending, image editing stays locked. The result arrives through
            // the host activity's listener, which unlocks it when permission is granted.
            header.setEnabled(false);
            user_icon.setEnabled(false);
            im_camera.setVisibility(View.GONE);
            bg_camera.setVisibility(View.GONE);

        }else{
            // With every permission granted, images become editable only when neither isVS nor
            // isCoach is set. In the isCoach mode renderUI locks them again.
            if(!isVS && !isCoach) {
                header.setEnabled(true);
                user_icon.setEnabled(true);
                im_camera.setVisibility(View.VISIBLE);
                bg_camera.setVisibility(View.VISIBLE);
            }
        }
    }
}
