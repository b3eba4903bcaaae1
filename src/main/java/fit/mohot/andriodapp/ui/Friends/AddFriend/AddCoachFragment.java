/*
 * Shows a list of coaches supplied by the caller, with a search box and an invite button per row.
 * The list is sorted by fav and then by name, and entries already marked waiting are removed
 * before the adapter is built. The search button filters through the adapter, which reports empty
 * results back so a no-match text can be shown. An invite sends requestAsCoach straight away
 * without a dialog, marking the coach as waiting on success and re-enabling the button on failure.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.Adapter.AddBuddyOrOtherAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The list is handed in through the constructor, and the lint check on fragment constructors is
 * silenced for that. It is kept in the arguments bundle too, for a fragment the system recreates.
 */
@SuppressLint("ValidFragment")
public class AddCoachFragment extends Fragment {

	private AddBuddyOrOtherAdapter mAdapter;
	private RecyclerView swipe_target;
	/**
	 * Set by the constructor to the caller's own list, or restored in onCreate from the arguments
	 * copy. initData sorts and prunes it in place, so on the constructor path the caller's list
	 * changes too.
	 */
	private List<UserData> mData;
	private TextView title_tv, no_search_data_tv;
	private EditText search_et;
	private ImageView search_button;

	public AddCoachFragment(List<UserData> mData) {
		this.mData = mData;
		Bundle args = new Bundle();
		// The arguments hold a snapshot taken here, before sorting or removal. A recreated
		// fragment starts from that snapshot, and initData processes it again.
		args.putSerializable("COACH_DATA", new ArrayList<>(mData));
		setArguments(args);
	}

	/**
	 * Used when the system recreates the fragment; mData stays null until onCreate reads it from
	 * the arguments.
	 */
	public AddCoachFragment() {
	}

	public static AddCoachFragment newInstance(List<UserData> mData) {
		AddCoachFragment rootView = new AddCoachFragment(mData);
		return rootView;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills mData only when it is still null, so a list given to the constructor is never
		// replaced by the stored copy.
		if (mData == null && getArguments() != null)
			mData = (List<UserData>) getArguments().getSerializable("COACH_DATA");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_add_coach,
				container, false);
		findViews(rootView);
		initData();
		// setAdapter must follow initData, so the adapter wraps the already sorted and pruned
		// list. It must also precede setLinstener, whose search click uses mAdapter.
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
		renderUI();
		super.onResume();
	}

	@Override
	public void onStop() {
		saveData();
		releaseObject();
		super.onStop();
	}

	private void findViews(View rootView) {
		title_tv = (TextView) rootView.findViewById(R.id.title_tv);
		search_et = (EditText) rootView.findViewById(R.id.search_et);
		search_button = (ImageView) rootView.findViewById(R.id.search_button);
		swipe_target = (RecyclerView) rootView.findViewById(R.id.swipe_target);
		no_search_data_tv = (TextView) rootView
				.findViewById(R.id.no_search_data_tv);
		swipe_target.setLayoutManager(new MyLinearLayoutManager(
				getActivity().getApplicationContext()));
	}

	private void initData() {
		title_tv.setText(getString(R.string.add_new_trainer_title));
		sort(mData);
		// Entries with wait == 1 are dropped after sorting. Because the field keeps this list, a
		// coach invited on this screen disappears the next time the view is created.
		Iterator<UserData> iterator = mData.iterator();
		while (iterator.hasNext()) {
			UserData userData = iterator.next();
			if (userData.wait == 1)
				iterator.remove();
		}
	}

	private void setLinstener() {
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filtering runs on the trimmed query. The adapter reports whether the result is
				// empty through isNoData, which toggles no_search_data_tv.
				mAdapter.getFilter().filter(search_et.getText().toString()
						.trim());
			}
		});
	}

	private void setAdapter() {
		mAdapter = new AddBuddyOrOtherAdapter(getActivity(), mData);
		mAdapter
				.setOnFilterDataClickLitener(new AddBuddyOrOtherAdapter.FilterDataClickLitener() {
					@Override
					public void isNoData(boolean isNoData) {
						if (isNoData)
							no_search_data_tv.setVisibility(View.VISIBLE);
						else
							no_search_data_tv.setVisibility(View.GONE);
					}
				});
		swipe_target.setAdapter(mAdapter);
		mAdapter
				.setOnItemInviteButtonClickLitener(new AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener() {

					@Override
					public void onInviteButtonClick(final Button view, final UserData userData) {
						// Unlike the friend screens, no dialog is shown: the request goes out
						// immediately, and the button stays disabled unless it fails.
						view.setEnabled(false);
						SendDataObject httpSend = new SendDataObject();
						httpSend.myOwnerId = NorneTroApplication.getUserData().userId;
						httpSend.coachOwnerId = userData.id;
						DownloadTask.getInstance().requestAsCoach(getActivity(), httpSend, new DownloadDataCallback() {
							@Override
							public void serverRequest_Callback(Object result) {
								if (result instanceof ResponseData) {
									// Success changes only the element's wait flag and the button
									// label; the row stays in the list until initData runs again.
									userData.wait = 1;
									view.setText(R.string.invited_by_name);
								}else {
									view.setEnabled(true);
									// The error is shown with the application context taken from
									// the button, not the activity.
									Helper.showServerError(view.getContext().getApplicationContext());
								}
							}
						});
					}
				});
	}

	private void sort(List<UserData> mData) {
		Collections.sort(mData, new Comparator<UserData>() {
			@Override
			public int compare(UserData lhs, UserData rhs) {
				// Higher fav sorts first, then userName ascending. With lhs fav 1 and rhs fav 3
				// the result is 2, so rhs comes first; equal fav falls back to the name
				// comparison.
				int favInterval = rhs.fav - lhs.fav;
				int nameInterval = lhs.userName.compareTo(rhs.userName);
				if (favInterval == 0)
					return nameInterval;
				else
					return favInterval;
			}
		});
	}

	// --------Local data storage start-----------------
	private void queryDataBase() {
	}

	private void saveData() {
	}

	private void releaseObject() {
	}

	// =========Local data storage end =============

	private void renderUI() {
	}

	// --------system related start--------------
	private void setSystemServices() {
	}
	// =========system related end================
}
