/*
 * Edits the values of one workout action, received as an EditActionData extra, and sends the
 * result back over EventBus. initData reads the extra and hides each row whose unit string is
 * empty. It also sets each EditActionCheckBox's range, step, decimals and unit label from those
 * unit strings, then checks the field chosen by touchIndex. The checked field, tracked in
 * changeEVC, is what the plus and minus buttons step, with a Handler repeating the step during a
 * long press. editData turns the shown values back into data's units before data is posted on
 * save, or passed on to CalculatorActivity.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CurriculumMenuView;
import fit.mohot.andriodapp.View.EditActionCheckBox;
import fit.mohot.andriodapp.ui.Calculator.CalculatorActivity;
import fit.mohot.andriodapp.util.Helper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditActionActivity extends BaseCurriculumAppCompatActivity {

    /**
     * When true, onCreate restores saved state from the bundle and onSaveInstanceState writes it.
     */
    private static boolean __prototype_z_enable_save_state = true;
    EditActionCheckBox load1_EAC,load2_EAC,load3_EAC,duration_EAC,operation_EAC,restTime_EAC;
    /**
     * changeEVC is the field the plus and minus buttons act on. It is set by the checked listener
     * and the click listener, and found again on demand by incrementValue and decrementValue.
     */
    EditActionCheckBox rpe_EAC,changeEVC;
    Button edit_BT,edit_and_start_BT;
    /**
     * Holds every steppable field in the order operation, load1, load2, load3, duration, rest
     * time, RPE. Unchecking and the search for the checked field both walk this list, so the first
     * checked box in this order wins.
     */
    @AutoRestore List<EditActionCheckBox> editActionCheckBoxList;
    View plusButton, minusButton;
    TextView duration_tv,operation_tv;
    private CurriculumMenuView curriculumMenuView;
    /**
     * The action being edited, taken from the intent in initData; editData writes the edited
     * values back into its actionData before it leaves the activity.
     */
    @AutoRestore EditActionData data;
    View operation_LL,operation_line,load1_RL,load2_RL,load3_RL,duration_RL,load1_line,load2_line,load3_line,duration_line;
    /**
     * Set by a long press and cleared on finger up or cancel; the repeating runnables keep
     * stepping only while their flag stays true.
     */
    private boolean  plusButtonIsPressed = false;
    private boolean minusButtonIsPressed = false;
    /**
     * Delay in milliseconds between automatic steps while plus or minus is held.
     */
    private final long REPEAT_INTERVAL_MS = 10;
    Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is handed over before super.onCreate, so the annotated fields are filled in
        // before any view setup below reads them.
        if (__prototype_z_enable_save_state && savedInstanceState != null) {
            EditActionActivityAutoSaveState.onRestoreInstanceState(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_action);
        // From Lollipop on, the translucent status bar flag is cleared so the status bar colour
        // can be set to black.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id .toolbar));
        getSupportActionBar().setTitle(getString(R.string.edit_action_value));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Order matters: findViews must bind the boxes before initData configures them from data,
        // and listeners are attached only after the initial values are in place.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button, so leaving this way neither saves nor
        // posts the edits.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.curriculum_menu, menu);
        curriculumMenuView =(CurriculumMenuView) menu.findItem(R.id.menu_icon).getActionView();
        // Calculator mode is on for every item except the last one of the group.
        curriculumMenuView.setCalculatorMode(!data.isLastItem);
        curriculumMenuView.setOnClickListener(new CurriculumMenuView.OnClickListener() {
            @Override
            public void onClickListener(View v, boolean isOpen) {
                // Opening the calculator first copies the current field values into data, so
                // CalculatorActivity gets the edited numbers and not the ones the screen started
                // with.
                if(data!=null){
                    editData();
                    Intent i = new Intent(EditActionActivity.this, CalculatorActivity.class);
                    i.putExtra("EDIT_ACTION_DATA",data);
                    startActivity(i);
                }
            }
        });
        curriculumMenuView.setDeleteOnClickListener(new CurriculumMenuView.OnClickListener() {
            @Override
            public void onClickListener(View v, boolean isOpen) {
                // Deleting marks the data and posts it on the EventBus, the same channel used for
                // saving, and then closes the screen.
                data.isdelete=true;
                EventBus.getDefault().post(data);
                finish();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Writes the annotated fields (data and the box list) into the bundle that onCreate
        // restores from.
        EditActionActivityAutoSaveState.onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    private void findViews() {
        rpe_EAC=(EditActionCheckBox)findViewById(R.id.rpe_EAC);
        // RPE is limited to whole steps from 1 to 5, and its text entry is off, so it can only
        // change through the plus and minus buttons.
        rpe_EAC.setRPE(true);
        rpe_EAC.setEditTextEnable(false);
        rpe_EAC.setMinValue(1);
        rpe_EAC.setMaxValue(5);
        operation_tv = (TextView)findViewById(R.id.operation_tv);
        duration_tv = (TextView)findViewById(R.id.duration_tv);
        operation_LL = findViewById(R.id.operation_LL);
        operation_line = findViewById(R.id.operation_line);
        load1_RL  = findViewById(R.id.load1_RL);
        load1_line  = findViewById(R.id.load1_line);
        load2_RL  = findViewById(R.id.load2_RL);
        load2_line  = findViewById(R.id.load2_line);
        load3_RL  = findViewById(R.id.load3_RL);
        load3_line  = findViewById(R.id.load3_line);
        duration_RL = findViewById(R.id.duration_RL);
        duration_line = findViewById(R.id.duration_line);
        minusButton = findViewById(R.id.minusButton);
        plusButton = findViewById(R.id.plusButton);
        edit_BT = (Button)findViewById(R.id.edit_BT);
        edit_and_start_BT = (Button)findViewById(R.id.edit_and_start_BT);
        operation_EAC=(EditActionCheckBox)findViewById(R.id.operation_EAC);
        operation_EAC.setMinValue(0);
        load1_EAC = (EditActionCheckBox)findViewById(R.id.load1_EAC);
        load2_EAC = (EditActionCheckBox)findViewById(R.id.load2_EAC);

        load3_EAC = (EditActionCheckBox)findViewById(R.id.load3_EAC);
        duration_EAC = (EditActionCheckBox)findViewById(R.id.duration_EAC);
        duration_EAC.setMinValue(1);
        restTime_EAC = (EditActionCheckBox)findViewById(R.id.restTime_EAC);
        restTime_EAC.setMinValue(0);
        // Rest time steps by 5 and never goes below 0, so holding minus from 20 goes to 15, 10, 5,
        // 0.
        restTime_EAC.setSkip(5);
        restTime_EAC.setUnit_TV(getString(R.string.sec));
        // The list order here decides which checked box incrementValue and decrementValue fall
        // back to.
        editActionCheckBoxList = new ArrayList<>();
        editActionCheckBoxList.add(operation_EAC);
        editActionCheckBoxList.add(load1_EAC);
        editActionCheckBoxList.add(load2_EAC);
        editActionCheckBoxList.add(load3_EAC);
        editActionCheckBoxList.add(duration_EAC);
        editActionCheckBoxList.add(restTime_EAC);
        editActionCheckBoxList.add(rpe_EAC);

    }

    private void initData() {load1_EAC = (EditActionCheckBox)findViewById(R.id.load1_EAC);
        load2_EAC = (EditActionCheckBox)findViewById(R.id.load2_EAC);
        // Reads the action passed by the caller under "EDIT_ACTION_DATA"; every later step in this
        // method reads its fields.
        data=(EditActionData)getIntent().getSerializableExtra("EDIT_ACTION_DATA");
        // The "edit and start" button only shows when the caller sets the "ACTION_GROUP_DATA"
        // flag.
        if(!getIntent().getBooleanExtra("ACTION_GROUP_DATA",false))
            edit_and_start_BT.setVisibility(View.GONE);

        if(TextUtils.isEmpty(data.actionData.operationUnit)){
            operation_LL.setVisibility(View.GONE);
            operation_line.setVisibility(View.GONE);
        }else{
            // The operation unit picks the box's setup. "level" is a whole number from 1 to 20.
            // "speed" uses one decimal, steps of 0.1 and a range of 0.8 to 20. "reps" keeps the
            // defaults. Any other unit is shown as its own label.
            if(data.actionData.operationUnit.equals("level")){
                operation_tv.setText(getString(R.string.load_3));
                operation_EAC.setValue(data.actionData.operation);
                operation_EAC.setMinValue(1);
                operation_EAC.setMaxValue(20);
            }else if(data.actionData.operationUnit.equals("speed")){
                operation_tv.setText("speed");
                operation_EAC.setUnit_TV(getString(R.string.load_4));
                operation_EAC.setSkip(0.1);
                operation_EAC.setDouble(true,1);
                operation_EAC.setMinValue(0.8);
                operation_EAC.setMaxValue(20);
                operation_EAC.setValue(data.actionData.operation);
            }else if(data.actionData.operationUnit.equals("reps")){
                operation_EAC.setValue(data.actionData.operation);
            }else {
                operation_tv.setText(""+data.actionData.operationUnit);
                operation_EAC.setValue(data.actionData.operation);
            }
        }
        if(TextUtils.isEmpty(data.actionData.loadUnit)){
            load1_RL.setVisibility(View.GONE);
            load1_line.setVisibility(View.GONE);
            load2_RL.setVisibility(View.GONE);
            load2_line.setVisibility(View.GONE);
            load3_RL.setVisibility(View.GONE);
            load3_line.setVisibility(View.GONE);
        }else{
            // A single-value load ("level", "incline", "cm", "inch") uses only the load3 row. Any
            // other unit uses the paired kg and lb rows, load1 and load2.
            if(data.actionData.loadUnit.equals("level") || data.actionData.loadUnit.equals("incline")){
                load1_RL.setVisibility(View.GONE);
                load1_line.setVisibility(View.GONE);
                load2_RL.setVisibility(View.GONE);
                load2_line.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.load3_tv)).setText(data.actionData.loadUnit);
                load3_EAC.setUnit_TV("level");
                load3_EAC.setMinValue(0);
                load3_EAC.setMaxValue(20);
                load3_EAC.setSkip(1);
                load3_EAC.setValue(data.actionData.load);
            }else if(data.actionData.loadUnit.equals("cm") || data.actionData.loadUnit.equals("inch")){
                load1_RL.setVisibility(View.GONE);
                load1_line.setVisibility(View.GONE);
                load2_RL.setVisibility(View.GONE);
                load2_line.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.load3_tv)).setText(getString(R.string.load_5));
                // For "cm" or "inch" loads the stored value is taken as centimetres and shown in
                // inches when the user is not on metric, so editData has to convert it back.
                if(Helper.userSystemIsMetricSystem()){
                    load3_EAC.setUnit_TV(getString(R.string.cm,""));
                    load3_EAC.setValue(data.actionData.load);
                }else{
                    load3_EAC.setUnit_TV(getString(R.string.inch,""));
                    load3_EAC.setValue(Helper.cmToInInt(data.actionData.load));
                }

                load3_EAC.setSkip(1);
            }else{
                load3_RL.setVisibility(View.GONE);
                load3_line.setVisibility(View.GONE);
                // In the kg/lb pair only one box holds a value and the other is 0. A "kg" load
                // goes in load1 with two decimals, and every other unit goes in load2. editData
                // and the listeners rely on this.
                load1_EAC.setUnit_TV(getString(R.string.kg,""));
                load2_EAC.setUnit_TV(getString(R.string.lb,""));
                if(data.actionData.loadUnit.equals("kg")){
                    load1_EAC.setValue(data.actionData.load);
                    load1_EAC.setDouble(true,2);
                    load2_EAC.setValue(0);
                }else{
                    load1_EAC.setValue(0);
                    load2_EAC.setValue(data.actionData.load);
                }
            }

        }
        if(TextUtils.isEmpty(data.actionData.durationUnit)){
            duration_RL.setVisibility(View.GONE);
            duration_line.setVisibility(View.GONE);
        }else {
            // The duration unit picks the setup. Seconds and "m" are whole numbers. "min" steps by
            // 0.5 from a minimum of 0.5 with one decimal. "cm" is shown in cm or converted to
            // inches depending on the user's system. Any other unit becomes the row label with no
            // unit text.
            if (data.actionData.durationUnit.equals("second") || data.actionData.durationUnit.equals("sec")) {
                duration_tv.setText(getString(R.string.duration));
                duration_EAC.setUnit_TV(getString(R.string.sec));
                duration_EAC.setValue(data.actionData.duration);
            } else if(data.actionData.durationUnit.equals("min")) {
                duration_EAC.setSkip(0.5);
                duration_EAC.setMinValue(0.5);
                duration_EAC.setDouble(true,1);
                duration_tv.setText(getString(R.string.duration));
                duration_EAC.setUnit_TV(getString(R.string.min));
                duration_EAC.setValue(data.actionData.duration);
            }else if(data.actionData.durationUnit.equals("cm") && Helper.userSystemIsMetricSystem()){
                duration_tv.setText(getString(R.string.duration_2));
                duration_EAC.setUnit_TV(getString(R.string.cm,""));
                duration_EAC.setValue(data.actionData.duration);
            }else if(data.actionData.durationUnit.equals("cm") && !Helper.userSystemIsMetricSystem()){
                duration_tv.setText(getString(R.string.duration_2));
                duration_EAC.setUnit_TV(getString(R.string.inch,""));
                // For non-metric users a centimetre duration is truncated to an int, then shown in
                // whole inches.
                duration_EAC.setValue(Helper.cmToInInt((int)data.actionData.duration));
            }else if(data.actionData.durationUnit.equals("m")){
                duration_tv.setText(getString(R.string.load_5));
                duration_EAC.setUnit_TV(data.actionData.durationUnit);
                duration_EAC.setValue((int)data.actionData.duration);
            } else {
                duration_tv.setText(data.actionData.durationUnit);
                duration_EAC.setUnit_TV("");
                duration_EAC.setValue((int)data.actionData.duration);
            }
        }
        restTime_EAC.setValue(data.actionData.restTime);
        rpe_EAC.setValue(data.actionData.rpe);
        // touchIndex picks which field starts out checked: 0 operation, 1 load, 2 duration, 3 rest
        // time, 4 RPE. Any other value leaves none checked.
        switch (data.touchIndex){
            case 0:
                operation_EAC.setCheck(true);
                break;
            case 1:
                // Select the load field that matches the stored load unit
                switch (data.actionData.loadUnit){
                    case "level":
                    case "incline":
                    case "cm":
                    case "inch":
                        load3_EAC.setCheck(true);
                        break;
                    case "kg":
                        load1_EAC.setCheck(true);
                        break;
                    default:
                        load2_EAC.setCheck(true);
                        break;
                }
                break;
            case 2:
                duration_EAC.setCheck(true);
                break;
            case 3:
                restTime_EAC.setCheck(true);
                break;
            case 4:
                rpe_EAC.setCheck(true);
                break;

        }
    }

    private void queryDataBase() {

    }

    private void setAdapter() {

    }

    private void setSystemServices() {

    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    private void restoreObject() {

    }

    /**
     * One shared checked listener and one shared click listener serve all fields, and each tells
     * fields apart by view id.
     */
    private void setLinstener() {
        operation_EAC.setOnCheckedListener(onCheckedListener);
        load1_EAC.setOnCheckedListener(onCheckedListener);
        load2_EAC.setOnCheckedListener(onCheckedListener);
        load3_EAC.setOnCheckedListener(onCheckedListener);
        duration_EAC.setOnCheckedListener(onCheckedListener);
        restTime_EAC.setOnCheckedListener(onCheckedListener);
        rpe_EAC.setOnCheckedListener(onCheckedListener);
        load1_EAC.setOnClickListener(clickListener);
        load2_EAC.setOnClickListener(clickListener);
        load3_EAC.setOnClickListener(clickListener);
        operation_EAC.setOnClickListener(clickListener);
        duration_EAC.setOnClickListener(clickListener);
        restTime_EAC.setOnClickListener(clickListener);
        rpe_EAC.setOnClickListener(clickListener);
        edit_BT.setOnClickListener(clickListener);
        edit_and_start_BT.setOnClickListener(clickListener);

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementValue();
            }
        });

        // A long press raises the flag and starts the repeating decrementer. It returns false, so
        // the long press is not consumed.
        minusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                minusButtonIsPressed = true;
                handler.post(new AutoDecrementer());
                return false;
            }
        });

        // Lifting the finger or cancelling the gesture clears the flag, which ends the repeat
        // chain at its next run. Returning false leaves the usual click and long-press handling in
        // place.
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && minusButtonIsPressed) {
                    minusButtonIsPressed = false;
                }
                return false;
            }
        });


        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementValue();
            }
        });

        // Mirrors the minus button: a long press starts the repeating incrementer until the touch
        // listener below clears the flag.
        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                plusButtonIsPressed = true;
                handler.post(new AutoIncrementer());
                return false;
            }
        });

        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && plusButtonIsPressed) {
                    plusButtonIsPressed = false;
                }
                return false;
            }
        });
    }
    /**
     * Each run steps the value once and schedules a new runnable 10 ms later. Holding for one
     * second gives about 100 steps, bounded by the field's maximum.
     */
    private class AutoIncrementer implements Runnable {


        @Override
        public void run() {
            if(plusButtonIsPressed){
                incrementValue();
                handler.postDelayed(new AutoIncrementer(), REPEAT_INTERVAL_MS);
            }

        }

    }
    /**
     * Same chain as AutoIncrementer, but it steps down toward the field's minimum while
     * minusButtonIsPressed stays true.
     */
    private class AutoDecrementer implements Runnable {


        @Override
        public void run() {
            if(minusButtonIsPressed){
                decrementValue();
                handler.postDelayed(new AutoDecrementer(), REPEAT_INTERVAL_MS);
            }

        }

    }
    /**
     * Runs when a field becomes checked. It hides the soft keyboard, unchecks every other field
     * and makes the checked one changeEVC.
     */
    EditActionCheckBox.OnCheckedListener onCheckedListener = new EditActionCheckBox.OnCheckedListener() {
        @Override
        public void onChecked(View v) {
            InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            for(EditActionCheckBox editActionCheckBox:editActionCheckBoxList){
                if(!editActionCheckBox.equals(v)){
                    editActionCheckBox.setCheck(false);
                }else{
                    changeEVC=editActionCheckBox;
                }
            }
            // Switching between the kg and lb boxes moves the load over. If the newly checked box
            // is 0, it takes the other box's value converted, and the other is zeroed. Example:
            // load1 0, load2 22 lb; checking load1 sets load1 to Helper.lbToKg(22) and load2 to 0.
            switch(v.getId()){
                case R.id.load1_EAC:
                    if(load1_EAC.getValue()==0){
                        load1_EAC.setValue(Helper.lbToKg(load2_EAC.getValue()));
                        load2_EAC.setValue(0);
                        changeEVC = load1_EAC;
                    }
                    break;
                case R.id.load2_EAC:
                    if(load2_EAC.getValue()==0){
                        load2_EAC.setValue(Helper.kgToLb(load1_EAC.getValue()));
                        load1_EAC.setValue(0);
                        changeEVC = load2_EAC;
                    }
                    break;
            }
        }
    };
    /**
     * Uses changeEVC while it is still checked; otherwise it takes the first checked box in list
     * order. The step is added only when the current value is below the maximum.
     */
    private void incrementValue(){
        if(changeEVC==null || !changeEVC.isChecked()){
            for(EditActionCheckBox editActionCheckBox:editActionCheckBoxList){
                if(editActionCheckBox.isChecked()){
                    changeEVC =editActionCheckBox;
                    break;
                }
            }
        }
        double value=changeEVC.getValue();
        if(value<changeEVC.getMaxValue()){
            changeEVC.setValue(value+changeEVC.getSkip());
        }

    }
    /**
     * Same lookup as incrementValue. It subtracts the step only when the current value is above
     * the minimum. Example for a "min" duration with minimum 0.5: 1.0 becomes 0.5, and a further
     * press leaves 0.5 unchanged.
     */
    private void decrementValue(){
        if(changeEVC==null || !changeEVC.isChecked()){
            for(EditActionCheckBox editActionCheckBox:editActionCheckBoxList){
                if(editActionCheckBox.isChecked()){
                    changeEVC =editActionCheckBox;
                    break;
                }
            }
        }
        double value=changeEVC.getValue();
        if(value>changeEVC.getMinValue()){
            changeEVC.setValue(value-changeEVC.getSkip());
        }

    }

    /**
     * Tapping a field checks it. The kg and lb boxes only react when they are 0, where they do the
     * same move-over as the checked listener. The two buttons save and close.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.rpe_EAC:
                    rpe_EAC.setCheck(true);
                    break;
                case R.id.operation_EAC:
                    operation_EAC.setCheck(true);
                    break;
                case R.id.load1_EAC:
                    // A nonzero load1 is left alone here, so tapping the box that already holds
                    // the load changes nothing.
                    if(load1_EAC.getValue()==0){
                        load1_EAC.setValue(Helper.lbToKg(load2_EAC.getValue()));
                        load2_EAC.setValue(0);
                        load1_EAC.setCheck(true);
                        changeEVC = load1_EAC;
                    }
                    break;
                case R.id.load2_EAC:
                    if(load2_EAC.getValue()==0){
                        load2_EAC.setValue(Helper.kgToLb(load1_EAC.getValue()));
                        load1_EAC.setValue(0);
                        load2_EAC.setCheck(true);
                        changeEVC = load2_EAC;
                    }
                    break;
                case R.id.load3_EAC:
                    load3_EAC.setCheck(true);
                    break;
                case R.id.duration_EAC:
                    duration_EAC.setCheck(true);
                    break;
                case R.id.restTime_EAC:
                    restTime_EAC.setCheck(true);
                    break;
                case R.id.edit_and_start_BT:
                    // "Edit and start" marks data to start and then runs the same save path as the
                    // edit button.
                    data.isStart = true;
                    // falls through to save and close
                case R.id.edit_BT:
                    // data is posted only after editData copies the field values into it, so the
                    // receiver gets the edited numbers; finish then closes the screen.
                    editData();
                    EventBus.getDefault().post(data);
                    finish();
                    break;

            }
        }
    };
        /**
         * Copies the shown values back into data.actionData in its stored units, undoing the
         * display conversions made in initData. Rest time and RPE are truncated to int. The
         * operation keeps decimals only for "speed".
         */
        private void editData(){
            data.actionData.restTime = (int)restTime_EAC.getValue();
            data.actionData.rpe = (int)rpe_EAC.getValue();
            if(!TextUtils.isEmpty(data.actionData.operationUnit) && data.actionData.operationUnit.equals("speed")){
                data.actionData.operation = operation_EAC.getValue();
            }else if(!TextUtils.isEmpty(data.actionData.operationUnit)) {
                data.actionData.operation = (int) operation_EAC.getValue();
            }
            // A "min" duration keeps its fraction. A "cm" duration shown in inches is turned back
            // into cm. Every other unit is truncated to a whole number.
            if(!TextUtils.isEmpty(data.actionData.durationUnit)) {
                if (data.actionData.durationUnit.equals("min")) {
                    data.actionData.duration = duration_EAC.getValue();
                } else if(data.actionData.durationUnit.equals("cm") && !Helper.userSystemIsMetricSystem()){
                    data.actionData.duration = Helper.inIntToCm((int)duration_EAC.getValue());
                } else {
                    data.actionData.duration = (int) duration_EAC.getValue();
                }
            }
            // For a "kg" load, only one nonzero box counts. load1 is used as is, and load2 is
            // turned from lb into kg. If both or neither are nonzero the load becomes 0. Example:
            // load1 0, load2 22 gives Helper.lbToKg(22).
            if(!TextUtils.isEmpty(data.actionData.loadUnit) && data.actionData.loadUnit.equals("kg")){
                if(load1_EAC.getValue()>0 && load2_EAC.getValue()==0){
                    data.actionData.load = load1_EAC.getValue();
                }else if(load2_EAC.getValue()>0 && load1_EAC.getValue()==0){
                    data.actionData.load = Helper.lbToKg(load2_EAC.getValue());
                }else{
                    data.actionData.load = 0;
                }
            }else if(!TextUtils.isEmpty(data.actionData.loadUnit) && data.actionData.loadUnit.equals("lb")){
                if(load1_EAC.getValue()>0 && load2_EAC.getValue()==0){
                    data.actionData.load = Helper.kgToLb(load1_EAC.getValue());
                }else if(load2_EAC.getValue()>0 && load1_EAC.getValue()==0){
                    data.actionData.load = (int)load2_EAC.getValue();
                }else{
                    data.actionData.load = 0;
                }
            }else if(!TextUtils.isEmpty(data.actionData.loadUnit) && data.actionData.loadUnit.equals("cm") && !Helper.userSystemIsMetricSystem()){
                data.actionData.load = Helper.inIntToCm(load3_EAC.getValue());
            }else if(!TextUtils.isEmpty(data.actionData.loadUnit)){
                data.actionData.load = (int)load3_EAC.getValue();
            }
        }
    }
