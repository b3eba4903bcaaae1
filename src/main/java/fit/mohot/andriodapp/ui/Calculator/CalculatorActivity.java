/*
 * Estimates the load a lifter can handle at each rep count from 1 to 15. The user enters a weight
 * and the number of reps done with it. The weight is divided by that rep count's percentage to get
 * a one-rep max, and that max is multiplied by every percentage to fill the list. Both input
 * fields share one change listener, so editing either one rebuilds the table. The table is also
 * filled at startup when the launching intent carries a valid load, rep count and unit.
 */
package fit.mohot.andriodapp.ui.Calculator;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.Adapter.RMAdapter;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.RMEditText;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class CalculatorActivity extends AppCompatActivity {

    private RecyclerView calculateRV;
    private RMEditText weight_ECT, rm_ETC;
    private TextView weight_TV;

    private RMAdapter adapter;
    /**
     * Each entry is the fraction of the one-rep max that can be lifted for index+1 reps: index 0
     * (one rep) is 1.0 and index 14 (fifteen reps) is 0.65. Its 15 entries set the 1 to 15 range
     * used by the rep field and by the loop in setAdapter.
     */
    private final double data[] = {1, 0.95, 0.93, 0.90, 0.87, 0.85, 0.83, 0.80, 0.77, 0.75, 0.70, 0.67, 0.67, 0.67, 0.65 };

    /**
     * Both the weight field and the reps field use this listener, so a change to either one
     * recomputes the whole table.
     */
    RMEditText.OnDataChangeListener mDataChangeListener	=	new RMEditText.OnDataChangeListener(){
        @Override
        public void onChange(View v) {
            setAdapter();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);

        getSupportActionBar().setTitle(getString(R.string.calculator));
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();

        super.onStart();
    }

    @Override
    protected void onResume() {
        renderUI();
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
        // The base context is wrapped before the activity uses it, so resources such as the unit
        // strings resolve through the wrapped context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's Up arrow behaves like Back and returns to the previous screen.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        weight_ECT = findViewById(R.id.weight_ECT);
        // Reps are limited to 1..15 so that reps-1 is always a valid index into data; weight has
        // only a lower bound.
        weight_ECT.setMinValue(1);
        rm_ETC = findViewById(R.id.rm_ETC);
        rm_ETC.setMinValue(1);
        rm_ETC.setMaxValue(15);
        rm_ETC.setValue(1);
        weight_TV = findViewById(R.id.weight_TV);

        calculateRV = findViewById(R.id.calculateRV);

        calculateRV.setLayoutManager(new MyLinearLayoutManager(this));
    }

    private void initData() {
        // The label shows kg or lb according to the device's measurement system, whatever unit is
        // stored in the intent data.
        if (Helper.userSystemIsMetricSystem()) {
            weight_TV.setText(getString(R.string.kg, ""));
        } else {
            weight_TV.setText(getString(R.string.lb, ""));
        }

        EditActionData editActionData = (EditActionData) getIntent().getSerializableExtra("EDIT_ACTION_DATA");
        String unit = editActionData.actionData.loadUnit;
        // The fields are prefilled and the table computed only when the action has a positive rep
        // count and load and its unit is kg or lb. Otherwise reps stay at 1 and the table stays
        // empty until a field changes.
        if (editActionData.actionData.operation > 0 && editActionData.actionData.load > 0 && !TextUtils.isEmpty(unit) && (unit.equals("kg") || unit.equals("lb"))) {
            weight_ECT.setValue(editActionData.actionData.load);
            rm_ETC.setValue(editActionData.actionData.operation);
            setAdapter();
        }
    }

    private void setAdapter() {
        // Input out of range is skipped rather than used to index past data, and the table keeps
        // its previous contents.
        if (weight_ECT.getValue()<1  || rm_ETC.getValue()<1 || rm_ETC.getValue()>15)
            return;

        // Example: 100 lifted for 5 reps uses data[4] = 0.87, which gives an estimated one-rep max
        // of about 114.94.
        double calWeight = weight_ECT.getValue() / data[(int) rm_ETC.getValue() -1];
        List<Double> calWeightList = new ArrayList<>();
        // Continuing the example, the entries run from 114.94 for 1 rep and about 109.20 for 2
        // down to about 74.71 for 15 (114.94 × 0.65).
        for (int i = 0; i < 15; i++) {
            calWeightList.add(calWeight * data[i]);
        }

        // The adapter is created and attached once; later changes only replace its data.
        if (adapter != null) {
            adapter.resetData(calWeightList);
        } else {
            adapter = new RMAdapter(this, calWeightList, data);
            calculateRV.setAdapter(adapter);
        }
    }

    private void setLinstener() {
        weight_ECT.setOnDataChangeListener(mDataChangeListener);
        rm_ETC.setOnDataChangeListener(mDataChangeListener);
    }

    private void queryDataBase() {
    }

    private void renderUI() {
    }

    private void saveData() {
    }

    private void restoreObject() {
    }

    private void releaseObject() {
    }

    private void setSystemServices() {
    }
}
