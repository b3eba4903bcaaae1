/*
 * Hosts three body-condition sub-screens in one child container and switches between them with
 * three radio buttons. ownerID comes from the arguments that newInstance sets, is saved and
 * restored through the AutoRestore field, and is passed to whichever child is shown. onCreateView
 * binds the buttons, installs one shared listener on all three, and then shows the type A child.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition.ConditionTypeAFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition.ConditionTypeBFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition.ConditionTypeCFragment;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

/**
 * A simple {@link Fragment} subclass.
 */
public class BodyConditionFragment extends Fragment {

    /**
     * The same key is written by newInstance and read back in onCreate.
     */
    private final static String ARG_PARAM1 = "ownerID";

    /**
     * Package-private so BodyConditionFragmentAutoSaveState can save and restore it under the key
     * ownerID.
     */
    @AutoRestore
    String ownerID;

    private RadioButton radio_a;
    private RadioButton radio_b;
    private RadioButton radio_c;

    public static BodyConditionFragment newInstance(String ownerID) {

        BodyConditionFragment fragment = new BodyConditionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ownerID);
        fragment.setArguments(args);
        return fragment;
    }

    public BodyConditionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When arguments exist they overwrite ownerID on every create. Without arguments the field
        // keeps whatever value it already has, which may be null.
        if (getArguments() != null) {

            ownerID = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rtnView = inflater.inflate(R.layout.fragment_body_condition, container, false);

        // findViews must run before setLinstener, which reads the three radio fields. initData
        // runs last and places the first child.
        findViews(rtnView);
        setAdapter();
        setSystemServices();
        setLinstener();
        initData();

        return rtnView;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        renderUI();
        super.onResume();
    }

    /**
     * saveData and releaseObject both run before super.onStop.
     */
    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void findViews(View view) {

        radio_a = view.findViewById(R.id.radio_a);
        radio_b = view.findViewById(R.id.radio_b);
        radio_c = view.findViewById(R.id.radio_c);
    }

    private void setAdapter() {
    }

    private void initData() {

        // The initial child is always type A, added with no tag, whichever button the layout shows
        // as checked.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ConditionTypeAFragment.newInstance(ownerID))
                .commit();
    }

    private void setSystemServices() {
    }

    private void setLinstener() {

        radio_a.setOnCheckedChangeListener(mListener);
        radio_b.setOnCheckedChangeListener(mListener);
        radio_c.setOnCheckedChangeListener(mListener);
    }

    /**
     * Created when the fragment is constructed, so it already exists when setLinstener attaches it
     * to all three buttons.
     */
    CompoundButton.OnCheckedChangeListener mListener = new
            CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Fragment fragment = null;

            // When the selection moves, the listener gets two callbacks. For example, checking B
            // after A turns A's text black and turns B's text white, then swaps in the type B
            // child.
            if (isChecked) {
                buttonView.setTextColor(getResources().getColor(R.color.white));

                switch (buttonView.getId()) {

                    case R.id.radio_a:

                        fragment = ConditionTypeAFragment.newInstance(ownerID);
                        break;

                    case R.id.radio_b:

                        fragment = ConditionTypeBFragment.newInstance(ownerID);
                        break;

                    case R.id.radio_c:

                        fragment = ConditionTypeCFragment.newInstance(ownerID);
                        break;
                }

                // Replaces the current child in R.id.container and tags the new one with its class
                // name, for example the ConditionTypeBFragment class name.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, fragment.getClass().getName())
                        .commit();

            }else{
                buttonView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    };

    /**
     * Has no body; onStart calls it before super.onStart.
     */
    private void queryDataBase() {
    }

    private void saveData() {
    }

    private void renderUI() {
    }

    private void releaseObject() {
    }
}
