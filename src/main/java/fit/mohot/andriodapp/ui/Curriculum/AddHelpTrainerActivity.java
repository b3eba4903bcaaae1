/*
 * Lists the current user's contacts who can be added as helping coaches of a worksheet, and adds
 * one on tap. Each resume asks the server for the user's coaches, students and buddies. For the
 * user's own worksheet only coaches are kept; otherwise all three lists are merged. Waiting users,
 * the worksheet owner and existing helpers are dropped, and the rest are sorted and shown. Tapping
 * add records the user in the worksheet passed by intent and posts that worksheet on the default
 * EventBus. The search box filters the shown list through the adapter's filter.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import fit.mohot.andriodapp.Adapter.SearchUserAdapter;
import fit.mohot.andriodapp.Base.BaseSearchUserActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddHelpTrainerActivity extends BaseSearchUserActivity {

    private WorkSheet workSheet;
    private SearchUserAdapter mAdapter;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy. The worksheet read next is
        // dereferenced by every server and click callback below.
        EventBus.getDefault().register(this);
        workSheet = (WorkSheet) getIntent().getSerializableExtra("WORK_SHEET_DATA");
        setLinstener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.select_title_trainer));
        // This runs on every resume, so the list is fetched again and rebuilt with a new adapter,
        // and users added earlier are excluded through helpCoach.
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The hint is set after super has built the menu.
        setSearchText(getString(R.string.please_input_name));
        return true;
    }

    private void setAdapter() {
        // True offers only the user's own coaches; false merges coaches, students and buddies.
        final boolean isMyWorkSheet = getIntent().getBooleanExtra("IS_MY_WORK_SHEET", false);

        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
        DownloadTask.getInstance().getMyBuddy(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                if (object instanceof ResponseData) {
                    List<UserData> users;
                    if (isMyWorkSheet) {
                        users = new ArrayList<>();
                        users.addAll(((ResponseData) object).allMyCoach);
                    } else {
                        // Keying by id means a person in several lists appears once, and a later
                        // list's entry replaces an earlier one with the same id. HashMap order is
                        // discarded, but sort runs below.
                        Map<String, UserData> buddyDataMap = new HashMap<>();
                        for (UserData userData : ((ResponseData) object).allMyCoach) {
                            buddyDataMap.put(userData.id, userData);
                        }
                        for (UserData userData : ((ResponseData) object).allMyRStudent) {
                            buddyDataMap.put(userData.id, userData);
                        }
                        for (UserData userData : ((ResponseData) object).allMyBuddy) {
                            buddyDataMap.put(userData.id, userData);
                        }
                        users = new ArrayList<>(buddyDataMap.values());
                    }
                    //不顯示自己跟已選的劑練
                    for (Iterator<UserData> iterator = users.iterator(); iterator.hasNext(); ) {
                        // A user is dropped when waiting (wait == 1), when they own the worksheet,
                        // or when their id is already in helpCoach. Any user reaching the
                        // helpCoach check is also dropped if helpCoach holds the owner's id.
                        UserData userData = iterator.next();
                        if (userData.wait == 1) {
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException that users.remove inside this loop
                            // would raise.
                            iterator.remove();
                        } else if (userData.id.equals(workSheet.ownerId)) {
                            iterator.remove();
                        } else if (workSheet.helpCoach != null){
                            for (String userId : workSheet.helpCoach) {
                                if (userId.equals(userData.id) || userId.equals(workSheet.ownerId)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                    sort(users);

                    // An empty result only shows the no-data message; any adapter attached earlier
                    // stays on the list.
                    if (users.size() > 0) {
                        showNoData(false);
                        mAdapter = new SearchUserAdapter(AddHelpTrainerActivity.this, users);
                        mAdapter.setButtonText(getString(R.string.add_new));
                        mAdapter.setOnDeleteItemClickLitener(new SearchUserAdapter.OnDeleteItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position, UserData data) {
                                // A fresh UserData with only id, image and name is stored, not the
                                // server's object.
                                UserData userData = new UserData();
                                userData.id = data.id;
                                userData.imageUrl = data.imageUrl;
                                userData.userName = data.userName;
                                workSheet.coachData.add(userData);
                                //賦值
                                if (workSheet.helpCoach == null) {
                                    workSheet.helpCoach = new ArrayList<>();
                                }
                                workSheet.helpCoach.add(userData.id);
                                // Subscribers receive the same worksheet object that this screen
                                // keeps editing, including later adds.
                                EventBus.getDefault().post(workSheet);
                                mAdapter.removeItem(data);
                                // Once the last candidate is added, the empty message appears.
                                showNoData(mAdapter.getItemCount() == 0);
                            }
                        });
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        showNoData(true);
                    }

                } else {
                    // Any reply that is not ResponseData shows a server error and leaves the list
                    // unchanged.
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    private void setLinstener() {
        setOnSearchListener(new OnSearchListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after the first server reply, so typing before then
                // filters nothing.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText.trim());
                }
                return false;
            }
        });
    }

    private void sort(List<UserData> users) {
        Collections.sort(users, new Comparator<UserData>() {
            public int compare(UserData o1, UserData o2) {
                // Favourites come first because fav is compared in descending order, for example
                // fav 1 before fav 0. Ties fall back to String.compareTo on names, which is
                // case-sensitive and compares UTF-16 code units.
                int isWatching = (o2.fav - o1.fav);
                int chinese = o1.userName.compareTo(o2.userName);
                if (0 == isWatching) return chinese;
                else return isWatching;
            }
        });
    }

    private void showNoData(boolean show) {
        if (show) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            TextView noData = findViewById(R.id.no_data);
            // The message text is set each time the view is shown.
            noData.setText(getString(R.string.no_user_to_add_help_coach));
        } else {
            findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }
}
