/*
 * Lists the signed-in user's students so one can be picked, and opens a different screen depending
 * on which Intent extra started it. With CURRICULUM_DATA, the worksheet's owner is left out of the
 * list and the pick opens CopyCurriculumActivity with openUserID set. With IS_COACH, the pick
 * becomes the owner of that curriculum and CurriculumActivity opens. With neither, the pick's
 * calendar opens in OtherCurriculumMainActivity. The list is downloaded on each onResume, and
 * typing in the search box filters it through the adapter's Filter.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import fit.mohot.andriodapp.Adapter.SearchUserAdapter;
import fit.mohot.andriodapp.Base.BaseSearchUserActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.Iterator;
import java.util.List;

public class SelectTraineeActivity extends BaseSearchUserActivity {
    private CurriculumData curriculumData;

    /**
     * Read from the IS_COACH extra as CurriculumData; it is checked only after curriculumData, so
     * it takes effect only when CURRICULUM_DATA is absent.
     */
    private CurriculumData coachDataOpen;

    private SearchUserAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        coachDataOpen = (CurriculumData) getIntent().getSerializableExtra("IS_COACH");

        // Pull-to-refresh and load-more are turned off, and the refresh spinner is set by hand
        // only to show that loading is in progress.
        swipeToLoadLayout.setEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setLoadMoreEnabled(false);

        setLinstener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.select_title_trainee));
        // Refetches on every resume, so coming back from the copy screen reloads the list and
        // replaces the adapter.
        setAdapter();
    }

    private void setAdapter() {
        SendDataObject sendDataObject = new SendDataObject();
        // Requests the buddies of the signed-in user.
        sendDataObject.myOwnerId = NorneTroApplication.getUserData().userId;
        swipeToLoadLayout.setRefreshing(true);
        DownloadTask.getInstance().getMyBuddy(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                swipeToLoadLayout.setRefreshing(false);
                if (obj instanceof ResponseData) {
                    ResponseData responseData = ((ResponseData) obj);
                    List<UserData> datas = responseData.allMyRStudent;
                    // The two student lists are joined into the first list object from the
                    // response.
                    datas.addAll(responseData.allMyVStudent);

                    if (curriculumData != null) {
                        // An Iterator allows removal while scanning; each student whose id equals
                        // the worksheet's ownerId is dropped, so the curriculum's own owner is not
                        // offered as a copy target.
                        Iterator<UserData> iterator = datas.iterator();
                        while (iterator.hasNext()) {
                            UserData data = iterator.next();
                            if (data.id.equals(curriculumData.workSheet.ownerId)) {
                                iterator.remove();
                            }
                        }
                    }

                    mAdapter = new SearchUserAdapter(SelectTraineeActivity.this, datas);

                    mAdapter.setOnItemClickLitener(new SearchUserAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position, UserData data) {
                            if (curriculumData != null) {
                                Intent intent = new Intent(SelectTraineeActivity.this, CopyCurriculumActivity.class);
                                // The shared curriculumData is changed in place before sending, so
                                // it keeps the last picked id if the user comes back and picks
                                // again.
                                curriculumData.openUserID = data.id;
                                intent.putExtra("CURRICULUM_DATA", curriculumData);
                                intent.putExtra("OWNER_DATA", data);
                                startActivity(intent);
                            } else if (coachDataOpen != null) {
                                Intent intent = new Intent(SelectTraineeActivity.this, CurriculumActivity.class);
                                coachDataOpen.ownerId = data.id;
                                // The owner id is set on both the wrapper and its worksheet.
                                coachDataOpen.workSheet.ownerId = data.id;
                                intent.putExtra("CURRICULUM_DATA", coachDataOpen);
                                intent.putExtra("OWNER_DATA", data);
                                intent.putExtra("IS_COACH", true);
                                startActivity(intent);
                                // Unlike the copy branch, this branch and the next one finish this
                                // screen, so pressing back skips it.
                                finish();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), OtherCurriculumMainActivity.class);
                                intent.putExtra("OWNER_DATA", data);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    recyclerView.setAdapter(mAdapter);
                    // The empty message is shown only when no students remain after removing the
                    // owner.
                    if (datas.size() == 0) {
                        showNoData(true, getString(R.string.select_trainee_no_others));
                    }
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    private void setLinstener() {
        setOnSearchListener(new OnSearchListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first reply mAdapter is null and typing has no effect; the query is
                // trimmed before filtering.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText.trim());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        setSearchText(getString(R.string.please_input_name));
        return true;
    }
}
