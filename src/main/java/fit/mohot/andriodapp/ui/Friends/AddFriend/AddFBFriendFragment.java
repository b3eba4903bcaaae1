/*
 * On each resume this page asks the Facebook Graph API for the signed-in user's friends and keeps
 * at most the first 100 friend ids. It posts those ids and the user's own id to
 * checkFBUsersInNornetro, then lists the users that come back, or shows a message when nothing
 * matches or the Facebook reply can't be read. Both async callbacks first check that the activity
 * still exists, isn't destroyed and the fragment is still added, because replies can arrive after
 * the user has left the page. Each row's invite button opens a dialog pre-filled with the last
 * saved greeting and sends requestAsBuddy; the button stays disabled while that request is
 * pending.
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
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;

import fit.mohot.andriodapp.Adapter.AddBuddyOrOtherAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.FaceBookFriendsData;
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

/**
 * Lists the current user's Facebook friends that checkFBUsersInNornetro returns. Each row opens that
 * user's business card or sends a friend request.
 */
public class AddFBFriendFragment extends Fragment {

    /**
     * List of matched users; it is made visible only when the server returns at least one user.
     */
    private RecyclerView swipe_target;
    /**
     * Shown in place of the list for the no-match, no-friends and unreadable-reply cases, each
     * with its own text.
     */
    private TextView no_data_tv;


    public static AddFBFriendFragment newInstance() {
	return new AddFBFriendFragment();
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
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	// findViews must run here before onResume calls renderUI, which uses swipe_target and
	// no_data_tv in its callbacks.
	View view = inflater.inflate(R.layout.fragment_add_fbfriend, container, false);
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
	// Because renderUI runs on every resume, each return to this page sends a new Graph request
	// and rebuilds the list.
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

	// Requests "/<openId>/friends" with the current Facebook access token; the answer is handled
	// on the callback below, not as a return value.
	new GraphRequest(
		AccessToken.getCurrentAccessToken(),
		"/" + NorneTroApplication.getUserData().openId + "/friends",
		null,
		HttpMethod.GET,
		new GraphRequest.Callback() {
		    public void onCompleted(GraphResponse response) {
			if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
			    // Gson returns null for a null or empty body, so the next check covers both that
			    // case and a reply with no data array.
			    FaceBookFriendsData fbdata = new Gson().fromJson(response.getRawResponse(), FaceBookFriendsData.class);
			    if (fbdata != null && fbdata.data != null) {
				if (fbdata.data.size() >= 1) {
				    SendDataObject object = new SendDataObject();
				    /**************过滤数量为100的oepnid********************/
				    object.openIds = new ArrayList<>();
				    // With 250 friends, ids are added until the list holds 100, then the loop
				    // breaks; the remaining 150 are never sent to the server.
				    for (FaceBookFriendsData.FBUser user : fbdata.data) {
					object.openIds.add(user.id);
					if (object.openIds.size() >= 100) break;
				    }
				    // The owner is identified by the user's id field, while the buddy request
				    // further down uses userId for the sender.
				    object.ownerId = NorneTroApplication.getUserData().id;
				    DownloadTask.getInstance().checkFBUsersInNornetro(getActivity(), object, new DownloadDataCallback() {
					@Override
					public void serverRequest_Callback(Object result) {
					    // The server reply is also asynchronous, so the same liveness check is
					    // repeated before any view is touched.
					    if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
						if (result instanceof ResponseData) {
						    List<UserData> userList = ((ResponseData) result).userList;
						    if (userList.size() > 0) {
							swipe_target.setVisibility(View.VISIBLE);
							no_data_tv.setVisibility(View.GONE);
							setAdapter(userList);
						    } else {
							swipe_target.setVisibility(View.GONE);
							no_data_tv.setVisibility(View.VISIBLE);
							// The count shown is the full number of Facebook friends, not the
							// capped 100; 150 friends with no matches gives "150" in the message.
							no_data_tv.setText(getString(R.string.no_fb_friends_data, Integer.toString(fbdata.data.size())));
						    }
						} else {
						    // Any result that is not a ResponseData is reported as a server error,
						    // and the list and message stay as they were.
						    Helper.showServerError(getActivity());
						}
					    }
					}
				    });
				} else {
				    // Facebook returned an empty friend list, so the server is not asked and the
				    // message is shown with "0".
				    swipe_target.setVisibility(View.GONE);
				    no_data_tv.setVisibility(View.VISIBLE);
				    no_data_tv.setText(getString(R.string.no_fb_friends_data, Integer.toString(fbdata.data.size())));
				}
			    } else {
				// Reached when the body couldn't be parsed or had no data array.
				swipe_target.setVisibility(View.GONE);
				no_data_tv.setVisibility(View.VISIBLE);
				no_data_tv.setText(getString(R.string.fb_error));
			    }
			}
		    }
		}
	).executeAsync();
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
	// Load-more is switched off because the whole result arrives in one reply.
	swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    /**
     * A new adapter is created on each call and replaces the previous one.
     */
    private void setAdapter(List<UserData> userData) {
	final AddBuddyOrOtherAdapter adapter = new AddBuddyOrOtherAdapter(getActivity(), userData);
	swipe_target.setAdapter(adapter);
	// Despite the callback name, this listener handles taps on a row's image and opens that user's
	// business card.
	adapter.setOnItemImageViewClickLitener(new AddBuddyOrOtherAdapter.OnItemImageViewClickLitener() {
	    @Override
	    public void onInviteButtonClick(View view, UserData userData) {
		Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
		intent.putExtra("BUSINESS_CARD_ID", userData.id);
		startActivity(intent);
	    }
	});
	adapter.setOnItemInviteButtonClickLitener(new AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener() {
	    @Override
	    public void onInviteButtonClick(final Button view, final UserData userData) {
		new FJEditTextCount(getActivity());
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.input_ui_layout, null, false);
		final FJEditTextCount inputEdit = (FJEditTextCount) root.findViewById(R.id.fjEdit);
		// Pre-fills the greeting that saveSayHiString stored after the last send.
		if (Helper.getSayHiString() != null) {
		    inputEdit.setText(Helper.getSayHiString());
		}

		new BaseDialog(getActivity()).setTitle(getString(R.string.add_new_friend)).addContentView(root).setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
		    @Override
		    public void onClick(View dialogView, BaseDialog dialog) {
			dialog.dismiss();
			// The dialog is closed and the row's button disabled before sending, so further taps
			// can't start a second request for the same user.
			view.setEnabled(false);
			SendDataObject sendDataObject = new SendDataObject();
			sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
			sendDataObject.buddyOwnerId = userData.id;
			// An empty box sends no message; otherwise the text is sent as typed and its trimmed
			// form is saved as the next default greeting.
			if (!TextUtils.isEmpty(inputEdit.getText())) {
			    sendDataObject.userMessage = inputEdit.getText();
			    Helper.saveSayHiString(inputEdit.getText().trim());
			}
			DownloadTask.getInstance().requestAsBuddy(getActivity(), sendDataObject, new DownloadDataCallback() {
			    @Override
			    public void serverRequest_Callback(Object result) {
				if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
				if (result instanceof ResponseData) {
				    // On success the button stays disabled, its label changes, and wait is set to
				    // 1 on this row's UserData.
				    view.setText(getString(R.string.invited_by_name));
				    userData.wait = 1;
				} else {
				    // On failure the button is enabled again so the user can retry.
				    view.setEnabled(true);
				    Helper.showServerError(getActivity());
				}
				}
			    }
			});
		    }
		}).show();
	    }
	});
    }

}
