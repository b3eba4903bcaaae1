/*
 * Home screen of the watch app, with two buttons that open the user-data and curriculum screens.
 * The screen also has a clock that shows the time as 24-hour HH:mm. The clock is set only from the
 * three ambient callbacks, which setAmbientEnabled in onCreate allows the system to call.
 */
package fit.nornetro.androidapp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fit.nornetro.andriodapp.R;
import fit.nornetro.androidapp.ui.userdata.UserDataActivity;
import fit.nornetro.androidapp.ui.worksheet.CurriculumActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends WearableActivity implements View.OnClickListener {

    private Button user_data_bt, work_sheet_bt;
    private TextView mClockView;

    /**
     * The format is shared static state and is used only from the ambient callbacks on the main
     * thread.
     */
    private static final SimpleDateFormat AMBIENT_DATE_FORMAT =
            new SimpleDateFormat("HH:mm", Locale.TAIWAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before setAmbientEnabled so that mClockView exists before any ambient
        // callback uses it.
        initView();
        setAmbientEnabled();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        // The clock text is refreshed before the superclass callback, both on entering ambient
        // mode and on each later ambient update.
        mClockView.setText(AMBIENT_DATE_FORMAT.format(new Date()));
        super.onEnterAmbient(ambientDetails);
    }

    @Override
    public void onUpdateAmbient() {
        mClockView.setText(AMBIENT_DATE_FORMAT.format(new Date()));
        super.onUpdateAmbient();
    }

    @Override
    public void onExitAmbient() {
        mClockView.setText(AMBIENT_DATE_FORMAT.format(new Date()));
        super.onExitAmbient();
    }

    private void initView() {
        user_data_bt = findViewById(R.id.user_data_bt);
        work_sheet_bt = findViewById(R.id.work_sheet_bt);
        mClockView = findViewById(R.id.clock);

        user_data_bt.setOnClickListener(this);
        work_sheet_bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id, and both buttons share this listener; any other id does
        // nothing.
        switch (v.getId()) {

            case R.id.user_data_bt:
                startActivity(new Intent(this, UserDataActivity.class));
                break;

            case R.id.work_sheet_bt:
                startActivity(new Intent(this, CurriculumActivity.class));
                break;
        }
    }
}
