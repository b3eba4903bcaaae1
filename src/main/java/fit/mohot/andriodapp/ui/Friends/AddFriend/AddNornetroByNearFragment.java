/*
 * Shows the recommended users whose distance lies between 0 and 5000, as a list in which each row
 * can open that user's business card or send them a buddy request. The list constructor filters
 * the passed list and stores the result in both the data field and the arguments Bundle. onCreate
 * restores the list from the arguments when the field is empty. onCreateView binds the views, and
 * every onResume rebuilds the adapter through renderUI. Sending a request opens a dialog whose
 * message text is kept through Helper as the default for the next request.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import fit.mohot.andriodapp.Adapter.NearByAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import fj.edittextcount.lib.FJEditTextCount;

import java.util.ArrayList;
import java.util.List;

public class AddNornetroByNearFragment extends Fragment {

   /**
    * Rows shown on the page. The list constructor fills it. After the system recreates the page
    * through the empty constructor, onCreate fills it from the "NEAR_DATA" argument instead.
    */
   private List<UserData> data=new ArrayList<>();

    /**
     * The constructor also keeps the filtered list in the arguments Bundle.
     */
    public static AddNornetroByNearFragment newInstance(List<UserData> data) {
        return new AddNornetroByNearFragment(data);
    }

    /**
     * Used when the page is recreated without a list. data then stays empty until onCreate copies
     * it from the arguments.
     */
    public AddNornetroByNearFragment() {
    }

    /**
     * Walks the passed list in order and keeps entries with 0 < distance <= 5000. data must not be
     * null. For distances [0, 1200, 4800, 6000, 300], the 0 is skipped, 1200 and 4800 are kept,
     * and the scan stops at 6000, so the later 300 is never looked at.
     */
    public AddNornetroByNearFragment(List<UserData> data) {
        for (int j=0;j<data.size();j++){

            if (data.get(j).distance>0  && data.get(j).distance<=5000){
                this.data.add(data.get(j));
            }

            // Caps the page at 30 rows. The scan ends as soon as the 30th matching entry is added.
            if(this.data.size()>=30)
                break;

            // The first entry over 5000 ends the scan, even if nearer entries follow it in the
            // list.
            if(data.get(j).distance>5000 )
                break;

        }
        // Kept in the arguments too, so a page the system recreates shows the same list.
        Bundle args = new Bundle();
        args.putSerializable("NEAR_DATA", new ArrayList<>(this.data));
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    private RecyclerView swipe_target;
    private NearByAdapter mAdapter;
    private TextView no_data_tv;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the list only when the constructor left it empty, so a list passed directly is
        // not overwritten. The cast is unchecked; "NEAR_DATA" is put in only by the list
        // constructor, as an ArrayList of UserData.
        if (data.isEmpty() && getArguments() != null && getArguments().getSerializable("NEAR_DATA") != null)
            data = (List<UserData>) getArguments().getSerializable("NEAR_DATA");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_by_near, container, false);
        // Must run before anything else, because renderUI and setAdapter later use swipe_target
        // and no_data_tv, which are set here.
        findViews(view);
        initData();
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
        // Runs on every resume, so returning to the page creates a new NearByAdapter over the same
        // data list.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void findViews(View view) {
        swipe_target=view.findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        no_data_tv=view.findViewById(R.id.near_no_data_tv);
        SwipeToLoadLayout swipe = view.findViewById(R.id.refresh_layout);
        // Load-more is turned off because the whole filtered list is handed over at once and is
        // never paged.
        swipe.setLoadMoreEnabled(false);
    }

    private void initData() {
    }

    private void setLinstener() {

    }

    /**
     * Creates a new adapter on each call and sets both row listeners again. The user objects in
     * data are shared with the adapter, so changes in the callbacks below reach the rows.
     */
    private void setAdapter(final List<UserData> data){
        mAdapter=new NearByAdapter(getActivity(),data);
        swipe_target.setAdapter(mAdapter);
        mAdapter.setOnItemImageViewClickLitener(new NearByAdapter.OnItemImageViewClickLitener() {
            @Override
            public void onInviteButtonClick(View imageView, UserData userData) {
                // The image click opens the business card page for the tapped user, passing the
                // user's id as "BUSINESS_CARD_ID".
                Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                intent.putExtra("BUSINESS_CARD_ID", userData.id);
                startActivity(intent);
            }
        });

        mAdapter.setOnItemInviteButtonClickLitener(new NearByAdapter.OnItemInviteButtonClickLitener() {
            @Override
            public void onInviteButtonClick(final Button button, final UserData userData) {
                new FJEditTextCount(getActivity());
                View dialogUI = LayoutInflater.from(getActivity()).inflate(R.layout.input_ui_layout, null, false);
                final FJEditTextCount inputEdit = dialogUI.findViewById(R.id.fjEdit);
                // Prefills the message with the greeting the user last sent, if Helper has one
                // saved.
                if (null != Helper.getSayHiString()) {
                    inputEdit.setText(Helper.getSayHiString());
                }
                new BaseDialog(getActivity())
                        .setTitle(getString(R.string.add_new_friend))
                        .addContentView(dialogUI)
                        .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View contentView, BaseDialog dialog) {
                                dialog.dismiss();
                                // The button stays disabled while the request is in flight, so
                                // repeated taps cannot send duplicate requests.
                                button.setEnabled(false);
                                SendDataObject send = new SendDataObject();
                                send.myOwnerId = NorneTroApplication.getUserData().userId;
                                send.buddyOwnerId = userData.id;
                                // An empty message leaves userMessage unset. A non-empty one is
                                // sent as typed, but its trimmed form is what gets saved as the
                                // next default.
                                if (!TextUtils.isEmpty(inputEdit.getText())) {
                                    send.userMessage = inputEdit.getText();
                                    Helper.saveSayHiString(inputEdit.getText().trim());
                                }
                                DownloadTask
                                        .getInstance()
                                        .requestAsBuddy(getActivity(), send, new DownloadDataCallback() {
                                            @Override
                                            public void serverRequest_Callback(Object object) {
                                                // Only a ResponseData counts as success. The row is
                                                // then marked wait = 1 and the button keeps its
                                                // invited text and stays disabled. Any other result
                                                // re-enables the button so the user can try again.
                                                if (object instanceof ResponseData) {
                                                    userData.wait = 1;
                                                    button.setText(R.string.invited_by_name);
                                                } else {
                                                    button.setEnabled(true);
                                                    Helper.showServerError(getActivity());
                                                }
                                            }
                                        });
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * DataBase
     */

    private void queryDataBase() {
    }

    private void saveData() {


    }

    private void releaseObject() {

    }

    private void setSystemServices() {

    }

    private void renderUI() {
        // Shows the list when there is at least one row. Otherwise it hides the list and shows the
        // no-nearby-coach text.
        if(data.size()>0)
        {
            swipe_target.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
            setAdapter(data);
        }
        else {
            swipe_target.setVisibility(View.GONE);
            no_data_tv.setVisibility(View.VISIBLE);
            no_data_tv.setText(getString(R.string.no_near_coach_data));
        }

    }
}
