/*
 * Shows a nine-item yes/no health questionnaire of type "a" for one owner, the owner's BMI, and a
 * three-level warning built from the answers and the BMI. On each resume, initData starts two
 * requests through DownloadTask: one for the user's height and weight and one for the saved
 * answers. The answers come back as a list of "0"/"1" strings that renderUI copies onto the check
 * boxes. Each toggle writes its slot back into that list and sends the whole list to the server.
 * checkWarnData reads the check boxes and bmi to choose the warning text and colour.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConditionTypeAFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConditionTypeAFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the owner id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "ownerID";
    private TextView type_a_warn_tv, bmi_tv;
    private AppCompatCheckBox typeA_q1_cb, typeA_q2_cb, typeA_q3_cb, typeA_q4_cb, typeA_q5_cb
            , typeA_q6_cb, typeA_q7_cb, typeA_q8_cb, typeA_q9_cb;



    @AutoRestore
    String ownerID;
    @AutoRestore
    List<String> qaType;
    /**
     * Check boxes in question order, so position i here matches position i in qaType; findViews
     * refills it each time the view is built.
     */
    List<AppCompatCheckBox> keepCBType = new ArrayList<>();
    @AutoRestore
    UserData userData;
    /**
     * Stays null until the user-data request returns, and checkWarnData skips the BMI point while
     * it is null.
     */
    private Double bmi;


    public ConditionTypeAFragment() {
        // Required empty public constructor
    }

    public static ConditionTypeAFragment newInstance(String ownerID) {
        ConditionTypeAFragment fragment = new ConditionTypeAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ownerID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ownerID = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * findViews must run before setLinstener, which attaches mListener to the boxes that findViews
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_condition_type_a, container, false);
        findViews(view);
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
        // Runs on every resume, so returning to the fragment fetches both the user data and the
        // answers again.
        initData();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();

    }

    private void queryDataBase() {

    }

    private void releaseObject() {
    }

    private void setAdapter() {
    }


    private void saveData() {

    }

    private void setSystemServices() {

    }


    private void findViews(View view) {
        type_a_warn_tv = view.findViewById(R.id.type_a_warn_tv);
        bmi_tv = view.findViewById(R.id.bmi_tv);
        typeA_q1_cb = view.findViewById(R.id.typeA_q1_cb);
        typeA_q2_cb = view.findViewById(R.id.typeA_q2_cb);
        typeA_q3_cb = view.findViewById(R.id.typeA_q3_cb);
        typeA_q4_cb = view.findViewById(R.id.typeA_q4_cb);
        typeA_q5_cb = view.findViewById(R.id.typeA_q5_cb);
        typeA_q6_cb = view.findViewById(R.id.typeA_q6_cb);
        typeA_q7_cb = view.findViewById(R.id.typeA_q7_cb);
        typeA_q8_cb = view.findViewById(R.id.typeA_q8_cb);
        typeA_q9_cb = view.findViewById(R.id.typeA_q9_cb);
        // the view may be recreated, drop the check boxes of the old one
        keepCBType.clear();
        keepCBType.add(typeA_q1_cb);
        keepCBType.add(typeA_q2_cb);
        keepCBType.add(typeA_q3_cb);
        keepCBType.add(typeA_q4_cb);
        keepCBType.add(typeA_q5_cb);
        keepCBType.add(typeA_q6_cb);
        keepCBType.add(typeA_q7_cb);
        keepCBType.add(typeA_q8_cb);
        keepCBType.add(typeA_q9_cb);
    }


    private void initData() {

        // This request and the answers request below are independent, and their callbacks may
        // arrive in either order.
        DownloadTask.getInstance().getUserData(getActivity().getApplicationContext(), ownerID, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object mObject) {
                // Drops the result if the fragment was detached or its activity destroyed while
                // the request was running, since the views and resources are no longer usable.
                if((getActivity()==null||getActivity().isDestroyed())||!isAdded())
                    return;
                if(mObject instanceof ResponseData) {
                    userData = ((ResponseData)mObject).userData;
                    // Weight divided by the square of height over 100; for weight 70 and height
                    // 175 this is 70 / 3.0625 = 22.857, shown as "22.86".
                    bmi = userData.weight/(((double) userData.height*userData.height)/10000.0);
                    bmi_tv.setText(new DecimalFormat("#.##").format(bmi));
                    checkWarnData();


                }




            }
        });






        // Asks only for the type "a" answers, the same type the listener uses when saving.
        SendDataObject mSendDataObject = new SendDataObject();
        mSendDataObject.ownerId=ownerID;
        mSendDataObject.qaType="a";
        DownloadTask.getInstance().getUserQA(getActivity().getApplicationContext(), mSendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object mObject) {
                if((getActivity()==null||getActivity().isDestroyed())||!isAdded())
                    return;
                if(mObject instanceof ResponseData) {
                    qaType = ((ResponseData)mObject).userData.qaData;

                    renderUI();
                }

            }
        });

    }

    private void setLinstener() {
        typeA_q1_cb.setOnCheckedChangeListener(mListener);
        typeA_q2_cb.setOnCheckedChangeListener(mListener);
        typeA_q3_cb.setOnCheckedChangeListener(mListener);
        typeA_q4_cb.setOnCheckedChangeListener(mListener);
        typeA_q5_cb.setOnCheckedChangeListener(mListener);
        typeA_q6_cb.setOnCheckedChangeListener(mListener);
        typeA_q7_cb.setOnCheckedChangeListener(mListener);
        typeA_q8_cb.setOnCheckedChangeListener(mListener);
        typeA_q9_cb.setOnCheckedChangeListener(mListener);
    }

    /**
     * Turns a toggle into an update of the matching qaType slot followed by an upload of the full
     * list.
     */
    CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Until the answers have loaded there is no list to update, so early toggles are
            // neither stored nor sent.
            if(!isAdded() ||qaType == null)
                return;
            int id = buttonView.getId();
            int idx=0;
            // Maps each box to its position in qaType; an id not listed keeps idx at 0.
            switch (id) {
                case R.id.typeA_q1_cb:
                    idx=0;
                    break;
                case R.id.typeA_q2_cb:
                    idx=1;
                    break;
                case R.id.typeA_q3_cb:
                    idx=2;
                    break;
                case R.id.typeA_q4_cb:
                    idx=3;
                    break;
                case R.id.typeA_q5_cb:
                    idx=4;
                    break;
                case R.id.typeA_q6_cb:
                    idx=5;
                    break;
                case R.id.typeA_q7_cb:
                    idx=6;
                    break;
                case R.id.typeA_q8_cb:
                    idx=7;
                    break;
                case R.id.typeA_q9_cb:
                    idx=8;
                    break;
            }

            if(isChecked)
                syncQaTypeList(idx, "1");
            else
                syncQaTypeList(idx, "0");


            SendDataObject mSendDataObject = new SendDataObject();
            mSendDataObject.ownerId = ownerID;
            mSendDataObject.qaType = "a";
            mSendDataObject.qaTypeData = qaType;
            // The server call passes no callback, so its result is not handled here.
            if(isAdded()) {
                DownloadTask.getInstance().setUserQA(getActivity().getApplication(), mSendDataObject, null);
                // Questions 8 and 9 do not affect the warning level, so toggling them does not
                // recompute it.
                if(buttonView.getId()!=R.id.typeA_q9_cb&&buttonView.getId()!=R.id.typeA_q8_cb)
                    checkWarnData();
            }

        }
    };

    /**
     * Copies the loaded answers onto the check boxes.
     */
    private void renderUI() {
        // A missing list, or one that is not exactly nine long, is replaced by nine "0" entries,
        // so all boxes start unchecked.
        if(qaType==null||qaType.size()!=9) {
            qaType = new ArrayList<>();
            for(int i=0;i<9;i++) {
                qaType.add("0");
            }
        }


        for(int i=0;i<9;i++) {

            // Only boxes whose state differs are changed; each such setChecked fires mListener,
            // which stores the same value and uploads the list. Values other than "0" or "1" leave
            // the box as it is.
            if(qaType.get(i).equals("0")&&keepCBType.get(i).isChecked()) {
                keepCBType.get(i).setChecked(false);
            }
            else if(qaType.get(i).equals("1")&&!keepCBType.get(i).isChecked()) {
                keepCBType.get(i).setChecked(true);
            }
        }



    }

    /**
     * Replaces the entry at id by removing it and inserting the new value at the same index; id
     * must be within the list's current size.
     */
    public synchronized void syncQaTypeList(int id, String value) {
        qaType.remove(id);
        qaType.add(id, value);
    }

    /**
     * Adds one point for each checked box among questions 1 to 6, one point if the BMI is under
     * 18.5 or over 24, and three points for question 7.
     */
    private void checkWarnData() {
        if(!isAdded())
            return;
        int level=0;
        int check_index=keepCBType.size()-3;  //q7另外計分，q8/q9不算進去
        for(int i=0;i<check_index;i++) {
            if(keepCBType.get(i).isChecked())
                ++level;
        }
        //if user is underweight or overweight

        if(bmi!=null&&(bmi<18.5||bmi>24))
            ++level;


        if(typeA_q7_cb.isChecked())
            level+=3;



        // For example, boxes 2 and 5 checked with a BMI of 26 give 3 points and the red level-3
        // text; question 7 alone also gives 3.
        if(level<=1) {

            type_a_warn_tv.setTextColor(getResources().getColor(R.color.google_green));
            type_a_warn_tv.setText(getString(R.string.type_A_level1));
        }
        else if(level==2) {
            type_a_warn_tv.setTextColor(getResources().getColor(R.color.total_hours_right_text_color2));
            type_a_warn_tv.setText(getString(R.string.type_A_level2));
        }
        else {
            type_a_warn_tv.setTextColor(getResources().getColor(R.color.google_red));
            type_a_warn_tv.setText(getString(R.string.type_A_level3));
        }
    }

}
