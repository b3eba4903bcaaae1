/*
 * Shows the comments left on one user's guest book and lets the signed-in user post to it or hide
 * comments. onCreate reads the board's owner from the intent. onStart then sets up the vertical
 * list and calls renderUI, which fetches the comments through DownloadTask and installs a fresh
 * adapter. Swipe-to-refresh, a successful post and a successful hide all call renderUI again.
 * Posting and loading both address the board by ownerId when that is non-empty and by id
 * otherwise, so mUserData must be set before any request.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.GuestBook;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.CommendListAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.SimpleDividerItemDecoration;
import fit.mohot.andriodapp.model.AddNewCommentData;
import fit.mohot.andriodapp.model.CommentData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.List;

public class GuestBookActivity extends AppCompatActivity {

	private EditText commend_ET;
	private RecyclerView commend_rc;
	private TextView send_commend_bt;

	private SwipeRefreshLayout swipe_refresh_header;

	private UserData mUserData;
	private CommendListAdapter commendListAdapter;

	private SimpleDraweeView my_civ;

	/**
	 * Comments from the last successful load; the long-press handler looks up entries here by
	 * adapter position. It is null before the first load and after onStop.
	 */
	private List<CommentData> comments;
	public static final String COMMEND_DATA = "COMMEND_DATA";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_book);

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.black));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// The same screen name is reported to both Firebase Analytics and the Google Analytics
		// tracker held by the application object.
		Tracker mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();
		String screenName = "個人留言板";
		mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Order matters: initData needs my_civ from findViews, and the mUserData set by initData
		// is read by every later request.
		findViews();
		initData();
		setLinstener();
	}

	@Override
	protected void onStart() {
		MyLinearLayoutManager linearlayoutmanager = new MyLinearLayoutManager(this);
		linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
		commend_rc.setLayoutManager(linearlayoutmanager);
		// onStart runs on every return to the screen, so the divider is added only the first time
		// to keep dividers from stacking.
		if (commend_rc.getItemDecorationCount() == 0)
			commend_rc.addItemDecoration(new SimpleDividerItemDecoration(this));
		super.onStart();
		// Reloads comments each time the screen starts, which also rebuilds the adapter and the
		// list that onStop cleared.
		renderUI();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		releaseObject();
		super.onStop();
	}

	@Override
	public void onBackPressed() {

		// The trimmed text decides: typed text brings up a discard prompt before leaving, while an
		// empty or spaces-only field leaves at once.
		if (!TextUtils.isEmpty(commend_ET.getText().toString().trim()))
			new BaseDialog(this).removeTtitle().addView().addView().addContentText(getString(R.string.command_no_save))
					.setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
						@Override
						public void onClick(View view, BaseDialog dialog) {
							dialog.dismiss();
							GuestBookActivity.this.finish();
						}
					}).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
				@Override
				public void onClick(View view, BaseDialog dialog) {
					dialog.dismiss();
				}
			}).show();
		else
			super.onBackPressed();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(MyContextWrapper.wrap(newBase));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Goes straight to the superclass back handling, so the toolbar arrow does not
				// show the unsaved-text prompt from onBackPressed.
				super.onBackPressed();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViews() {
		my_civ = (SimpleDraweeView) findViewById(R.id.my_civ);
		commend_ET = (EditText) findViewById(R.id.commend_ET);
		commend_ET.setHint(R.string.say_something);
		commend_rc = (RecyclerView) findViewById(R.id.commend_rc);
		send_commend_bt = (TextView) findViewById(R.id.send_commend_bt);

		swipe_refresh_header = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_header);
	}

	private void initData() {
		// OWNER_DATA is the user whose board is shown; the header image instead shows the
		// signed-in user from NorneTroApplication.
		mUserData = (UserData) getIntent().getSerializableExtra("OWNER_DATA");
		my_civ.setImageURI(NorneTroApplication.getUserData().imageUrl);
		getSupportActionBar().setTitle(mUserData.userName + getString(R.string.action_bottom_menu4));
	}

	private void setLinstener() {
		send_commend_bt.setOnClickListener(clickListener);
		swipe_refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				renderUI();
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.send_commend_bt:

					// Only a completely empty field is ignored; unlike onBackPressed the text is
					// not trimmed here, so spaces alone are sent.
					if (TextUtils.isEmpty(commend_ET.getText()))
						return;

					swipe_refresh_header.setRefreshing(true);

					AddNewCommentData sendObject = new AddNewCommentData();
					sendObject.commentText = commend_ET.getText().toString();
					sendObject.ownerId = NorneTroApplication.getUserData().userId;
					// The target id is ownerId when it is set and id otherwise; renderUI picks the
					// same id, so the posted comment shows up in the reload.
					if (TextUtils.isEmpty(mUserData.ownerId)) {
						sendObject.toUserId = mUserData.id;
					} else {
						sendObject.toUserId = mUserData.ownerId;
					}

					// Stays disabled until the callback runs, so repeated taps cannot send the
					// same comment again while a request is pending.
					send_commend_bt.setEnabled(false);
					DownloadTask.getInstance().addNewCommentToUser(GuestBookActivity.this.getApplicationContext(), sendObject,
							new DownloadDataCallback() {
								@Override
								public void serverRequest_Callback(Object result) {

									send_commend_bt.setEnabled(true);
									// Only a ResponseData counts as success; the field is then
									// cleared and the list reloaded, otherwise the text stays for
									// another try.
									if (result instanceof ResponseData) {
										commend_ET.setText("");
										renderUI();
									} else
										Helper.showServerError(GuestBookActivity.this.getApplicationContext());

									if (swipe_refresh_header.isRefreshing())
										swipe_refresh_header.setRefreshing(false);
								}
							});
					break;
			}
		}
	};

	private void renderUI() {
		String ownerId = TextUtils.isEmpty(mUserData.ownerId)?mUserData.id:mUserData.ownerId;
		DownloadTask.getInstance().getCommentsInUser(GuestBookActivity.this.getApplicationContext(), ownerId,NorneTroApplication.getUserData().userId, new DownloadDataCallback() {
			@Override
			public void serverRequest_Callback(Object result) {

				// The callback can arrive after the activity is gone, and returning early keeps it
				// from touching its views.
				if (isDestroyed())
					return;

				if (swipe_refresh_header.isRefreshing())
					swipe_refresh_header.setRefreshing(false);

				if (result instanceof ResponseData) {
					comments = ((ResponseData) result).comments;
					// A new adapter is built on every load, replacing the old one, so the
					// long-press listener has to be attached again each time.
					commendListAdapter = new CommendListAdapter(GuestBookActivity.this, comments, true,mUserData.id);
					commendListAdapter.setOnItemLongClickLitener(longClickLitener);
					commend_rc.setAdapter(commendListAdapter);
				} else
					Helper.showServerError(GuestBookActivity.this.getApplicationContext());
			}
		});
	}

	CommendListAdapter.OnItemLongClickLitener longClickLitener = new CommendListAdapter.OnItemLongClickLitener() {
		@Override
		public void onItemLongClick(View view, int position) {

			// comments is null before the first load and after onStop, so a long press then does
			// nothing.
			if (comments == null) return;
			final CommentData commentData = comments.get(position);

			// Deleting is offered to the comment's author, or to the signed-in user when the
			// board's id is their own; anyone else gets no dialog.
			if (commentData.ownerId.equals(NorneTroApplication.getUserData().userId) || mUserData.id.equals(NorneTroApplication.getUserData().userId))
				new BaseDialog(GuestBookActivity.this).setTitle(getString(R.string.delete)).addView().addView()
						.addContentText(getString(R.string.delete_comment)).addView().addView()
						.setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
							@Override
							public void onClick(View view, BaseDialog dialog) {
								dialog.dismiss();

								SendDataObject sendData = new SendDataObject();
								sendData.commentId = commentData.id;
								DownloadTask.getInstance().hideComment(GuestBookActivity.this.getApplicationContext(), sendData, new DownloadDataCallback() {
									@Override
									public void serverRequest_Callback(Object result) {
										if (result instanceof ResponseData) {
											// Removes the row locally at once, then reloads from
											// the server so the list matches the comments that
											// remain.
											if (commendListAdapter != null)
												commendListAdapter.remove(position);
											renderUI();
										} else
											Helper.showServerError(GuestBookActivity.this.getApplicationContext());
									}
								});
							}
						}).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
					@Override
					public void onClick(View view, BaseDialog dialog) {
						dialog.dismiss();
					}
				}).show();

		}
	};

	/**
	 * Drops the adapter and the comment list when the screen stops; the renderUI call in onStart
	 * rebuilds both.
	 */
	private void releaseObject(){
		if (commendListAdapter != null)
			commendListAdapter = null;

		if (comments != null)
			comments = null;
	}
}
