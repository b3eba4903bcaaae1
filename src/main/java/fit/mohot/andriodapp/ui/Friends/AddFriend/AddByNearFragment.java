/*
 * Shows users near the current position and lets the user open a user's card or send a friend
 * request with an optional greeting. On each resume, renderUI sends the stored coordinates and the
 * user's id to findNear. Its callback first checks that the fragment is still attached. It then
 * either fills the list through setAdapter or shows an empty-result message. setAdapter wires two
 * row actions: tapping the picture opens BusinessCardActivity, and tapping invite opens a dialog
 * whose send button calls requestAsBuddy and updates the button from the reply.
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

import java.util.List;

public class AddByNearFragment extends Fragment {
	/**
	 * Holds the nearby list. It is shown when findNear returns at least one user and set to GONE
	 * when it returns none, with no_data_tv doing the opposite.
	 */
	private RecyclerView swipe_target;
	/**
	 * Replaced by a new adapter on every successful findNear reply, so it refers only to the
	 * latest result.
	 */
	private NearByAdapter mAdapter;
	private TextView no_data_tv;

	/**
	 * Attaches an empty argument bundle; the fragment reads no arguments, so nothing needs to be
	 * passed in.
	 */
	public static AddByNearFragment newInstance() {
		AddByNearFragment rootView = new AddByNearFragment();
		Bundle b = new Bundle();
		rootView.setArguments(b);
		return rootView;
	}

	// -----------fragment life cycle start-----------
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_add_by_near,
				container, false);
		// findViews must run first, because renderUI, called later from onResume, writes to the
		// views it looks up.
		findViews(rootView);
		initData();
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
		// Runs on every resume, so each return to the foreground sends a new findNear request and
		// rebuilds the list from its reply.
		renderUI();
		super.onResume();
	}

	@Override
	public void onStop() {
		saveData();
		releaseObject();
		super.onStop();
	}

	// =====================fragment life cycle end=====================
	private void findViews(View rootView) {
		swipe_target = (RecyclerView) rootView.findViewById(R.id.swipe_target);
		// A layout manager must be set before the RecyclerView can lay out any items from the
		// adapter.
		swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));

		no_data_tv = (TextView) rootView.findViewById(R.id.near_no_data_tv);
		SwipeToLoadLayout swipeRefreshLayout = (SwipeToLoadLayout) rootView
				.findViewById(R.id.swipeToLoadLayout);
		// Only the load-more gesture is switched off here; nothing in this class listens to the
		// layout's refresh or load-more events.
		swipeRefreshLayout.setLoadMoreEnabled(false);
	}

	private void initData() {
	}

	private void setLinstener() {
	}

	// --------Local data storage start-----------------
	private void queryDataBase() {
	}

	private void saveData() {
	}

	private void releaseObject() {
	}

	// =========Local data storage end =============
	// --------system related start--------------
	private void setSystemServices() {
	}

	// =========system related end================
	/*------------------------------------set adapter---------------------------*/
	private void setAdapter(List<UserData> mData) {
		// Each call builds a fresh adapter over the reply's list and registers both click
		// listeners again.
		mAdapter = new NearByAdapter(getActivity(), mData);
		swipe_target.setAdapter(mAdapter);

		// Despite the callback's name, this handles the picture click: it opens
		// BusinessCardActivity with the tapped user's id under BUSINESS_CARD_ID.
		mAdapter
				.setOnItemImageViewClickLitener(new NearByAdapter.OnItemImageViewClickLitener() {
					@Override
					public void onInviteButtonClick(View view, UserData userData) {
						Intent intent = new Intent(getActivity(),
								BusinessCardActivity.class);
						intent.putExtra("BUSINESS_CARD_ID", userData.id);
						startActivity(intent);

					}
				});

		mAdapter
				.setOnItemInviteButtonClickLitener(new NearByAdapter.OnItemInviteButtonClickLitener() {
					@Override
					public void onInviteButtonClick(final Button view,
							final UserData userData) {
						FJEditTextCount fjEditTextCount = new FJEditTextCount(
								getActivity());
						final View addCoachContentView = LayoutInflater.from(
								getActivity()).inflate(R.layout.input_ui_layout,
								null, false);
						// The dialog body is a separate inflated layout. Its text field is
						// prefilled with the last saved greeting when one exists.
						final FJEditTextCount inputEdit = (FJEditTextCount) addCoachContentView
								.findViewById(R.id.fjEdit);
						if (Helper.getSayHiString() != null)
							inputEdit.setText(Helper.getSayHiString());

						new BaseDialog(getActivity())
								.setTitle(getString(R.string.add_new_friend))
								.addContentView(addCoachContentView)
								.setButton(getString(R.string.send),
										new BaseDialog.OnAddContentViewClickListener() {

											@Override
											public void onClick(
													View realContentView,
													BaseDialog baseDialog) {
												// The invite button is disabled before the request,
												// so a second tap cannot send a duplicate while the
												// first is pending. It stays disabled after a
												// success.
												baseDialog.dismiss();

												view.setEnabled(false);
												SendDataObject httpSend = new SendDataObject();
												httpSend.myOwnerId = NorneTroApplication
														.getUserData().userId;
												httpSend.buddyOwnerId = userData.id;
												// A blank field leaves userMessage unset and keeps
												// the previously saved greeting. Otherwise the raw
												// text is sent, and its trimmed form is saved for
												// the next dialog.
												if (!TextUtils
														.isEmpty(inputEdit
																.getText())) {
													httpSend.userMessage = inputEdit
															.getText();
													Helper.saveSayHiString(inputEdit
															.getText().trim());
												}
												DownloadTask
														.getInstance()
														.requestAsBuddy(
																getActivity(),
																httpSend,
																new DownloadDataCallback() {
																	@Override
																	public void serverRequest_Callback(
																			Object result) {
																		// Any ResponseData counts as success: wait is set to
																		// 1 on the list element itself and the label
																		// changes. Any other result re-enables the button so
																		// the user can retry.
																		if (result instanceof ResponseData) {
																			userData.wait = 1;
																			view.setText(R.string.invited_by_name);
																		} else {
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

	private void renderUI() {
		/*--------------get data------------------*/
		final SendDataObject httpSend = new SendDataObject();
		// The position comes from the coordinates held on NorneTroApplication at the time of the
		// call.
		httpSend.lng = NorneTroApplication.Lng;
		httpSend.lat = NorneTroApplication.Lat;
		httpSend.ownerId = NorneTroApplication.getUserData().userId;
		DownloadTask.getInstance().findNear(getActivity(), httpSend,
				new DownloadDataCallback() {
					@Override
					public void serverRequest_Callback(Object result) {
						// The reply may arrive after the user has left the screen. If the activity
						// is gone or destroyed, or the fragment is detached, the reply is dropped
						// without touching views or showing an error.
						if (getActivity() != null
								&& !getActivity().isDestroyed()
								&& isAdded()) {
							if (result instanceof ResponseData) {
								List<UserData> mData = ((ResponseData) result).near;
								// For example, a reply with three nearby users shows the list; an
								// empty near list hides it and shows the no-nearby text instead.
								if (mData.size() > 0) {
									swipe_target.setVisibility(View.VISIBLE);
									no_data_tv.setVisibility(View.GONE);
									setAdapter(mData);
								} else {
									swipe_target.setVisibility(View.GONE);
									no_data_tv.setVisibility(View.VISIBLE);
									no_data_tv
											.setText(getString(R.string.no_near_user_data));
								}
							} else {
								Helper.showServerError(getActivity());
							}
						}
					}
				});
	}
}
