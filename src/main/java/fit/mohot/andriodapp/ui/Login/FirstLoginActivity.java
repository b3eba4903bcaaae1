/*
 * Collects height, weight, gender and user type on a first-login screen, uploads them, then loads
 * the user's profile and opens the main screen. onCreate reads the intent extras into the welcome
 * text, the preset gender and the image URL, then attaches one shared click listener to the two
 * measurement fields and the complete button. The weight and height wheel dialogs store kilograms
 * and centimetres in fields that the complete button reads. They also share one unit-system index,
 * so picking a system in either dialog redraws both fields in that system. Completion chains two
 * server calls: the upload must return a String before the profile fetch runs, and only a
 * ResponseData result stores the user and leaves the screen.
 */
package fit.mohot.andriodapp.ui.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.HWWheelDialog;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.UpLoadUserData;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.Arrays;

public class  FirstLoginActivity extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;

    private RadioGroup gender_rg,user_type_rg;
    private TextView height_et, weight_et;
    private Button complete_bt;
    /**
     * Height in whole centimetres, whichever unit the user picked; 0 means not chosen yet, which
     * blocks completion and stops the weight dialog from redrawing the height text.
     */
    private int hight;
    /**
     * Weight in whole kilograms; 0 has the same meaning as for the height field.
     */
    private int weight;

    /**
     * Unit-system index from the dialogs' second wheel: 0 is metric and 1 is British. Both dialogs
     * read and write it, and it decides the system string that is uploaded and the flag that is
     * saved after the upload.
     */
    private int selectSystemPosition = 0;
    /**
     * Profile image URL from the intent. It may be null; the upload then leaves its image URL
     * unset, while the stored user data still receives null.
     */
    private String image_url;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlogin);
        // Status bar colouring needs API 21, so older devices keep the theme's status bar.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is whatever MyContextWrapper.wrap returns, so resource
        // lookups such as getString go through it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }


    /**
     * Back does nothing here, so the only finish call on this screen is the one after a successful
     * profile fetch.
     */
    @Override
    public void onBackPressed() {
        //不要呼叫super.onBackPressed()
    }

    private void setSystemServices(){

    }

    private void findViews() {
        gender_rg = (RadioGroup)findViewById(R.id.gender_rg);
        height_et =  (TextView)findViewById(R.id.height_et);
        weight_et =  (TextView)findViewById(R.id.weight_et);
        complete_bt = (Button) findViewById(R.id.complete_bt);
        user_type_rg = (RadioGroup)findViewById(R.id.user_type_rg);

    }

    private void initData(){
        TextView welcome_tv = (TextView)findViewById(R.id.welcome_tv);
        // A missing name still fills the welcome format, using an empty string in place of the
        // name.
        if(getIntent().getStringExtra("NAME_TAG")!=null){
            welcome_tv.setText(getString(R.string.welcome_title,getIntent().getStringExtra("NAME_TAG")));
        }else {
            welcome_tv.setText(getString(R.string.welcome_title,""));
        }
        image_url = getIntent().getStringExtra("IMAGE_URL_TAG");
        // The extra defaults to true, so an intent without it preselects male. This runs before
        // setLinstener, so this initial check does not reach the colour listener.
        if(getIntent().getBooleanExtra("GENDER_TAG",true)){
            gender_rg.check(R.id.male_rb);
        }else {
            gender_rg.check(R.id.female_rb);
        }

    }

    /**
     * One listener serves three views and switches on the clicked view's id; a new dialog is built
     * on every click, even for the complete button, where it is never shown.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HWWheelDialog hwWheelDialog = new HWWheelDialog(FirstLoginActivity.this);
            switch (view.getId()){
                case R.id.weight_et:{
                    // Two item lists are passed, one for each unit system; the second wheel lists
                    // the systems and starts at the last chosen index. setSelection1 takes a list
                    // index, not a weight value.
                    hwWheelDialog
                            .setTitle(getString(R.string.weight))
                            .setItems1(Arrays.asList(getResources().getStringArray(R.array.metric_system_weight)),
                                    Arrays.asList(getResources().getStringArray(R.array.british_system_weight)))
                            .setSelection1(30)
                            .setItems2(Arrays.asList(getString(R.string.metric_system), getString(R.string.british_system)))
                            .setWheelViewText(getString(R.string.kg,""),getString(R.string.lb,""))
                            .setSelection2(selectSystemPosition)
                            .setOnDialogItemClickListener(new HWWheelDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int i, String s, int position, String system) {
                                    // Saving the system here also sets where the height dialog's
                                    // system wheel starts, and which system string is uploaded.
                                    selectSystemPosition = position;
                                    if(position == 0){
                                        weight_et.setText(getString(R.string.kg, s));
                                        // Integer.valueOf needs the item to be digits only; for
                                        // example, the item "70" stores 70 kg.
                                        weight = Integer.valueOf(s);
                                        // Redraws a height already chosen in the newly chosen
                                        // system so both fields show the same units.
                                        if(hight !=0){
                                            height_et.setText(getString(R.string.cm, Integer.toString(hight)));
                                        }
                                    }else if (position == 1){
                                        weight_et.setText(getString(R.string.lb, s));
                                        // British weights are converted to kilograms, and the cast
                                        // drops any fraction from the conversion, so the field
                                        // still holds whole kilograms.
                                        weight = (int)Helper.lbToKg(Integer.valueOf(s));
                                        if(hight !=0){
                                            // Height stays stored in centimetres and is only
                                            // converted for display; this text comes straight from
                                            // Helper.cmToIn, without a unit format string.
                                            height_et.setText(Helper.cmToIn(hight));
                                        }
                                    }

                                }
                            }).show();
                }break;
                case R.id.height_et:{
                    // Same dialog set-up as for weight, but with height lists and an empty unit
                    // suffix for the British side.
                    hwWheelDialog
                            .setTitle(getString(R.string.height))
                            .setItems1(Arrays.asList(getResources().getStringArray(R.array.metric_system_height)),
                                    Arrays.asList(getResources().getStringArray(R.array.british_system_hight)))
                            .setSelection1(50)
                            .setItems2(Arrays.asList(getString(R.string.metric_system), getString(R.string.british_system)))
                            .setWheelViewText(getString(R.string.cm,""),"")
                            .setSelection2(selectSystemPosition)
                            .setOnDialogItemClickListener(new HWWheelDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int i, String s, int position, String system) {
                                    selectSystemPosition = position;
                                    if(position == 0){
                                        height_et.setText(getString(R.string.cm, s));
                                        // Metric height items are parsed as whole centimetres, so
                                        // "170" stores 170.
                                        hight = Integer.valueOf(s);
                                        if(weight !=0){
                                            weight_et.setText(getString(R.string.kg, Integer.toString(weight)));
                                        }
                                    }else if (position == 1){
                                        // British height items are shown unchanged and passed as
                                        // text to Helper.inToCm; the cast truncates the result to
                                        // whole centimetres.
                                        height_et.setText(s);
                                        hight = (int)Helper.inToCm(s);
                                        if(weight !=0){
                                            // Converts the stored kilograms back to pounds for
                                            // display once the system switches to British.
                                            weight_et.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(weight))));
                                        }
                                    }
                                }
                            }).show();
                }break;
                case R.id.complete_bt:{
                    // Both values must have been picked through a dialog; if either is still 0, a
                    // toast is shown and no request is sent.
                    if(weight ==0 || hight == 0){
                        Helper.showToast(getApplicationContext(), getString(R.string.height_weight_error));
                        return;
                    }
                    // Disabled to stop repeat submissions while the requests run. It is re-enabled
                    // on an upload failure, and as soon as the profile fetch answers, whatever its
                    // result.
                    complete_bt.setEnabled(false);
                    UpLoadUserData upLoadUserData = new UpLoadUserData();
                    upLoadUserData.height = hight;
                    upLoadUserData.weight = weight;
                    // Anything other than the male button, including no selection, is sent as "f".
                    if(gender_rg.getCheckedRadioButtonId() == R.id.male_rb){
                        upLoadUserData.gender = "m";
                    }else {
                        upLoadUserData.gender = "f";
                    }

                    // User type is 1 only for the trainer button; the trainee button or no
                    // selection sends 0.
                    if(user_type_rg.getCheckedRadioButtonId() == R.id.trainer_rb){
                        upLoadUserData.userType = 1;
                    }else {
                        upLoadUserData.userType = 0;
                    }

                    if(image_url != null){
                        upLoadUserData.imageUrl = image_url;
                    }
                    // The system string follows the last choice made in either dialog, while
                    // height and weight are sent in cm and kg either way.
                    if(selectSystemPosition ==0){
                        upLoadUserData.system = "metric_system";
                    }else {
                        upLoadUserData.system = "british_system";
                    }

                    DownloadTask.getInstance().putUserData(getApplicationContext(), upLoadUserData, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object response) {
                            // The upload counts as successful only when the response is a String;
                            // any other value, including null, shows a server error.
                            if(response instanceof  String){
                                // Saves whether the user picked metric, which is true for index 0.
                                Helper.saveUserSystem( selectSystemPosition == 0);

                                // The profile is fetched only after the upload succeeds, using the
                                // user id that Helper returns for this activity.
                                DownloadTask.getInstance().getUserData(getApplicationContext(), Helper.getUserID(FirstLoginActivity.this), new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object response) {
                                        complete_bt.setEnabled(true);
                                        if(response instanceof ResponseData) {
                                            // A new ResponseData is filled from the reply's nested
                                            // userData. The server id goes into both userId and
                                            // id, and the image URL comes from the intent rather
                                            // than from the reply.
                                            ResponseData userData = new ResponseData();
                                            ResponseData temp = (ResponseData)response;
                                            userData.email = temp.userData.email;
                                            userData.userId = temp.userData.id;
                                            userData.id = temp.userData.id;
                                            userData.imageUrl = image_url;
                                            userData.userName = temp.userData.userName;
                                            userData.subType = temp.userData.subType;
                                            // The user is set on NorneTroApplication before
                                            // MainActivity is started.
                                            NorneTroApplication.setUserData(userData);
                                            Intent time = new Intent(FirstLoginActivity.this, MainActivity.class);
                                            // With CLEAR_TOP, if a MainActivity is already in the
                                            // task, the activities above it are removed instead of
                                            // another copy being stacked on top.
                                            time.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            FirstLoginActivity.this.startActivity(time);
                                            // finish also removes this screen when no earlier
                                            // MainActivity was in the task.
                                            finish();
                                        }else{
                                            Helper.showServerError(getApplicationContext());
                                        }

                                    }
                                });

                            }else{
                                complete_bt.setEnabled(true);
                                Helper.showServerError(getApplicationContext());
                            }
                        }
                    });


                }break;
            }

        }
    };

    /**
     * Each radio group recolours its two buttons, giving the checked one black text and the other
     * white.
     */
    private void setLinstener(){
        weight_et.setOnClickListener(onClickListener);
        height_et.setOnClickListener(onClickListener);
        complete_bt.setOnClickListener(onClickListener);
        gender_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.male_rb){
                    ((RadioButton)findViewById(R.id.male_rb)).setTextColor(getResources().getColor(R.color.black));
                    ((RadioButton)findViewById(R.id.female_rb)).setTextColor(getResources().getColor(R.color.white));
                }else {
                    ((RadioButton)findViewById(R.id.female_rb)).setTextColor(getResources().getColor(R.color.black));
                    ((RadioButton)findViewById(R.id.male_rb)).setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        user_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than trainee gives the trainer button the checked colour.
                if(i == R.id.trainee_rb){
                    ((RadioButton)findViewById(R.id.trainee_rb)).setTextColor(getResources().getColor(R.color.black));
                    ((RadioButton)findViewById(R.id.trainer_rb)).setTextColor(getResources().getColor(R.color.white));
                }else {
                    ((RadioButton)findViewById(R.id.trainer_rb)).setTextColor(getResources().getColor(R.color.black));
                    ((RadioButton)findViewById(R.id.trainee_rb)).setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    private void queryDataBase(){
    }

    private void setAdapter(){
    }

    private void saveData(){

    }

    private void restoreObject(){

    }

    private void releaseObject() {

    }
}
