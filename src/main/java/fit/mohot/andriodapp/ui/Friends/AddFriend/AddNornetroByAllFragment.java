/*
 * Shows a list of users handed in by the caller in a RecyclerView built on SuggestionAdapter, or a
 * no-data message when the list is empty. The list is stored in a field and copied into the
 * fragment arguments; onCreate reads it back from the arguments when the field is null. Each
 * resume builds a new adapter from that list. Tapping a row's image opens the user's business
 * card. The invite button opens a greeting dialog and sends requestAsBuddy, keeping the button
 * disabled until the reply.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import fit.mohot.andriodapp.Adapter.SuggestionAdapter;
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

public class AddNornetroByAllFragment extends Fragment {


    /**
     * The users shown; the constructor sets it, or onCreate restores it from the "ALL_DATA"
     * argument.
     */
    private List<UserData> data;
    private RecyclerView swipe_target;
    private TextView no_data_tv;
    /**
     * Replaced with a new instance each time renderUI finds data.
     */
    private SuggestionAdapter mAdapter;

    /**
     * The system uses this no-argument constructor when it recreates the fragment; data is then
     * null until onCreate reads the arguments.
     */
    public AddNornetroByAllFragment() {
    }

    /**
     * The list is also kept in the arguments Bundle, so a page the system recreates shows it. It
     * must be non-null because renderUI calls size() on it.
     */
    public AddNornetroByAllFragment(List<UserData> data) {
	this.data = data;
	Bundle args = new Bundle();
	// Stores an ArrayList copy, which is Serializable; the field still points to the caller's
	// list, so later changes to it don't reach the saved copy.
	args.putSerializable("ALL_DATA", new ArrayList<>(data));
	setArguments(args);
    }

    public static AddNornetroByAllFragment newInstance(List<UserData> data) {
	return new AddNornetroByAllFragment(data);
    }

    @Override
    public void onAttach(Context context) {
	super.onAttach(context);
    }

    @Override
    public void onDetach() {
	super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Reads the arguments only when the field is still null, which happens only for an instance
	// built with the no-argument constructor.
	if (data == null && getArguments() != null)
	    data = (List<UserData>) getArguments().getSerializable("ALL_DATA");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_add_by_suggestion, container, false);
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
	// renderUI runs on each resume, so returning to the page rebuilds the adapter from the same
	// list.
	renderUI();
	super.onResume();
    }

    @Override
    public void onStop() {
	saveData();
	releaseObject();
	super.onStop();
    }

    private void initData() {

    }

    private void setLinstener() {

    }

    private void setSystemServices() {

    }

    private void queryDataBase() {

    }

    private void renderUI() {
	// A non-empty list hides the message and fills the RecyclerView.
	if (data.size() > 0) {
	    swipe_target.setVisibility(View.VISIBLE);
	    no_data_tv.setVisibility(View.GONE);
	    setAdapter(data);
	} else {
	    swipe_target.setVisibility(View.GONE);
	    no_data_tv.setVisibility(View.VISIBLE);
	    // An empty list hides the RecyclerView and shows the no-data text.
	    no_data_tv.setText(getString(R.string.no_all_coach_data));
	}

    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    private void findViews(View view) {
	swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
	swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
	no_data_tv = (TextView) view.findViewById(R.id.near_no_data_tv);
	SwipeToLoadLayout swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
	// The whole list is already in memory, so load-more is disabled.
	swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    private void setAdapter(List<UserData> userData) {
	mAdapter = new SuggestionAdapter(getActivity(), userData);
	swipe_target.setAdapter(mAdapter);
	// Although the callback is named onInviteButtonClick, this listener handles a row's image tap
	// and opens that user's business card.
	mAdapter.setOnItemImageViewClickLitener(new SuggestionAdapter.OnItemImageViewClickLitener() {
	    @Override
	    public void onInviteButtonClick(View view, UserData userData) {
		Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
		// Passes the row user's id under "BUSINESS_CARD_ID" for BusinessCardActivity to read.
		intent.putExtra("BUSINESS_CARD_ID", userData.id);
		startActivity(intent);
	    }
	});
	mAdapter.setOnItemInviteButtonClickLitener(new SuggestionAdapter.OnItemInviteButtonClickLitener() {
	    @Override
	    public void onInviteButtonClick(final Button view, final UserData userData) {
		new FJEditTextCount(getActivity());
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.input_ui_layout, null, false);
		final FJEditTextCount inputEdit = (FJEditTextCount) root.findViewById(R.id.fjEdit);
		// Pre-fills the greeting saved after the previous successful send.
		if (Helper.getSayHiString() != null) {
		    inputEdit.setText(Helper.getSayHiString());
		}

		new BaseDialog(getActivity()).setTitle(getString(R.string.add_new_friend)).addContentView(root).setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
		    @Override
		    public void onClick(View dialogView, BaseDialog dialog) {
			dialog.dismiss();
			// Disabling the button before the request stops further taps from sending a second
			// request for the same user.
			view.setEnabled(false);
			SendDataObject sendDataObject = new SendDataObject();
			sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
			sendDataObject.buddyOwnerId = userData.id;
			// An empty box sends no message; otherwise the typed text is sent and its trimmed form
			// saved as the next default.
			if (!TextUtils.isEmpty(inputEdit.getText())) {
			    sendDataObject.userMessage = inputEdit.getText();
			    Helper.saveSayHiString(inputEdit.getText().trim());
			}


			DownloadTask.getInstance().requestAsBuddy(getActivity(), sendDataObject, new DownloadDataCallback() {
			    @Override
			    public void serverRequest_Callback(Object result) {
				// On success the button stays disabled, its label changes, and the row's UserData
				// gets wait = 1.
				if (result instanceof ResponseData) {
				    view.setText(R.string.invited_by_name);
				    userData.wait = 1;
				} else {
				    // On failure the button is enabled again so the user can retry, and the server
				    // error is shown.
				    view.setEnabled(true);
				    Helper.showServerError(getActivity());
				}
			    }
			});
		    }
		}).show();
	    }
	});
    }

}
