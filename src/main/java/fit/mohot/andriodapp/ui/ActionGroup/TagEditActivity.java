/*
 * Lets the user review a worksheet's tags and add new ones, suggesting names from a Realm table of
 * previously used words. onCreate takes the tags from the CURRICULUM_DATA intent extra and stores
 * an MD5 of their JSON. onStart opens Realm and builds the adapters, and onStop drops them and
 * closes Realm. One RecyclerView swaps between the tag adapter and the keyword adapter as the
 * input field gains focus or changes, and isShowKeyWord records which one is shown. On leaving,
 * the adapter's current list is hashed again, and it is sent to the server only when the hash
 * differs; the server's returned tags are then posted on EventBus.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import fit.mohot.andriodapp.Adapter.TagEditAdapter;
import fit.mohot.andriodapp.Adapter.TagKeyWordAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.SelectColorDialog;
import fit.mohot.andriodapp.model.ChangeOrDeleteTagObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.model.WordData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TagEditActivity extends AppCompatActivity
{
    private RecyclerView tag_edit_rc;
    private TagEditAdapter mAdapter;
    private TagKeyWordAdapter mTagKeyWordAdapter;
    private TextInputEditText add_tag_ET;
    private TextInputLayout add_tag_TIL;
    private ImageView add_tag_buttonIV;
    /**
     * Starts as the intent's tag list and is later replaced by mAdapter.getDatas(); onStart builds
     * the tag adapter from whatever list it holds at that moment.
     */
    private List<Tag> tags;
    /**
     * MD5 of the JSON of the tags as received; each exit path compares it with a fresh hash to
     * decide whether an upload is needed.
     */
    private String tmpString;
    /**
     * Open only between onStart and onStop; setKeyWord and the add-tag transaction both need it
     * open.
     */
    private Realm realm;
    /**
     * True while the RecyclerView shows the keyword adapter; onBackPressed uses it to close the
     * keyword list before leaving the screen.
     */
    private boolean isShowKeyWord = false;
    private View keyword_warn_tv;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_edit);

        // status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_tag));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The views must exist before setLinstener attaches to them, and initData must fill tags
        // before the focus listener reads tags.size().
        findViews();
        initData();
        setLinstener();
    }

    @Override
    protected void onStart()
    {
        // Realm is opened here, not in onCreate, because onStop closes it; each restart reopens it
        // and rebuilds both adapters.
        realm = Realm.getDefaultInstance();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        releaseObject();
        realm.close();
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // If the JSON of the list is unchanged, the MD5 matches and no request is sent.
                tags = mAdapter.getDatas();
                Gson gson = new Gson();
                if (!tmpString.equals(Helper.getMd5(gson.toJson(tags))))
                {
                    SendDataObject data = new SendDataObject();
                    data.workSheetId = ((CurriculumData)getIntent().getSerializableExtra("CURRICULUM_DATA")).workSheet.id;
                    data.tags = tags;
                    DownloadTask.getInstance().updateTags(getApplicationContext(), data, new DownloadDataCallback()
                    {
                        @Override
                        public void serverRequest_Callback(Object callbackData)
                        {
                            // A ResponseData result broadcasts the server's tags; any other
                            // callback object is treated as a failure.
                            if (callbackData instanceof ResponseData)
                            {
                                ResponseData responseData = (ResponseData)callbackData;
                                EventBus.getDefault().post(responseData.tags);
                            }
                            else
                                Helper.showServerError(getApplicationContext());
                        }
                    });
                }
                // Leaves through onBackPressed. If the keyword list is showing with an empty
                // field, that call only hides the list and the screen stays open.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Back first closes the keyword list, but only when the field is empty and the soft input
        // mode is not SOFT_INPUT_STATE_VISIBLE; otherwise the screen closes.
        if (isShowKeyWord && add_tag_ET.getText().toString().length() == 0 && layoutParams.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        {
            // 如果正在顯示關鍵字，先隱藏關鍵字畫面
            tag_edit_rc.setAdapter(mAdapter);
            keyword_warn_tv.setVisibility(View.GONE);
            isShowKeyWord = false;
            add_tag_ET.clearFocus();
        }
        else
        {
            // The activity is finished before the upload starts. The callback uses the application
            // context, so it does not need this activity to still be showing.
            super.onBackPressed();

            // 回傳資料給server
            tags = mAdapter.getDatas();
            Gson gson = new Gson();
            if (!tmpString.equals(Helper.getMd5(gson.toJson(tags))))
            {
                SendDataObject data = new SendDataObject();
                data.workSheetId = ((CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA")).workSheet.id;
                data.tags = tags;
                DownloadTask.getInstance().updateTags(getApplicationContext(), data, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object callbackData) {
                        if (callbackData instanceof ResponseData) {
                            ResponseData responseData = (ResponseData) callbackData;
                            EventBus.getDefault().post(responseData.tags);
                        } else
                            Helper.showServerError(getApplicationContext());
                    }
                });
            }
        }
    }

    private void findViews()
    {
        keyword_warn_tv = findViewById(R.id.keyword_warn_tv);

        tag_edit_rc = findViewById(R.id.tag_edit_rc);
        // A vertical list is used for both the tag adapter and the keyword adapter.
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tag_edit_rc.setLayoutManager(mLayoutManager);

        add_tag_ET = findViewById(R.id.add_tag_ET);
        add_tag_buttonIV = findViewById(R.id.add_tag_buttonIV);
        add_tag_TIL = findViewById(R.id.add_tag_TIL);

    }

    private void initData()
    {
        tags = ((CurriculumData)getIntent().getSerializableExtra("CURRICULUM_DATA")).workSheet.tags;
        Gson gson = new Gson();
        // This hash is the baseline for the change check in both exit paths.
        tmpString = Helper.getMd5(gson.toJson(tags));
    }

    private void setAdapter()
    {
        // Builds the keyword adapter before the tag adapter. If the WordData table is empty,
        // mTagKeyWordAdapter stays null and the listeners then skip keyword mode.
        setKeyWord();
        mAdapter = new TagEditAdapter(this, tags);
        mAdapter.setOnItemClickLitener(new TagEditAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ChangeOrDeleteTagObject object) {
                EventBus.getDefault().post(object);
            }
        });

        // Each onStart returns to the tag list with the keyword hint hidden.
        tag_edit_rc.setAdapter(mAdapter);
        keyword_warn_tv.setVisibility(View.GONE);
        isShowKeyWord = false;
    }

    private void setKeyWord()
    {
        // Most-used words come first, and ties are ordered by name. For example, points c=5, b=3,
        // a=3 give c, a, b.
        RealmResults<WordData> realmResults = realm.where(WordData.class).findAll().sort("point", Sort.DESCENDING, "name", Sort.ASCENDING);
        if (realmResults.size() > 0)
        {
            List<String> keyList = new ArrayList<>();
            for (int i=0; i<realmResults.size(); i++)
                keyList.add(realmResults.get(i).getName());
            mTagKeyWordAdapter = new TagKeyWordAdapter(getApplicationContext(), keyList);
            mTagKeyWordAdapter.setOnFilterDataClickLitener(new TagKeyWordAdapter.FilterDataClickLitener() {
                @Override
                public void itemClick(String itemString) {
                    // setText fires onTextChanged while isShowKeyWord is still true, so the text
                    // is only refiltered there. The next lines then switch back to the tag list.
                    add_tag_ET.setText(itemString);
                    tag_edit_rc.setAdapter(mAdapter);
                    keyword_warn_tv.setVisibility(View.GONE);
                    isShowKeyWord = false;
                }
            });
        }
    }

    private void setLinstener()
    {
        add_tag_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Refreshes the 20-tag limit error on every focus change.
                checkErrorMessage();

                // At 20 tags the add button stays hidden even with focus. This check uses the tags
                // field, while checkErrorMessage uses the adapter's list.
                if (!hasFocus || tags.size() >= 20)
                    add_tag_buttonIV.setVisibility(View.GONE);
                else
                {
                    add_tag_buttonIV.setVisibility(View.VISIBLE);
                    // Focusing an empty field shows every keyword by filtering with an empty
                    // string.
                    if (add_tag_ET.getText().toString().trim().length() < 1 && mTagKeyWordAdapter != null)
                    {
                        tag_edit_rc.setAdapter(mTagKeyWordAdapter);
                        keyword_warn_tv.setVisibility(View.VISIBLE);
                        mTagKeyWordAdapter.getFilter().filter("");
                        isShowKeyWord = true;
                    }
                }
            }
        });

        add_tag_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The first character typed switches to the keyword list. Later characters only
                // refilter it, and clearing the field to blank or whitespace switches back to the
                // tags.
                if (s.length() > 0 && !isShowKeyWord && mTagKeyWordAdapter != null)
                {
                    tag_edit_rc.setAdapter(mTagKeyWordAdapter);
                    keyword_warn_tv.setVisibility(View.VISIBLE);
                    mTagKeyWordAdapter.getFilter().filter(s);
                    isShowKeyWord = true;
                }
                else if (s.toString().trim().length() == 0)
                {
                    tag_edit_rc.setAdapter(mAdapter);
                    keyword_warn_tv.setVisibility(View.GONE);
                    isShowKeyWord = false;
                }
                else if (mTagKeyWordAdapter != null)
                    mTagKeyWordAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        add_tag_buttonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A tag is added only when the trimmed text is non-blank and fewer than 20 tags
                // exist.
                if (!TextUtils.isEmpty(add_tag_ET.getText().toString().trim()) && mAdapter.getDatas().size() < 20)
                {
                    new SelectColorDialog(TagEditActivity.this)
                            .setTitle(getString(R.string.tag_color))
                            .setOnDialogItemClickListener(new SelectColorDialog.OnDialogItemClickListener()
                            {
                                @Override
                                public void onItemClick(int color)
                                {
                                    Tag tag = new Tag();
                                    tag.tagName = add_tag_ET.getText().toString().trim();
                                    tag.tagColor = color;
                                    tags = mAdapter.getDatas();
                                    // New tags go to the top of the list.
                                    tags.add(0, tag);
                                    mAdapter.setData(tags);

                                    // Keeps a usage count per tag name. An existing word, for
                                    // example point 2, becomes 3; a new name is created with point
                                    // 1. This raises it in the keyword ordering.
                                    realm.beginTransaction();
                                    RealmResults<WordData> results = realm.where(WordData.class).equalTo("name", tag.tagName).findAll();
                                    if (results.size() != 0)
                                        results.get(0).setPoint(results.get(0).getPoint() + 1);
                                    else
                                    {
                                        WordData data = realm.createObject(WordData.class);
                                        data.setName(tag.tagName);
                                        data.setPoint(1);
                                    }
                                    // Rebuilds the keyword adapter inside the transaction, so the
                                    // new or incremented word appears with its updated rank.
                                    setKeyWord();
                                    realm.commitTransaction();
                                    // Clearing the field fires the text watcher's blank branch,
                                    // which puts the tag list back.
                                    add_tag_ET.setText("");
                                    add_tag_ET.clearFocus();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Drops both adapter references in onStop; onStart recreates them through setAdapter.
     */
    private void releaseObject()
    {
        if (mAdapter != null)
            mAdapter = null;

        if (mTagKeyWordAdapter != null)
            mTagKeyWordAdapter = null;
    }

    /**
     * Shows the limit error in the input layout once the adapter holds 20 or more tags, and
     * removes it otherwise.
     */
    public void checkErrorMessage()
    {
        if (mAdapter.getDatas().size() >= 20)
        {
            add_tag_TIL.setErrorEnabled(true);
            add_tag_TIL.setError(getString(R.string.create_new_tag_error));
        }
        else
            add_tag_TIL.setErrorEnabled(false);
    }
}
