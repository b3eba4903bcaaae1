/*
 * Screen for adding one exercise action to a worksheet, fed by an ActionObject and a
 * CurriculumData read from intent extras. onCreate finds the views, fills the value selectors from
 * the action's default values and hides the rows whose unit string is empty. It also asks the
 * server for a history summary to show. A tag picked in ChangeActionTagActivity comes back as a
 * Tag event on EventBus. The add button builds an ActionGroupCreateActions request, sends it,
 * posts the returned ActionGroup on EventBus and finishes with result code 1, which tells the
 * caller to close as well.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ValueSelector;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupCreateActions;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.ui.WebView.YouTuBeActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddNewActionActivity extends AppCompatActivity {

    private SimpleDraweeView action_IV;
    private TextView actionNameTv;
    private TextView actionNameENTv;
    private ValueSelector groups_VS;
    private ValueSelector operation_VS;
    private ValueSelector load1_VS;
    private ValueSelector load2_VS;
    private ValueSelector duration_VS;
    private ValueSelector restTime_VS;
    /**
     * Each row container is paired with its divider line, and initData hides both together when
     * the action has no unit for that field.
     */
    private View operation_RL;
    private View operation_line;
    private View load1_RL;
    private View load1_line;
    private View load2_RL;
    private View load2_line;
    private View duration_RL;
    private View duration_line;

    private TextView tag_selectTV;
    private TextView history_TV;

    private Button add_new_action_bt;


    /**
     * Set in initData from the "ADD_NEW_ACTION" extra and read throughout. The code does not check
     * it for null, so the extra must be present.
     */
    private ActionObject actionObject;
    /**
     * Supplies the worksheet id and owner id used by both server requests, and is forwarded to the
     * tag screen.
     */
    private CurriculumData curriculumData;


    /**
     * Handles plain clicks on the image, the add button, the tag text and the two load selectors.
     * The load selectors also get vsClick for their own button events.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.add_new_action_bt:
                    addNewAction();
                    break;
                case R.id.action_IV:
                      Intent yt_intent = new Intent(AddNewActionActivity.this, YouTuBeActivity.class);
                      // The video id is taken by removing the fixed watch-page prefix from the
                      // URL, so a URL in any other form is passed on unchanged.
                      yt_intent.putExtra("VIDEO_ID", actionObject.actVideoUrl.replace("https://www.youtube.com/watch?v=",""));
                      startActivity(yt_intent);
                      break;
                case R.id.tag_selectTV:
                    changeTags();
                    break;
                // Switching to a unit that is still zero converts the other unit's value into it
                case R.id.load1_VS:
                    // A tap on the unit that already holds the load does nothing. For example,
                    // with kg at 0 and lb at 100, tapping kg sets kg to Helper.lbToKg(100) and lb
                    // to 0. Only one of the two selectors is left non-zero, and addNewAction
                    // relies on that to pick the unit.
                    if(load1_VS.getValue()==0){
                        load1_VS.setValue((double)Helper.lbToKg(load2_VS.getValue()));
                        load2_VS.setValue(0);
                    }
                    break;
                case R.id.load2_VS:
                    if(load2_VS.getValue()==0){
                        load2_VS.setValue((double)Helper.kgToLb(load1_VS.getValue()));
                        load1_VS.setValue(0);
                    }
                    break;
            }
        }
    };

    /**
     * Written only by tagChangeEventBus. It stays null until a tag is chosen, and in that case
     * addNewAction leaves the tag fields of the request unset.
     */
    private Tag tag;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is released only in onDestroy, so the Tag event still arrives while
        // ChangeActionTagActivity covers this screen and it is stopped.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_add_new_action);

        // setStatusBarColor exists only from API 21, hence the version guard before recolouring
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.app_name));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // findViews must run first, because initData writes into the views and setLinstener
        // attaches listeners to them.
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
        super.onRestart();;
    }
    @Override
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Up navigation acts like Back and returns true without passing the item to super.
            case android.R.id.home:
                super.onBackPressed();
              return true;
            // Result 1 asks the calling screen to close too, the same rule this activity follows
            // in onActivityResult. The item then still falls through to super.
            case R.id.menu_close:
                setResult(1);
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_select_menu, menu);
        return true;
    }

    /**
     * Runs on the main thread because it updates tag_selectTV. A non-zero tagColor is turned into
     * a colour resource looked up by name, e.g. tagColor 3 gives "classColor3", so each colour
     * number in use needs a matching resource. Colour 0 falls back to black.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tagChangeEventBus(Tag tag){
        this.tag = tag;
        tag_selectTV.setText(tag.tagName);
        if(this.tag.tagColor != 0) {
            tag_selectTV.setTextColor(getResources().getColor(getResources().getIdentifier("classColor" + this.tag.tagColor, "color", getPackageName())));
        }else{
            tag_selectTV.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void findViews(){
        action_IV = findViewById(R.id.action_IV);
        actionNameTv = findViewById(android.R.id.text1);
        actionNameENTv = findViewById(android.R.id.text2);
        tag_selectTV = findViewById(R.id.tag_selectTV);
        history_TV = findViewById(R.id.history_TV);
        add_new_action_bt = findViewById(R.id.add_new_action_bt);
        groups_VS = findViewById(R.id.groups_VS);
        // The upper bound of 20 also caps how many ActionData entries addNewAction adds to the
        // request.
        groups_VS.setMinValue(1);
        groups_VS.setMaxValue(20);
        operation_VS = findViewById(R.id.operation_VS);
        operation_VS.setMinValue(1);
        load1_VS = findViewById(R.id.load1_VS);
        load2_VS = findViewById(R.id.load2_VS);
        duration_VS = findViewById(R.id.duration_VS);
        duration_VS.setMinValue(1);
        restTime_VS = findViewById(R.id.restTime_VS);
        // Rest time moves in steps of 5 starting at 5, and initData rounds the preset value to fit
        // this grid.
        restTime_VS.setMinValue(5);
        restTime_VS.setSkip(5);
        operation_RL = findViewById(R.id.operation_LL);
        operation_line = findViewById(R.id.operation_line);
        load1_RL = findViewById(R.id.load1_RL);
        load1_line = findViewById(R.id.load1_line);
        load2_RL = findViewById(R.id.load2_RL);
        load2_line = findViewById(R.id.load2_line);
        duration_RL = findViewById(R.id.duration_RL);
        duration_line = findViewById(R.id.duration_line);
    }
    private void initData(){
        // Neither extra is null-checked, and the next lines dereference curriculumData.workSheet
        // and actionObject directly.
        actionObject = (ActionObject) getIntent().getSerializableExtra("ADD_NEW_ACTION");
        curriculumData = (CurriculumData)getIntent().getSerializableExtra("CURRICULUM_DATA");


        // Asks for the user's past summary of this action, keyed by owner and nornetroActionId.
        // The reply arrives asynchronously, so history_TV may still be empty if addNewAction runs
        // first.
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.ownerId = curriculumData.workSheet.ownerId;
        sendDataObject.nornetroActionId = actionObject.nornetroActionId;
        DownloadTask.getInstance().getMyAGSummaryOfNornetroId(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object serverObject) {
                if(serverObject instanceof ResponseData){
                    ResponseData responseData = (ResponseData)serverObject;
                    // A non-empty summary shows the text and its title. An empty summary, or any
                    // reply that is not a ResponseData, hides both.
                    if(!TextUtils.isEmpty(responseData.summary)){
                        history_TV.setText(responseData.summary);
                        findViewById(R.id.history_title_TV).setVisibility(View.VISIBLE);
                    }else{
                        history_TV.setVisibility(View.GONE);
                        findViewById(R.id.history_title_TV).setVisibility(View.GONE);
                    }
                }else{
                    history_TV.setVisibility(View.GONE);
                    findViewById(R.id.history_title_TV).setVisibility(View.GONE);
                }
            }
        });

        actionNameTv.setText(actionObject.actionName);

        actionNameENTv.setText(actionObject.actionNameEN);
        actionNameENTv.setVisibility(View.VISIBLE);
        action_IV.setImageURI(actionObject.actImageUrl);

        groups_VS.setValue(1);
        // Rounds down to a multiple of 5 to match the selector's step, e.g. 47 becomes 45. Values
        // of 5 or less, including zero or negative ones, become 5.
        if(actionObject.restTime > 5) {
            restTime_VS.setValue(actionObject.restTime - (actionObject.restTime % 5));
        }else {
            restTime_VS.setValue(5);
        }
        restTime_VS.setUnit_TV(getString(R.string.sec));

        // An empty unit means the action has no such field. addNewAction checks the same string
        // and sends 0 with an empty unit instead of reading the hidden selector.
        if(TextUtils.isEmpty(actionObject.operationUnit)){
            operation_RL.setVisibility(View.GONE);
            operation_line.setVisibility(View.GONE);
        }else{
           operation_VS.setValue(actionObject.operation);
        }

        if(TextUtils.isEmpty(actionObject.loadUnit)){
            load1_RL.setVisibility(View.GONE);
            load1_line.setVisibility(View.GONE);
            load2_RL.setVisibility(View.GONE);
            load2_line.setVisibility(View.GONE);
        }else {
            // Both load rows are shown once any load unit exists. Row 1 is labelled kg and row 2
            // lb.
            load1_VS.setUnit_TV(getString(R.string.kg,""));
            load2_VS.setUnit_TV(getString(R.string.lb,""));

            // Only the exact string "kg" goes to the kg selector. Any other non-empty unit is
            // treated as pounds.
            if (actionObject.loadUnit.equals("kg")) {
                load1_VS.setValue(actionObject.load);
                load2_VS.setValue(0);
            } else {
                load1_VS.setValue(0);
                load2_VS.setValue(actionObject.load);
            }
        }

        if(TextUtils.isEmpty(actionObject.durationUnit)){
            duration_RL.setVisibility(View.GONE);
            duration_line.setVisibility(View.GONE);
        }else{
            duration_VS.setUnit_TV(getString(R.string.sec));
            duration_VS.setValue(actionObject.duration);
        }


    }
    private void queryDataBase(){

    }
    private void setSystemServices(){

    }
    private void setAdapter(){

    }
    private void setLinstener(){
        // The load selectors take both the plain click listener and the selector's own button
        // listener, so a unit switch can come from either path.
        action_IV.setOnClickListener(clickListener);
        add_new_action_bt.setOnClickListener(clickListener);
        load1_VS.setOnClickListener(clickListener);
        load2_VS.setOnClickListener(clickListener);
        tag_selectTV.setOnClickListener(clickListener);
        load1_VS.setOnButtonClickLitener(vsClick);
        load2_VS.setOnButtonClickLitener(vsClick);
    }
    private void saveData(){

    }
    private void restoreObject(){

    }
    private void releaseObject(){

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is acted on, whatever the requestCode. It passes the close request on
        // to this screen's caller.
        switch (resultCode){
            case 1:
                setResult(1);
                finish();
                break;
        }
    }
    /**
     * The chosen tag is not returned as an activity result. ChangeActionTagActivity delivers it
     * through EventBus to tagChangeEventBus.
     */
    public void changeTags(){
        Intent intent = new Intent(this, ChangeActionTagActivity.class);
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        intent.putExtra("IS_ADD_TAG_TO_WORK_SHEEP", true);
        startActivity(intent);

    }
    /**
     * Applies the same zero-target kg/lb conversion as clickListener, for clicks reported through
     * ValueSelector's button listener.
     */
    ValueSelector.OnButtonClickListener vsClick = new ValueSelector.OnButtonClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.load1_VS:
                    if(load1_VS.getValue()==0){
                        load1_VS.setValue((double)Helper.lbToKg(load2_VS.getValue()));
                        load2_VS.setValue(0);
                    }
                    break;
                case R.id.load2_VS:
                    if(load2_VS.getValue()==0){
                        load2_VS.setValue((double)Helper.kgToLb(load1_VS.getValue()));
                        load1_VS.setValue(0);
                    }
                    break;
            }
        }
    };
    /**
     * Copies the selector values into one ActionData for the chosen action and sends it as a new
     * action group for the worksheet.
     */
    private void addNewAction(){
        ActionGroupCreateActions actionGroupCreateActions = new ActionGroupCreateActions();
        actionGroupCreateActions.workSheetId = curriculumData.workSheet.id;
        actionGroupCreateActions.ownerId = curriculumData.workSheet.ownerId;
        actionGroupCreateActions.createBy = NorneTroApplication.getUserData().userId;
        actionGroupCreateActions.nornetroActionId = actionObject.nornetroActionId;
        if(tag != null) {
            actionGroupCreateActions.tagName = tag.tagName;
            actionGroupCreateActions.tagColor = tag.tagColor;
        }

        actionGroupCreateActions.actionDataFN = new ArrayList<ActionData>();

        ActionData actionData = new ActionData();
        // Operation, load and duration follow the same rule: send the selector value with its unit
        // when the action has that unit, or 0 with an empty unit when it does not.
        if(!TextUtils.isEmpty(actionObject.operationUnit)) {
            actionData.operation = operation_VS.getValue();
            actionData.operationUnit = actionObject.operationUnit;
        }else {
            actionData.operation = 0;
            actionData.operationUnit = "";
        }
        if(!TextUtils.isEmpty(actionObject.loadUnit)) {
            // The unit is chosen by which selector is non-zero. For example, kg 60 and lb 0 sends
            // 60 "kg", while kg 0 and lb 130 sends 130 "lb". The int cast drops any fraction left
            // by a conversion, e.g. 22.7 becomes 22.
            if (load2_VS.getValue() == 0) {
                actionData.load = (int) load1_VS.getValue();
                actionData.loadUnit = "kg";
            } else {
                actionData.load = (int) load2_VS.getValue();
                actionData.loadUnit = "lb";
            }
        }else{
            actionData.load = 0;
            actionData.loadUnit = "";
        }

        if(!TextUtils.isEmpty(actionObject.durationUnit)) {
            actionData.duration = (int) duration_VS.getValue();
            actionData.durationUnit = actionObject.durationUnit;
        }else {
            actionData.duration = 0;
            actionData.durationUnit = "";
        }
        // Rest time is always sent, even when the other fields are hidden. The selector's minimum
        // of 5 keeps it at 5 or more.
        actionData.restTime = (int)restTime_VS.getValue();
        // New sets always start with an RPE of 1.
        actionData.rpe = 1;
        actionData.muscle = actionObject.muscle;
        actionData.wtype = actionObject.wtype;

        int groups = (int)groups_VS.getValue();
        // The same ActionData instance is added once per group, e.g. 3 groups give three
        // references to one object. Changing one entry later changes them all.
        for(int i = 0; i<groups; i++){
            actionGroupCreateActions.actionDataFN.add(actionData);
        }
        // actionDataTG points to the same list as actionDataFN rather than a copy.
        actionGroupCreateActions.actionDataTG = actionGroupCreateActions.actionDataFN;

        DownloadTask.getInstance().actionGroupCreateActions(getApplication(), actionGroupCreateActions , new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object serverObject) {
                // On success, the history text currently shown is attached to the returned group
                // before it is posted, so subscribers get the summary without a new request. Any
                // other reply shows a server error and keeps the screen open.
                if(serverObject instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) serverObject;
                    ActionGroup actionGroupResponse = responseData.actionGroup;
                    actionGroupResponse.actionSummary = history_TV.getText().toString();
                    EventBus.getDefault().post(actionGroupResponse);

                    setResult(1);
                    finish();
                }else{
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }
}
