/*
 * Lists workout templates fetched from the server for the owner id passed in the launching intent,
 * in one of three modes chosen by a radio group, and lets the user search, create, open, edit and
 * copy them. Every load goes through getWorkSheet, which clears the list, sends the mode, owner id
 * and optional keyword, and on a good response rebinds TemplateListAdapter and its click handlers.
 * Successful keyword searches are tallied in a local Realm table. While the search box has focus,
 * those tallied words replace the template list as tappable suggestions. The Realm field is opened
 * in onStart and closed in onDestroy, so both Realm users must run between those calls. The
 * create, open and edit screens are started with request code 9998, and a result code of 1 from
 * them reloads the list with the current search text.
 */
package fit.mohot.andriodapp.ui.Template;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;

import fit.mohot.andriodapp.Adapter.TagKeyWordAdapter;
import fit.mohot.andriodapp.Adapter.TemplateListAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.KeyPreImeEditText;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.Coach;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.TempWordData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateActivity extends AppCompatActivity{

    /**
     * Used only by setKeyWord and the fetch callback; it is null until the first onStart.
     */
    private Realm realm;
    /**
     * Owner whose templates are listed, read from the OWNER_ID extra; comparing it with the
     * signed-in user id decides whether creating, editing and copying are offered.
     */
    private String ownerId;

    /**
     * Created lazily on the first copy-to-me and reused for later copies.
     */
    private ProgressDialog progressDialog;
    private FloatingActionButton add_fab;
    private KeyPreImeEditText search_et;
    private ImageView search_et_clear_iv;
    private RadioGroup radioGroup;
    private RecyclerView curriculum_context_rv;
    private TemplateListAdapter templateListAdapter;
    private TagKeyWordAdapter mTagKeyWordAdapter;

    /**
     * Last list returned by the server; it is replaced on each successful fetch.
     */
    private List<WorkSheet> workSheetList;

    private TextView no_data;
    private SwipeRefreshLayout swipe_ll;

    private int tempType = 0; //0: my 1: 我的複製課表 2: 官方課表
    /**
     * renderUI reloads only when this is true, and it is cleared right after that reload.
     */
    private boolean reloadByEventBus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // On API 21 and up, clearing the translucent flag and adding the bar-backgrounds flag are
        // what let setStatusBarColor paint the status bar black.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));

        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.template);

        // Order matters: the views must be found before initData touches add_fab and the
        // RecyclerView, and initData must build templateListAdapter before the listeners and
        // renderUI can use it.
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        // Shows a one-time hint while the stored flag is true; Close only dismisses it, so it
        // comes back on the next launch, while the second button stores false so it is not shown
        // again.
        if (Helper.getTemplateReminded()) {
            new BaseDialog(this)
                    .removeTtitle()
                    .addView()
                    .addView()
                    .addContentText(getString(R.string.first_template_alert))
                    .addView()
                    .addView()
                    .setButton(getString(R.string.menu_close_action), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .addButton2(getString(R.string.no_reminded), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog dialog) {
                            Helper.saveTemplateReminded(false);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onStart() {
        // A Realm instance is opened on start when none is open, and closed in onDestroy.
        // setKeyWord and the fetch callback both use this field.
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Because initData has already built the adapter and started a fetch, in practice this
        // reloads only when reloadByEventBus is set.
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        add_fab = findViewById(R.id.addFloatingActionButton);
        search_et = findViewById(R.id.search_et);
        search_et_clear_iv = findViewById(R.id.search_et_clear_iv);
        radioGroup = findViewById(R.id.modeGroup);
        no_data = findViewById(R.id.no_data);
        curriculum_context_rv = findViewById(R.id.curriculum_context_rv);
        swipe_ll = findViewById(R.id.swipe_ll);
        // The swipe gesture is turned off; the layout is used only as a loading spinner driven by
        // getWorkSheet.
        swipe_ll.setEnabled(false);
    }

    private void initData() {
        // Precondition: the launching intent must carry OWNER_ID, because the equals call below
        // throws on null.
        ownerId = getIntent().getStringExtra("OWNER_ID");
        // The add button is shown only when the listed templates belong to the signed-in user.
        if (ownerId.equals(NorneTroApplication.getUserData().userId))
            add_fab.setVisibility(View.VISIBLE);
        else
            add_fab.setVisibility(View.GONE);

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        curriculum_context_rv.setLayoutManager(layoutManager);

        // The flag starts true because tempType is 0 here; each successful fetch updates it with
        // setIsMyOwn.
        templateListAdapter = new TemplateListAdapter(this, tempType == 0);

        // First load: the own-templates mode with no keyword.
        getWorkSheet(null);
    }

    private void setSystemServices() {

    }

    private void queryDataBase() {

    }

    private void setAdapter() {

    }


    private void setLinstener() {

        add_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTemplate();
            }
        });

        no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-list text works as a shortcut to create a template, but only in the
                // own-templates mode.
                if (tempType == 0)
                    addTemplate();
            }
        });

        search_et_clear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, this icon reruns the search: empty or whitespace-only text
                // loads the unfiltered list, and anything else is sent trimmed as the keyword.
                no_data.setVisibility(View.GONE);
                if (TextUtils.isEmpty(search_et.getText().toString().trim()))
                    getWorkSheet(null);
                else
                    getWorkSheet(search_et.getText().toString().trim());
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing mode drops focus and clears the search text, so the suggestions are
                // swapped out and the new mode loads unfiltered.
                search_et.clearFocus();
                search_et.setText("");
                no_data.setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.mycopy_rb:
                        tempType = 1;
                        break;
                    case R.id.offical_rb:
                        tempType = 2;
                        break;
                    case R.id.myown_rb:
                        tempType = 0;
                        break;
                }
                getWorkSheet(null);
            }
        });

        search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows keyword suggestions in place of the list; losing focus puts the
                // template adapter back without refetching.
                if (hasFocus)
                    setKeyWord();
                else if (templateListAdapter != null)
                    curriculum_context_rv.setAdapter(templateListAdapter);
            }
        });
    }

    private void renderUI() {
        if (templateListAdapter == null || reloadByEventBus) {
            getWorkSheet(search_et.getText().toString().trim());
            reloadByEventBus = false;
        }
    }

    /**
     * Builds suggestions from the tallied words, highest tempPoint first and ties in name order:
     * with points leg 3, arm 3 and back 5, the order is back, arm, leg.
     */
    private void setKeyWord() {
        RealmResults realmList = realm.where(TempWordData.class).findAll().sort("tempPoint", Sort.DESCENDING, "tempName", Sort.ASCENDING);
        Helper.log("FUCK~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+realmList.size());
        // With no stored words the RecyclerView keeps whatever adapter it has and no_data is left
        // alone.
        if (realmList.size() > 0) {
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < realmList.size(); i++)
                nameList.add(((TempWordData) realmList.get(i)).getName());

            mTagKeyWordAdapter = new TagKeyWordAdapter(this, nameList);
            mTagKeyWordAdapter.setOnFilterDataClickLitener(new TagKeyWordAdapter.FilterDataClickLitener() {
                @Override
                public void itemClick(String data) {
                    // Tapping a tag fills an empty box or appends it after a comma: box "leg" plus
                    // tag "arm" gives "leg,arm", the same separator the tally step splits on.
                    if (TextUtils.isEmpty(search_et.getText().toString()))
                        search_et.setText(data);
                    else
                        search_et.setText(search_et.getText().toString().trim() + "," + data);
                }
            });
            curriculum_context_rv.setAdapter(mTagKeyWordAdapter);
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 from a screen started with request code 9998 triggers a reload;
        // any other result leaves the list as it is.
        if (requestCode == 9998 && resultCode == 1) {
            getWorkSheet(search_et.getText().toString().trim());
        }
    }

    /**
     * Opens the template editor with a blank template owned, created and coached by the signed-in
     * user, flagged as new so the editor treats it as a create.
     */
    private void addTemplate() {
        Intent intent = new Intent(this, TemplateCurriculumActivity.class);
        final CurriculumData curriculumData = new CurriculumData();
        curriculumData.date = "1970-01-01";
        curriculumData.isNewCurriculum = true;
        curriculumData.ownerId = NorneTroApplication.getUserData().userId;
        {
            final WorkSheet workSheet = new WorkSheet();
            // A template has no real schedule, so fixed date, time and color values are filled in.
            workSheet.scheduleDate = "1970-01-01";
            workSheet.scheduleAt = "00:00";
            workSheet.workSheetType = "Template";
            workSheet.color = "1";
            workSheet.ownerId = NorneTroApplication.getUserData().userId;
            workSheet.createBy = NorneTroApplication.getUserData().userId;
            workSheet.coach = NorneTroApplication.getUserData().userId;

            {
                workSheet.coachData = new ArrayList<>();
                if (!workSheet.ownerId.equals(workSheet.createBy)) {
                    UserData coachData = new UserData();
                    coachData.id = NorneTroApplication.getUserData().userId;
                    coachData.userName = NorneTroApplication.getUserData().userName;
                    coachData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                    workSheet.coachData.add(coachData);
                }
            }

            workSheet.helpCoach = new ArrayList<>();
            curriculumData.workSheet = workSheet;
        }

        intent.putExtra("CURRICULUM_DATA", curriculumData);
        // Started for a result so that onActivityResult can refresh the list after a save.
        startActivityForResult(intent, 9998);
    }

    /**
     * Central loader: all modes, searches and refreshes come here, and the list stays empty with
     * the spinner running until the server answers.
     */
    private void getWorkSheet(String keyword) {
        curriculum_context_rv.setAdapter(null);
        swipe_ll.setRefreshing(true);
        final SendDataObject so = new SendDataObject();
        so.ownerId = this.ownerId ;
        // tempType picks the server mode string; the add button is hidden for copied and official
        // lists, and for the own list it is shown only when viewing one's own templates.
        switch (tempType) {
            case 0:
                so.mode = "myown";
                if(so.ownerId.equals(NorneTroApplication.getUserData().userId) )
                    add_fab.setVisibility(View.VISIBLE) ;
                break;
            case 1:
                so.mode = "mycopy";
                add_fab.setVisibility(View.GONE) ;
                break;
            case 2:
                so.mode = "offical";
                add_fab.setVisibility(View.GONE) ;
                break;
        }
        // A null or empty keyword is not sent, which the server call receives as an unfiltered
        // request.
        if (!TextUtils.isEmpty(keyword))
            so.keyword = keyword;

        DownloadTask.getInstance().getMyWorkSheetTemplate(getApplicationContext(), so, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                // Any response that is not a ResponseData, including null, shows a server error
                // and leaves the list cleared.
                swipe_ll.setRefreshing(false);
                if (object == null || !(object instanceof ResponseData))
                    Helper.showServerError(getApplicationContext());
                else {
                    ResponseData responseData = (ResponseData) object;
                    workSheetList = responseData.workSheets;
                    templateListAdapter.setCoachsData(responseData.coachs);

                    if (workSheetList.size() > 0) {
                        // Words are tallied only when the search returned results, and only while
                        // Realm is still open, because the response can come back after onDestroy
                        // has closed it.
                        if (!TextUtils.isEmpty(so.keyword) && !realm.isClosed()) {
                            // Count how often each search keyword was used
                            realm.beginTransaction();
                            // Spaces and full-width commas become commas before splitting: "leg
                            // arm，back" becomes "leg,,arm,back", whose empty piece is skipped, so
                            // leg, arm and back each gain 1 point or are created with 1.
                            so.keyword = so.keyword.replace(" ", ",").replace("，", ",");
                            String keyWord[] = so.keyword.split(",");

                            for (String k : keyWord) {
                                if (!TextUtils.isEmpty(k)) {
                                    RealmResults<TempWordData> realmResult = realm.where(TempWordData.class).equalTo("tempName", k).findAll();
                                    if (realmResult.size() != 0)
                                        realmResult.get(0).setPoint(realmResult.get(0).getPoint() + 1);
                                    else {
                                        TempWordData tempWordData = realm.createObject(TempWordData.class);
                                        tempWordData.setName(k);
                                        tempWordData.setPoint(1);
                                    }

                                } else
                                    continue;
                            }
                            // All tally writes in one search happen in a single transaction that
                            // is committed once.
                            realm.commitTransaction();
                        }

                        no_data.setVisibility(View.GONE);
                        // The adapter is reused across modes, so its own-list flag and handlers
                        // are reset on each successful load.
                        templateListAdapter.setIsMyOwn(tempType == 0);
                        templateListAdapter.setAdapterData(workSheetList);

                        templateListAdapter.setOnItemClickLitener(new TemplateListAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View v, int position, Object curriculum) {
                                openActionPage((WorkSheet) curriculum);
                            }
                        });

                        templateListAdapter.setOnItemLongClickLitener(new TemplateListAdapter.OnItemLongClickLitener() {
                            @Override
                            public void onLongClick(View view, int position, Object curriculum) {
                                // Long press opens the editor only when viewing one's own
                                // templates.
                                if (ownerId.equals(NorneTroApplication.getUserData().userId))
                                    editCurriculum((WorkSheet) curriculum);
                            }
                        });

                        templateListAdapter.setOnImageClickLitener(new TemplateListAdapter.OnImageClickLitener() {
                            @Override
                            public void onClick(int position, Coach coachData) {
                                Intent intent = new Intent(TemplateActivity.this, BusinessCardActivity.class);
                                intent.putExtra("BUSINESS_CARD_ID", coachData.id);
                                startActivity(intent);
                            }
                        });

                        // The copy handler is registered only when the listed templates belong to
                        // the signed-in user.
                        if (ownerId.equals(NorneTroApplication.getUserData().userId)) {
                            templateListAdapter.setOnCopyClickLitener(new TemplateListAdapter.OnCopyClickLitener() {
                                @Override
                                public void onCopyClick(int position, WorkSheet data) {
                                    copyCurriculum(data);
                                }
                            });
                        }
                        curriculum_context_rv.setAdapter(templateListAdapter);
                    } else {
                        curriculum_context_rv.setAdapter(null);
                        // Copied and own modes get their own empty-list text; for official
                        // templates the text is left as it was.
                        switch (tempType) {
                            case 0:
                                no_data.setText(getString(R.string.no_template_data));
                                break;
                            case 1:
                                no_data.setText(getString(R.string.no_copy_template_data));
                                break;
                        }
                        no_data.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Offers two copy targets: copying to oneself calls the server right away, while copying to
     * other buddies goes to a separate picker screen.
     */
    private void copyCurriculum(final WorkSheet data) {
        Button copyToOtherBuddyButton = new Button(this);
        copyToOtherBuddyButton.setText(getString(R.string.copy_to_other_buddy));

        Button copyToMeButton = new Button(this);
        copyToMeButton.setText(getString(R.string.my_template));

        new BaseDialog(this)
                .setTitle(getString(R.string.copy))
                .removeClickButton()
                .addContentButton(copyToMeButton, new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {

                        // Reusing one ProgressDialog avoids stacking several; an existing one is
                        // dismissed before it is shown again.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        } else {
                            progressDialog = new ProgressDialog(TemplateActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(R.string.send_data));
                        }
                        dialog.dismiss();
                        progressDialog.show();
                        final SendDataObject sendDataObject = new SendDataObject();
                        sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                        sendDataObject.workSheetId = data.id;
                        // Copy-to-me sends a one-element target array holding the signed-in user's
                        // own id, the same id as the sender.
                        sendDataObject.toOwnerIds = Collections.singletonList(sendDataObject.ownerId).toArray(new String[0]);
                        DownloadTask.getInstance().copyWorkSheetTemplate(getBaseContext(), sendDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object object) {
                                progressDialog.dismiss();
                                // On success the current view is reloaded with the same search
                                // text, so a copy made while in copied mode appears right away.
                                if (object instanceof ResponseData)
                                    getWorkSheet(search_et.getText().toString().trim());
                                else
                                    Helper.showServerError(getApplicationContext());
                            }
                        });
                    }
                })
                .addView()
                .addContentButton(copyToOtherBuddyButton, new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View v, BaseDialog dialog) {
                        Intent intent = new Intent(TemplateActivity.this, CopyTemplateActivity.class);
                        // The WorkSheet itself, not a CurriculumData, is passed under this key;
                        // the picker is not started for a result, so this list is not refreshed
                        // afterwards.
                        intent.putExtra("CURRICULUM_DATA", data);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens the template's action groups, carrying its note and title as the memo and title;
     * request code 9998 lets a result code of 1 refresh this list.
     */
    private void openActionPage(WorkSheet workSheet) {
        Intent intent = new Intent(this, TemplateActionGroupActivity.class);
        CurriculumData curriculumData = new CurriculumData();
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;

        intent.putExtra("CURRICULUM_DATA", curriculumData);
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        startActivityForResult(intent, 9998);
    }

    /**
     * Opens the existing template in the same editor used for creation, with isNewCurriculum false
     * and the listed owner's id, so the editor treats it as an update.
     */
    private void editCurriculum(WorkSheet workSheet) {
        Intent intent = new Intent(this, TemplateCurriculumActivity.class);
        CurriculumData curriculumData = new CurriculumData();
        curriculumData.ownerId = ownerId;
        curriculumData.memo = workSheet.note;
        curriculumData.title = workSheet.title;
        curriculumData.workSheet = workSheet;
        curriculumData.isNewCurriculum = false;

        intent.putExtra("CURRICULUM_DATA", curriculumData);
        startActivityForResult(intent, 9998);
    }

    private void releaseObject() {

    }

    private void restoreObject() {
    }

    private void saveData() {

    }
}
