/*
 * Lets the user pick trainees and buddies to receive a copy of a worksheet template, then sends
 * one copy request for all of them. onCreate reads the worksheet from the intent and wires up the
 * send button and the search box. onResume reloads the candidate list each time, which builds a
 * new adapter and clears any earlier picks. Checkbox changes fill userMap, and the send button
 * turns its values into the recipient ids; sending with nothing checked just closes the screen.
 */
package fit.mohot.andriodapp.ui.Template;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CopyTemplateActivity extends BaseSearchUserActivity {
    private SearchUserAdapter mAdapter;
    private WorkSheet workSheet;
    private ProgressDialog progressDialog;
    /**
     * Keyed by user id, so checking the same user twice still sends that id once. The values
     * become toOwnerIds, and the map is cleared when the list reloads.
     */
    private Map<String, String> userMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worksheet arrives under the "CURRICULUM_DATA" extra, and both the list callback and
        // the send handler dereference it, so this activity cannot run without that extra.
        workSheet = (WorkSheet) getIntent().getSerializableExtra("CURRICULUM_DATA");
        // Pull-to-refresh and load-more are turned off, but setAdapter still toggles the
        // refreshing indicator to show that the list is loading.
        swipeToLoadLayout.setEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        setLinstener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.select_title_trainee));
        // This runs on every resume, so coming back to this screen fetches the list again and
        // drops any users who were checked.
        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        setSearchText(getString(R.string.please_input_name));
        return true;
    }

    private void setAdapter() {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
        swipeToLoadLayout.setRefreshing(true);
        DownloadTask.getInstance().getMyBuddy(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                swipeToLoadLayout.setRefreshing(false);
                if (object instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) object;

                    List<UserData> list = responseData.allMyRStudent;
                    // allMyRStudent is extended in place, with students first and then buddies; a
                    // user in both lists shows up twice, and userMap still holds their id once.
                    list.addAll(responseData.allMyBuddy);
                    // the template's creator cannot receive a copy
                    Iterator<UserData> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        UserData next = iterator.next();
                        if (next.id.equals(workSheet.createBy))
                            iterator.remove();
                    }
                    // The new adapter starts with nothing checked, so earlier picks are dropped to
                    // keep the map in step with the checkboxes.
                    userMap.clear();
                    mAdapter = new SearchUserAdapter(CopyTemplateActivity.this);
                    mAdapter.setOnCheckBoxChageLitener(new SearchUserAdapter.OnCheckBoxChageLitener() {
                        @Override
                        public void onCheckedChanged(UserData userData, boolean ischeck) {
                            if (ischeck)
                                userMap.put(userData.id, userData.id);
                            else {
                                userMap.remove(userData.id);
                            }
                        }
                    });
                    mAdapter.resetData(list);
                    recyclerView.setAdapter(mAdapter);

                    // The empty message also covers the case where the creator was the only
                    // candidate and was filtered out above.
                    showNoData(list.size() == 0, getString(R.string.select_trainee_no_others));
                } else
                    Helper.showServerError(getApplicationContext());
            }
        });
    }

    private void setLinstener() {
        showSendBotton(getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no one checked, the screen closes without a server request.
                if (userMap.size() == 0) {
                    finish();
                    return;
                }

                // A dialog left over from an earlier send is dismissed and reused instead of being
                // created again.
                if (progressDialog != null)
                    progressDialog.dismiss();
                else {
                    progressDialog = new ProgressDialog(CopyTemplateActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.send_data));
                }
                progressDialog.show();

                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                sendDataObject.workSheetId = workSheet.id;
                sendDataObject.toOwnerIds = userMap.values().toArray(new String[0]);

                DownloadTask.getInstance().copyWorkSheetTemplate(getBaseContext(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object obj) {
                        // The dialog closes on both outcomes; on failure the screen and its
                        // checked users stay, so the user can press send again.
                        progressDialog.dismiss();
                        if (obj instanceof ResponseData)
                            finish();
                        else
                            Helper.showServerError(getApplicationContext());
                    }
                });
            }
        });
        setOnSearchListener(new OnSearchListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the search view's default, because
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Before the first list load mAdapter is still null, so typing has no effect until
                // the data arrives.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s.trim());
                }
                return true;
            }
        });
    }
}
