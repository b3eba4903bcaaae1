/*
 * Shows a four-question picture survey for one owner and keeps its answers in step with the server
 * under QA type "b". The arguments carry the owner id into onCreate. onCreateView scales each
 * option image onto its radio button. Every onResume fetches the saved answers, which renderUI
 * normalises into qaType and shows as checked buttons. qaType holds one string per question: the
 * chosen option number, or "0" for none. The click listeners are attached only by renderUI, so a
 * click rewrites one slot and then posts all four slots back to the server.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.ArrayList;
import java.util.List;

public class ConditionTypeBFragment extends Fragment {

    /**
     * Owner whose answers are read and written; set from the arguments in onCreate and copied into
     * saved state by the helper class under the same key.
     */
    @AutoRestore
    String ownerID;

    /**
     * Four answer slots, index 0 to 3 for the four button groups; starts null and is replaced
     * wholesale by each server response, so code that indexes it must run after renderUI has
     * normalised it.
     */
    @AutoRestore
    List<String> qaType;
    /**
     * Buttons named titleN_itemM: N is the question, stored in qaType slot N-1, and M is the
     * option number written into that slot; the questions have 5, 6, 3 and 3 options.
     */
    private RadioButton title1_item1_rb, title1_item2_rb, title1_item3_rb, title1_item4_rb, title1_item5_rb, title2_item1_rb, title2_item2_rb, title2_item3_rb, title2_item4_rb, title2_item5_rb, title2_item6_rb, title3_item1_rb, title3_item2_rb, title3_item3_rb, title4_item1_rb, title4_item2_rb, title4_item3_rb;

    private static final String ARG_PARAM1 = "ownerID";

    public ConditionTypeBFragment() {
        // Required empty public constructor
    }

    /**
     * Stores ownerId in the arguments Bundle so it is still there when the framework recreates the
     * fragment through the empty constructor.
     */
    public static ConditionTypeBFragment newInstance(String ownerId) {
        ConditionTypeBFragment fragment = new ConditionTypeBFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ownerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments ownerID keeps its current value, which is null on a fresh instance.
        if (getArguments() != null) {
            ownerID = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_condition_type_b, container, false);
        // Views must be bound before anything touches the buttons; images are scaled here once per
        // view creation, while listeners wait for the server data.
        findViews(view);
        setAdapter();
        setSystemServices();
        return view;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the screen reloads the answers from the server and
        // renders them again.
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
        title1_item1_rb = view.findViewById(R.id.title1_item1_rb);
        title1_item2_rb = view.findViewById(R.id.title1_item2_rb);
        title1_item3_rb = view.findViewById(R.id.title1_item3_rb);
        title1_item4_rb = view.findViewById(R.id.title1_item4_rb);
        title1_item5_rb = view.findViewById(R.id.title1_item5_rb);
        title2_item1_rb = view.findViewById(R.id.title2_item1_rb);
        title2_item2_rb = view.findViewById(R.id.title2_item2_rb);
        title2_item3_rb = view.findViewById(R.id.title2_item3_rb);
        title2_item4_rb = view.findViewById(R.id.title2_item4_rb);
        title2_item5_rb = view.findViewById(R.id.title2_item5_rb);
        title2_item6_rb = view.findViewById(R.id.title2_item6_rb);
        title3_item1_rb = view.findViewById(R.id.title3_item1_rb);
        title3_item2_rb = view.findViewById(R.id.title3_item2_rb);
        title3_item3_rb = view.findViewById(R.id.title3_item3_rb);
        title4_item1_rb = view.findViewById(R.id.title4_item1_rb);
        title4_item2_rb = view.findViewById(R.id.title4_item2_rb);
        title4_item3_rb = view.findViewById(R.id.title4_item3_rb);
        setImageInRB(title1_item1_rb, R.drawable.title1_item1);
        setImageInRB(title1_item2_rb, R.drawable.title1_item2);
        setImageInRB(title1_item3_rb, R.drawable.title1_item3);
        setImageInRB(title1_item4_rb, R.drawable.title1_item4);
        setImageInRB(title1_item5_rb, R.drawable.title1_item5);
        setImageInRB(title2_item1_rb, R.drawable.title2_item1);
        setImageInRB(title2_item2_rb, R.drawable.title2_item2);
        setImageInRB(title2_item3_rb, R.drawable.title2_item3);
        setImageInRB(title2_item4_rb, R.drawable.title2_item4);
        setImageInRB(title2_item5_rb, R.drawable.title2_item5);
        setImageInRB(title2_item6_rb, R.drawable.title2_item6);
        setImageInRB(title3_item1_rb, R.drawable.title3_item1);
        setImageInRB(title3_item2_rb, R.drawable.title3_item2);
        setImageInRB(title3_item3_rb, R.drawable.title3_item3);
        setImageInRB(title4_item1_rb, R.drawable.title4_item1);
        setImageInRB(title4_item2_rb, R.drawable.title4_item2);
        setImageInRB(title4_item3_rb, R.drawable.title4_item3);

    }

    private void initData() {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.ownerId = ownerID;
        sendDataObject.qaType = "b";
        DownloadTask.getInstance().getUserQA(getActivity().getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object response) {
                // The callback can arrive after the user has left, so a ResponseData is used only
                // while the activity is alive and the fragment attached; otherwise the response is
                // dropped, and the buttons stay unchecked and without listeners.
                if (getActivity() != null && !getActivity().isDestroyed() && isAdded() && response instanceof ResponseData) {
                    qaType = ((ResponseData) response).userData.qaData;
                    renderUI();
                }
            }
        });
    }

    private void saveData() {

    }

    private void setSystemServices() {
    }

    private void setAdapter() {
    }

    /**
     * Each question shares one listener that maps the clicked id to its option number; called from
     * renderUI on every load, and setting the same listener again replaces the previous one.
     */
    private void setLinstener() {
        title1_item1_rb.setOnClickListener(mListenerType1);
        title1_item2_rb.setOnClickListener(mListenerType1);
        title1_item3_rb.setOnClickListener(mListenerType1);
        title1_item4_rb.setOnClickListener(mListenerType1);
        title1_item5_rb.setOnClickListener(mListenerType1);
        title2_item1_rb.setOnClickListener(mListenerType2);
        title2_item2_rb.setOnClickListener(mListenerType2);
        title2_item3_rb.setOnClickListener(mListenerType2);
        title2_item4_rb.setOnClickListener(mListenerType2);
        title2_item5_rb.setOnClickListener(mListenerType2);
        title2_item6_rb.setOnClickListener(mListenerType2);
        title3_item1_rb.setOnClickListener(mListenerType3);
        title3_item2_rb.setOnClickListener(mListenerType3);
        title3_item3_rb.setOnClickListener(mListenerType3);
        title4_item1_rb.setOnClickListener(mListenerType4);
        title4_item2_rb.setOnClickListener(mListenerType4);
        title4_item3_rb.setOnClickListener(mListenerType4);
    }

    
    /**
     * Handles question 1: writes option number 1 to 5 into slot 0, then pushes the whole list; the
     * isAdded guard keeps upQaData from calling getActivity() after detachment.
     */
    View.OnClickListener mListenerType1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!isAdded()) return;

            switch (v.getId()) {
                case R.id.title1_item1_rb:
                    syncQaTypeList(0,"1");
                    break;
                case R.id.title1_item2_rb:
                    syncQaTypeList(0,"2");
                    break;
                case R.id.title1_item3_rb:
                    syncQaTypeList(0,"3");
                    break;
                case R.id.title1_item4_rb:
                    syncQaTypeList(0,"4");
                    break;
                case R.id.title1_item5_rb:
                    syncQaTypeList(0,"5");
                    break;
            }
            // Runs even if the id matched no case, which resends the unchanged list.
            upQaData();

        }
    };

    /**
     * Question 2, options 1 to 6, written to slot 1; same flow as the first listener.
     */
    View.OnClickListener mListenerType2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isAdded()) return;
            switch (v.getId()) {
                case R.id.title2_item1_rb:
                    syncQaTypeList(1,"1");
                    break;
                case R.id.title2_item2_rb:
                    syncQaTypeList(1,"2");
                    break;
                case R.id.title2_item3_rb:
                    syncQaTypeList(1,"3");
                    break;
                case R.id.title2_item4_rb:
                    syncQaTypeList(1,"4");
                    break;
                case R.id.title2_item5_rb:
                    syncQaTypeList(1,"5");
                    break;
                case R.id.title2_item6_rb:
                    syncQaTypeList(1,"6");
                    break;
            }
            upQaData();

        }
    };
    /**
     * Question 3, options 1 to 3, written to slot 2.
     */
    View.OnClickListener mListenerType3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isAdded()) return;
            switch (v.getId()) {
                case R.id.title3_item1_rb:
                    syncQaTypeList(2,"1");
                    break;
                case R.id.title3_item2_rb:
                    syncQaTypeList(2,"2");
                    break;
                case R.id.title3_item3_rb:
                    syncQaTypeList(2,"3");
                    break;

            }
            upQaData();

        }
    };
    /**
     * Question 4, options 1 to 3, written to slot 3.
     */
    View.OnClickListener mListenerType4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isAdded()) return;
            switch (v.getId()) {
                case R.id.title4_item1_rb:
                    syncQaTypeList(3,"1");
                    break;
                case R.id.title4_item2_rb:
                    syncQaTypeList(3,"2");
                    break;
                case R.id.title4_item3_rb:
                    syncQaTypeList(3,"3");
                    break;
            }
            upQaData();
        }
    };

    private void queryDataBase() {

    }


    /**
     * Sends all four slots, not just the changed one, so the server receives the full current
     * list; with a null callback no result is handled here.
     */
    private void upQaData() {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.ownerId = ownerID;
        sendDataObject.qaType = "b";
        sendDataObject.qaTypeData = qaType;
        DownloadTask.getInstance().setUserQA(getActivity(), sendDataObject, null);

    }

    private void renderUI() {
        // A missing list, or one of the wrong length, becomes four "0" slots. This keeps every
        // get(0..3) below and each later syncQaTypeList in range. For example, a response of
        // ["2","1"] is discarded and nothing is checked.
        if ((qaType == null) || (qaType.size() != 4)) {
            qaType = new ArrayList<>();
            qaType.add("0");
            qaType.add("0");
            qaType.add("0");
            qaType.add("0");
        }

        // Listeners are attached only now, so clicks before the first response do nothing and
        // qaType is non-null whenever a click edits it.
        setLinstener();
        // Each slot is parsed with Integer.valueOf, so a non-numeric entry throws
        // NumberFormatException. "0", negatives and numbers past the group's option count check no
        // button. For example, slot 0 holding "3" checks title1_item3_rb.
        if (Integer.valueOf(qaType.get(0)) > 0) {

            switch (Integer.valueOf(qaType.get(0))) {
                case 1:
                    title1_item1_rb.setChecked(true);
                    break;
                case 2:
                    title1_item2_rb.setChecked(true);
                    break;
                case 3:
                    title1_item3_rb.setChecked(true);
                    break;
                case 4:
                    title1_item4_rb.setChecked(true);
                    break;
                case 5:
                    title1_item5_rb.setChecked(true);
                    break;
            }
        }
        // Slot 1 accepts 1 to 6, matching the six buttons of question 2.
        if (Integer.valueOf(qaType.get(1)) > 0) {

            switch (Integer.valueOf(qaType.get(1))) {
                case 1:
                    title2_item1_rb.setChecked(true);
                    break;
                case 2:
                    title2_item2_rb.setChecked(true);
                    break;
                case 3:
                    title2_item3_rb.setChecked(true);
                    break;
                case 4:
                    title2_item4_rb.setChecked(true);
                    break;
                case 5:
                    title2_item5_rb.setChecked(true);
                    break;
                case 6:
                    title2_item6_rb.setChecked(true);
                    break;
            }
        }


        // Slots 2 and 3 each accept 1 to 3.
        if (Integer.valueOf(qaType.get(2)) > 0) {

            switch (Integer.valueOf(qaType.get(2))) {
                case 1:
                    title3_item1_rb.setChecked(true);
                    break;
                case 2:
                    title3_item2_rb.setChecked(true);
                    break;
                case 3:
                    title3_item3_rb.setChecked(true);
                    break;
            }
        }

        if (Integer.valueOf(qaType.get(3)) > 0) {

            switch (Integer.valueOf(qaType.get(3))) {
                case 1:
                    title4_item1_rb.setChecked(true);
                    break;
                case 2:
                    title4_item2_rb.setChecked(true);
                    break;
                case 3:
                    title4_item3_rb.setChecked(true);
                    break;
            }
        }
    }

    private void releaseObject() {

    }

    /**
     * Scales the drawable to 70dp wide on this screen, keeping its aspect ratio, and places it
     * above the button's text. For example, at density 2, 70dp is 140 px, so a 280 px wide image
     * gets ratio 0.5 and halves in both sizes. The resource must be a BitmapDrawable, or the cast
     * throws ClassCastException.
     */
    private void setImageInRB(RadioButton btn, int resourceID){
        //取得原始的BitMap

        BitmapDrawable bmpOriImg = (BitmapDrawable) getResources().getDrawable(resourceID);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,this.getResources().getDisplayMetrics());
        float ratio = width/bmpOriImg.getBitmap().getWidth();
        //產生縮放比例的Matrix
        Matrix matrixThumbnail = new Matrix();
        matrixThumbnail.postScale(ratio,ratio);


        // createBitmap applies the matrix with filtering to produce a scaled copy; the source
        // bitmap is passed in unchanged.
        Drawable d = new BitmapDrawable(getResources(),Bitmap.createBitmap(bmpOriImg.getBitmap(),0,0,bmpOriImg.getBitmap().getWidth(),bmpOriImg.getBitmap().getHeight(),matrixThumbnail,true));
        btn.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
    }
    /**
     * Replaces the value at index by removing it and inserting at the same position, so the list
     * keeps four entries. index must be 0 to 3 and qaType non-null. The method is synchronized on
     * the fragment instance.
     */
    synchronized public void syncQaTypeList(int index, String currVal){
        qaType.remove(index);
        qaType.add(index,currVal);
    }
}
