/*
 * Shows a 28-question "c" questionnaire for one owner as segment controls, plus a free-text memo,
 * and sends the answers to the server. On every resume it fetches the saved answers through
 * DownloadTask and fills the controls via renderUI. Each control click writes its chosen index
 * into the shared qaType list. The save button then writes the memo into the last slot and uploads
 * the whole list. findViews must run before setLinstener and before any renderUI call, since both
 * use the view fields it assigns.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.sevenheaven.segmentcontrol.SegmentControl;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.ArrayList;
import java.util.List;

public class ConditionTypeCFragment extends Fragment {

    /**
     * Key used both by newInstance to store the owner ID in the arguments bundle and by onCreate
     * to read it back.
     */
    private static final String ARG_PARAM1 = "ownerID";

    /**
     * Identifies whose answers are fetched and saved, and is sent with every request. It is set
     * from the arguments in onCreate and also copied to and from the saved-state bundle under
     * "ownerID".
     */
    @AutoRestore
    String ownerID;
    private SegmentControl type_c_q1_sc,
            type_c_q2_sc,
            type_c_q3_sc,
            type_c_q4_sc,
            type_c_q5_sc,
            type_c_q6_sc,
            type_c_q7_sc,
            type_c_q8_sc,
            type_c_q9_sc,
            type_c_q10_sc,
            type_c_q11_sc,
            type_c_q12_sc,
            type_c_q13_sc,
            type_c_q14_sc,
            type_c_q15_sc,
            type_c_q16_sc,
            type_c_q17_sc,
            type_c_q18_sc,
            type_c_q19_sc,
            type_c_q20_sc,
            type_c_q21_sc,
            type_c_q22_sc,
            type_c_q23_sc,
            type_c_q24_sc,
            type_c_q25_sc,
            type_c_q26_sc,
            type_c_q27_sc,
            type_c_q28_sc;
    /**
     * The 28 controls in question order, so list position i is question i+1 and matches slot i of
     * qaType; renderUI relies on this order.
     */
    @AutoRestore
    List<SegmentControl> keepSCType;
    private Button savebt;
    private EditText memo_et;
    /**
     * Answer list of 29 strings. Slots 0–27 hold each question's selected segment index as a
     * decimal string, and slot 28 holds the memo text. It is replaced wholesale by each server
     * response and edited in place by the click listeners.
     */
    @AutoRestore
    List<String> qaType;

    /**
     * Passes ownerID through the arguments bundle rather than a constructor, so the system can
     * rebuild the fragment with the same value.
     */
    public static ConditionTypeCFragment newInstance(String ownerID) {
        ConditionTypeCFragment fragment = new ConditionTypeCFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ownerID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, ownerID stays as it was, which is null unless restored from saved
        // state.
        if (getArguments() != null) {
            ownerID = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_condition_type_c, container, false);
        // findViews has to come first because setLinstener dereferences the control and button
        // fields it assigns.
        findViews(rootView);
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
        // Refetches on every resume. Selections the user made but did not save are overwritten by
        // the server values when the response arrives.
        initData();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void findViews(View view) {
        type_c_q1_sc = view.findViewById(R.id.type_c_q1_sc);
        type_c_q2_sc = view.findViewById(R.id.type_c_q2_sc);
        type_c_q3_sc = view.findViewById(R.id.type_c_q3_sc);
        type_c_q4_sc = view.findViewById(R.id.type_c_q4_sc);
        type_c_q5_sc = view.findViewById(R.id.type_c_q5_sc);
        type_c_q6_sc = view.findViewById(R.id.type_c_q6_sc);
        type_c_q7_sc = view.findViewById(R.id.type_c_q7_sc);
        type_c_q8_sc = view.findViewById(R.id.type_c_q8_sc);
        type_c_q9_sc = view.findViewById(R.id.type_c_q9_sc);
        type_c_q10_sc = view.findViewById(R.id.type_c_q10_sc);
        type_c_q11_sc = view.findViewById(R.id.type_c_q11_sc);
        type_c_q12_sc = view.findViewById(R.id.type_c_q12_sc);
        type_c_q13_sc = view.findViewById(R.id.type_c_q13_sc);
        type_c_q14_sc = view.findViewById(R.id.type_c_q14_sc);
        type_c_q15_sc = view.findViewById(R.id.type_c_q15_sc);
        type_c_q16_sc = view.findViewById(R.id.type_c_q16_sc);
        type_c_q17_sc = view.findViewById(R.id.type_c_q17_sc);
        type_c_q18_sc = view.findViewById(R.id.type_c_q18_sc);
        type_c_q19_sc = view.findViewById(R.id.type_c_q19_sc);
        type_c_q20_sc = view.findViewById(R.id.type_c_q20_sc);
        type_c_q21_sc = view.findViewById(R.id.type_c_q21_sc);
        type_c_q22_sc = view.findViewById(R.id.type_c_q22_sc);
        type_c_q23_sc = view.findViewById(R.id.type_c_q23_sc);
        type_c_q24_sc = view.findViewById(R.id.type_c_q24_sc);
        type_c_q25_sc = view.findViewById(R.id.type_c_q25_sc);
        type_c_q26_sc = view.findViewById(R.id.type_c_q26_sc);
        type_c_q27_sc = view.findViewById(R.id.type_c_q27_sc);
        type_c_q28_sc = view.findViewById(R.id.type_c_q28_sc);

        // Insertion order q1…q28 defines the index mapping used by renderUI; reordering these adds
        // would show answers on the wrong questions.
        keepSCType = new ArrayList<>();
        keepSCType.add(type_c_q1_sc);
        keepSCType.add(type_c_q2_sc);
        keepSCType.add(type_c_q3_sc);
        keepSCType.add(type_c_q4_sc);
        keepSCType.add(type_c_q5_sc);
        keepSCType.add(type_c_q6_sc);
        keepSCType.add(type_c_q7_sc);
        keepSCType.add(type_c_q8_sc);
        keepSCType.add(type_c_q9_sc);
        keepSCType.add(type_c_q10_sc);
        keepSCType.add(type_c_q11_sc);
        keepSCType.add(type_c_q12_sc);
        keepSCType.add(type_c_q13_sc);
        keepSCType.add(type_c_q14_sc);
        keepSCType.add(type_c_q15_sc);
        keepSCType.add(type_c_q16_sc);
        keepSCType.add(type_c_q17_sc);
        keepSCType.add(type_c_q18_sc);
        keepSCType.add(type_c_q19_sc);
        keepSCType.add(type_c_q20_sc);
        keepSCType.add(type_c_q21_sc);
        keepSCType.add(type_c_q22_sc);
        keepSCType.add(type_c_q23_sc);
        keepSCType.add(type_c_q24_sc);
        keepSCType.add(type_c_q25_sc);
        keepSCType.add(type_c_q26_sc);
        keepSCType.add(type_c_q27_sc);
        keepSCType.add(type_c_q28_sc);

        memo_et = view.findViewById(R.id.memo_et);
        savebt = view.findViewById(R.id.savebt);
    }

    private void setAdapter() {

    }

    private void initData() {
        // The request carries the owner ID and the fixed questionnaire type "c"; the response's
        // qaData becomes qaType.
        SendDataObject user = new SendDataObject();
        user.ownerId = ownerID;
        user.qaType = "c";
        DownloadTask.getInstance().getUserQA(getActivity().getApplicationContext(), user, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object o) {
                // The response can arrive after the fragment has left its activity. The method
                // returns here before touching views or getString, which need an attached
                // fragment.
                if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                    return;
                }
                if (o instanceof ResponseData) {
                    // The server list is taken as-is; renderUI replaces it with defaults if it is
                    // null or not exactly 29 long.
                    qaType = ((ResponseData) o).userData.qaData;

                    renderUI();
                }

            }
        });
    }

    /**
     * Each control writes to slot (question number − 1). For example, q10 writing index 2 stores
     * "2" in slot 9. Clicks made before the first response arrives are dropped, because
     * syncQaTypeList ignores a null or empty list.
     */
    private void setLinstener() {
        type_c_q1_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(0, Integer.toString(index));
            }
        });
        type_c_q2_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(1, Integer.toString(index));
            }
        });
        type_c_q3_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(2, Integer.toString(index));
            }
        });
        type_c_q4_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(3, Integer.toString(index));
            }
        });
        type_c_q5_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(4, Integer.toString(index));
            }
        });
        type_c_q6_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(5, Integer.toString(index));
            }
        });
        type_c_q7_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(6, Integer.toString(index));
            }
        });
        type_c_q8_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(7, Integer.toString(index));
            }
        });
        type_c_q9_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(8, Integer.toString(index));
            }
        });
        type_c_q10_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(9, Integer.toString(index));
            }
        });
        type_c_q11_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(10, Integer.toString(index));
            }
        });
        type_c_q12_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(11, Integer.toString(index));
            }
        });
        type_c_q13_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(12, Integer.toString(index));
            }
        });
        type_c_q14_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(13, Integer.toString(index));
            }
        });
        type_c_q15_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(14, Integer.toString(index));
            }
        });
        type_c_q16_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(15, Integer.toString(index));
            }
        });
        type_c_q17_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(16, Integer.toString(index));
            }
        });
        type_c_q18_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(17, Integer.toString(index));
            }
        });
        type_c_q19_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(18, Integer.toString(index));
            }
        });
        type_c_q20_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(19, Integer.toString(index));
            }
        });
        type_c_q21_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(20, Integer.toString(index));
            }
        });
        type_c_q22_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(21, Integer.toString(index));
            }
        });
        type_c_q23_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(22, Integer.toString(index));
            }
        });
        type_c_q24_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(23, Integer.toString(index));
            }
        });
        type_c_q25_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(24, Integer.toString(index));
            }
        });
        type_c_q26_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(25, Integer.toString(index));
            }
        });
        type_c_q27_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(26, Integer.toString(index));
            }
        });
        type_c_q28_sc.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                syncQaTypeList(27, Integer.toString(index));
            }
        });

        savebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendDataObject sendDataObject = new SendDataObject();

                // Slot 28 gets the memo text, or "" when the field is blank. This happens just
                // before upload, so typing alone never changes qaType.
                syncQaTypeList(28, TextUtils.isEmpty(memo_et.getText().toString()) ? "" : memo_et.getText().toString());

                sendDataObject.ownerId = ownerID;
                sendDataObject.qaType = "c";
                // The whole list is sent, including slots the user never touched, which keep the
                // values last received from the server or the renderUI defaults.
                sendDataObject.qaTypeData = qaType;
                // A completion toast is shown only when the result is a ResponseData and the
                // fragment is still attached; any other result object gives no feedback.
                DownloadTask.getInstance().setUserQA(getActivity(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object o) {
                        if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                            return;
                        }
                        if (o instanceof ResponseData) {
                            if (isAdded()) {
                                Helper.showToast(getActivity(), getString(R.string.complete));
                            }
                        }

                    }
                });
            }
        });
    }

    private void renderUI() {
        // Any list that is null or not exactly 29 long is discarded and rebuilt as 28 "0" answers
        // followed by an empty memo. For example, a 20-entry response resets every control to
        // index 0 and clears the memo.
        if (qaType == null || qaType.size() != 29) {
            qaType = null;
            qaType = new ArrayList<>();
            for (int i = 0; i < 28; i++) {
                qaType.add("0");
            }
            qaType.add("");
        }

        // The loop runs size−1 = 28 times, covering slots 0–27 and the 28 controls.
        // Integer.valueOf throws NumberFormatException if a slot holds non-numeric text.
        for (int i = 0; i < qaType.size() - 1; i++) {
            keepSCType.get(i).setSelectedIndex(Integer.valueOf(qaType.get(i)));
        }
        // The last slot is always the memo; after the size check above, index 28 exists.
        memo_et.setText(qaType.get(28));
    }

    private void queryDataBase() {
    }

    private void setSystemServices() {
    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    /**
     * Replaces one slot while keeping the list length at 29. Calls are ignored while the list is
     * null or empty, for example before the first response. Valid indexes are 0–28; anything else
     * throws IndexOutOfBoundsException. The method is synchronized on the fragment, so edits from
     * listeners and the save button do not interleave.
     */
    public synchronized void syncQaTypeList(int index, String value) {
        if (qaType == null || qaType.size() <= 0) {
            return;
        }
        // Removing and then inserting at the same index leaves every other slot in place, the same
        // result as a set at that position.
        qaType.remove(index);
        qaType.add(index, value);
    }
}
