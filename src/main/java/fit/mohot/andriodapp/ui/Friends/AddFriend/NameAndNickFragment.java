/*
 * Searches users by name or nickname and lets the user send a friend request (type 0) or a coach
 * request (any other type) to one of the results. A search button click resets paging and sends
 * the first findBuddy request, and its results go through setAdapter, which builds the adapter
 * once and then appends later pages. When scrolling stops at the bottom of the list, the swipe
 * layout is put into loading-more, and its listener requests the next page at offset skip. Each
 * row's button opens a dialog with an optional greeting, and its send button posts requestAsBuddy
 * or requestAsCoach and marks the row as invited on success.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import fit.mohot.andriodapp.Adapter.AddBuddyOrOtherAdapter;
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

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.List;

public class NameAndNickFragment extends Fragment implements View.OnClickListener
{
    private EditText search_et;
    private ImageView search_button;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private AddBuddyOrOtherAdapter mAdapter;
    /**
     * Offset of the page most recently requested. A new search resets it to 0, and each load-more
     * adds R.integer.limit to it before sending; a failed load-more takes it back.
     */
    private int skip = 0;
    /**
     * Trimmed text of the last submitted search. Every load-more reuses it, so later pages follow
     * the same query even if the field has been edited since.
     */
    private String searchString;
    /**
     * 0 picks friend requests and any other value picks coach requests, in both the dialog title
     * and the request sent. NameAndNickFragmentAutoSaveState saves and restores it under the key
     * "type".
     */
    @AutoRestore
    int type = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public NameAndNickFragment(int type) {
        this.type = type;
    }

    /**
     * Leaves type at its default of 0 unless a value is restored from saved state.
     */
    public NameAndNickFragment() {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_name_and_nick, container, false);
        findViews(rootView);
        initData();
        setLinstener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView builds a new RecyclerView each time while mAdapter survives in the field,
        // so earlier results are reattached here. Before any search mAdapter is null and nothing
        // is attached.
        if(mAdapter != null)
        {
            swipe_target.setAdapter(mAdapter);
        }
    }

    @Override
    public void onStop() {
        // Stops any spinner still running, so the layout is not left refreshing or loading when
        // the fragment comes back.
        releaseObject();
        super.onStop();
    }

    private void findViews(View rootView)
    {
        search_et = rootView.findViewById(R.id.search_et);
        search_button = rootView.findViewById(R.id.search_button);
        swipe_target = rootView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = rootView.findViewById(R.id.swipeToLoadLayout);
    }

    private void initData()
    {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
    }

    /**
     * Takes one page of results. The first page after a search builds the adapter and its click
     * handlers, and later pages are appended with addData. Load-more is switched on only when the
     * page has entries.
     */
    private void setAdapter(List<UserData> userData)
    {
        if(userData.size() > 0)
        {
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        else
        {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
        // mAdapter is null only before the first result or after onClick has cleared it for a new
        // search.
        if(mAdapter == null)
        {
            mAdapter = new AddBuddyOrOtherAdapter(getActivity(), userData);
            swipe_target.setAdapter(mAdapter);
            mAdapter.setOnItemImageViewClickLitener(new AddBuddyOrOtherAdapter.OnItemImageViewClickLitener() {
                @Override
                public void onInviteButtonClick(View view, UserData userData) {
                    // Tapping a row's image opens that user's business card, looked up by the
                    // user's id.
                    Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID", userData.id);
                    startActivity(intent);
                }
            });
            mAdapter.setOnItemInviteButtonClickLitener(new AddBuddyOrOtherAdapter.OnItemInviteButtonClickLitener() {
                @Override
                public void onInviteButtonClick(Button view, UserData userData) {

                    new FJEditTextCount(getActivity());
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.input_ui_layout, null, false);
                    FJEditTextCount inputEdit = v.findViewById(R.id.fjEdit);
                    // Prefills the dialog with the greeting saved from the last send, if there is
                    // one.
                    if(Helper.getSayHiString() != null) {
                        inputEdit.setText( Helper.getSayHiString());
                    }
                    BaseDialog baseDialog = new BaseDialog(getActivity());
                    if(type == 0)
                    {
                        baseDialog.setTitle(getString(R.string.add_new_friend));
                    }
                    else
                    {
                        baseDialog.setTitle(getString(R.string.add_new_trainer));
                    }
                    baseDialog.addContentView(v)
                            .setButton(getString(R.string.send), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View v, BaseDialog baseDialog) {
                                    // The dialog is dismissed first, then the row's button is
                                    // disabled so the request can't be sent twice while it is
                                    // pending. Both callbacks re-enable it only on failure.
                                    baseDialog.dismiss();
                                    view.setEnabled(false);
                                    SendDataObject sendDataObject = new SendDataObject();
                                    sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
                                    // An empty message leaves userMessage unset and keeps the
                                    // previously saved greeting. A non-empty one is sent as typed
                                    // and stored trimmed for the next dialog.
                                    if (!TextUtils.isEmpty(inputEdit.getText())) {
                                        sendDataObject.userMessage = inputEdit.getText();
                                        Helper.saveSayHiString(inputEdit.getText().trim());
                                    }
                                    if(type == 0)//add friend
                                    {
                                        sendDataObject.buddyOwnerId = userData.id;
                                        DownloadTask.getInstance().requestAsBuddy(getActivity(), sendDataObject, new DownloadDataCallback() {
                                            @Override
                                            public void serverRequest_Callback(Object getObject) {
                                                if (getObject instanceof ResponseData) {
                                                    // Setting wait to 1 records the pending request in
                                                    // the row's own data. The button keeps the invited
                                                    // label and stays disabled.
                                                    userData.wait = 1;
                                                    view.setText(R.string.invited_by_name);
                                                } else {
                                                    view.setEnabled(true);
                                                    Helper.showServerError(getActivity());
                                                }
                                            }
                                        });
                                    }
                                    else//add coach
                                    {
                                        sendDataObject.coachOwnerId = userData.id;
                                        DownloadTask.getInstance().requestAsCoach(getActivity(), sendDataObject, new DownloadDataCallback() {
                                            @Override
                                            public void serverRequest_Callback(Object getObject) {
                                                if (getObject instanceof ResponseData) {
                                                    userData.wait = 1;
                                                    view.setText(R.string.invited_by_name);
                                                } else {
                                                    view.setEnabled(true);
                                                    Helper.showServerError(getActivity());
                                                }
                                            }
                                        });
                                    }

                                }
                            }).show();

                }
            });
        }
        else
        {
            mAdapter.addData(userData);
        }
    }

    private void setLinstener()
    {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore()
            {
                SendDataObject sendDataObject = new SendDataObject();
                // skip is advanced before the request is sent. With a limit of 20, successive
                // load-mores ask for offsets 20, 40 and 60. If the request for 40 fails, skip
                // drops back to 20, so the next attempt asks for 40 again.
                skip = skip + getResources().getInteger(R.integer.limit);
                sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                sendDataObject.searchString = searchString;
                sendDataObject.mode = "all";
                sendDataObject.limit = getResources().getInteger(R.integer.limit);
                sendDataObject.skip = skip;
                DownloadTask.getInstance().findBuddy(getActivity(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object getObject) {
                        // The response can arrive after the user has left the screen. Touching
                        // views or resources then would fail, so the result is dropped.
                        if(getActivity() == null || getActivity().isDestroyed() || !NameAndNickFragment.this.isAdded())
                        {
                            return;
                        }
                        // Ends the loading spinner whether the request succeeded or not.
                        swipeToLoadLayout.setLoadingMore(false);
                        if (getObject instanceof ResponseData)
                        {
                            List<UserData> userData = ((ResponseData)getObject).userList;
                            if(userData.size() > 0) {
                                setAdapter(userData);
                            }
                            else
                            {
                                // An empty page means there are no more results, so load-more
                                // stays off until the next search.
                                swipeToLoadLayout.setLoadMoreEnabled(false);
                            }
                        }
                        else
                        {
                            skip = skip - getResources().getInteger(R.integer.limit);
                            Helper.showServerError(getActivity());
                            return;
                        }
                    }
                });
            }
        });
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    // When scrolling has stopped and the list can't move further down, the layout
                    // is put into loading-more, the state handled by the OnLoadMoreListener set
                    // above.
                    if (!ViewCompat.canScrollVertically(recyclerView, +1)) {
                        // end of list arrived
                        // load more items
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
        search_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.search_button:
                // An empty field sends nothing and leaves the current results in place.
                if(TextUtils.isEmpty(search_et.getText()))
                {
                    return;
                }
                // Disabled until the response arrives; both response branches re-enable it.
                search_button.setEnabled(false);
                SendDataObject sendDataObject = new SendDataObject();
                searchString = search_et.getText().toString().trim();
                sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                sendDataObject.searchString = search_et.getText().toString().trim();
                sendDataObject.mode = "all";
                sendDataObject.skip = 0;
                // Resetting skip, detaching the adapter and clearing mAdapter makes setAdapter
                // build a fresh list rather than append to the previous query's rows.
                skip = 0;
                swipe_target.setAdapter(null);
                mAdapter = null;
                // Load-more stays off until setAdapter sees a non-empty first page.
                // Pull-to-refresh is not used on this screen.
                swipeToLoadLayout.setLoadMoreEnabled(false);
                swipeToLoadLayout.setRefreshEnabled(false);
                DownloadTask.getInstance().findBuddy(getActivity(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object getObject)
                    {
                        if(getActivity() == null || getActivity().isDestroyed() || !NameAndNickFragment.this.isAdded())
                        {
                            return;
                        }
                        if (getObject instanceof ResponseData)
                        {
                            List<UserData> userData = ((ResponseData)getObject).userList;
                            if(userData.size() > 0) {
                                setAdapter(userData);
                            }
                            else
                            {
                                // Zero matches builds no adapter, so the list stays empty and only
                                // the toast is shown.
                                Helper.showToast(getActivity(), getString(R.string.search_no_data));
                            }
                            search_button.setEnabled(true);
                        }
                        else
                        {
                            Helper.showServerError(getActivity());
                            search_button.setEnabled(true);
                            return;
                        }
                    }
                });
                break;
        }
    }

    private void releaseObject()
    {
        if(swipeToLoadLayout.isRefreshing())
        {
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore())
        {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
}
