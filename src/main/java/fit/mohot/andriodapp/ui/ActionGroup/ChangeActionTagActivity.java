/*
 * Lets the user choose a tag from a list, or type and colour a new one, then hands the result back
 * by posting it on the default EventBus and finishing. The tag list comes from the CURRICULUM_DATA
 * intent extra. Realm holds WordData records that count how often each new tag name was added, and
 * these feed a keyword suggestion list. One RecyclerView swaps between the tag adapter and the
 * suggestion adapter as focus and text change, and isShowKeyWord records which one is shown. Realm
 * is opened in onStart and closed in onStop, so both adapters are rebuilt on every start.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.ChangeActionTagAdapter;
import fit.mohot.andriodapp.Adapter.TagKeyWordAdapter;
import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CurriculumMenuView;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.SelectColorDialog;
import fit.mohot.andriodapp.model.ErrorObject;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.model.WordData;
import fit.mohot.andriodapp.util.MyContextWrapper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ChangeActionTagActivity extends BaseCurriculumAppCompatActivity {
    private View keyword_warn_tv;
    private List<Tag> tags;
    private ChangeActionTagAdapter mAdapter;
    private RecyclerView tag_edit_rc;
    private TextInputEditText add_tag_ET;
    private ImageView add_tag_buttonIV;
    /**
     * Read from the intent and copied onto every Tag this screen posts, so the receiver knows how
     * the tag should be applied.
     */
    private boolean isAddTagToWorkSheep;
    private Realm realm;
    private TextInputLayout add_tag_TIL;
    /**
     * True while tag_edit_rc shows mTagKeyWordAdapter instead of mAdapter; onBackPressed, the text
     * watcher and the suggestion click all read or reset it to keep the two lists in step.
     */
    private boolean isShowKeyWord = false;
    private PopupWindow popOlaWindow;
    /**
     * Stays null when Realm has no WordData records, so every use checks for null first.
     */
    private TagKeyWordAdapter mTagKeyWordAdapter;
    private CurriculumMenuView curriculumMenuView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_edit);
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so older devices
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));//通知欄所需顏色
        }
        //应用头部工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //应用Home按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_tag));


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // findViews must run before initData, because initData may hide add_tag_ET and
        // add_tag_buttonIV when the tag limit is reached.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        // Realm is opened before setAdapter because setAdapter runs setKeyWord, which queries
        // WordData; this pairs with realm.close() in onStop.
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
        restoreObject(); // 复原
        super.onRestart();
    }

    @Override
    protected void onStop() {
        saveData(); // 备份
        // Dropping both adapters here is safe because onStart always rebuilds them through
        // setAdapter before the screen is shown again.
        releaseObject(); // 释放
        realm.close();
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //toolbar左上角Home按钮动作
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.curriculum_menu, menu);
        curriculumMenuView = (CurriculumMenuView) menu.findItem(R.id.menu_icon).getActionView();
        // In delete-tag mode, a click posts a new Tag whose only field set is isAddTagToWorkSheep,
        // then closes the screen.
        curriculumMenuView.setDeleteTagMode();
        curriculumMenuView.setOnClickListener(new CurriculumMenuView.OnClickListener() {
            @Override
            public void onClickListener(View view, boolean isDeleteMode) {
                Tag tag = new Tag();
                tag.isAddTagToWorkSheep = isAddTagToWorkSheep;
                EventBus.getDefault().post(tag);
                finish();
            }


        });
        return true;
    }

    @Override
    public void onBackPressed() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The first back press, while suggestions show for an empty field and the soft input is
        // not in the always-visible state, only returns to the tag list. Any other back press
        // posts an ErrorObject and leaves normally.
        if (isShowKeyWord && add_tag_ET.getText().toString().length() == 0 && attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            tag_edit_rc.setAdapter(mAdapter);
            keyword_warn_tv.setVisibility(View.GONE);
            isShowKeyWord = false;
            add_tag_ET.clearFocus();
        } else {
            EventBus.getDefault().post(new ErrorObject());
            super.onBackPressed();
        }
    }

    private void findViews() {
        keyword_warn_tv = findViewById(R.id.keyword_warn_tv);
        tag_edit_rc = findViewById(R.id.tag_edit_rc);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        tag_edit_rc.setLayoutManager(linearLayoutManager);

        add_tag_ET = findViewById(R.id.add_tag_ET);
        add_tag_buttonIV = findViewById(R.id.add_tag_buttonIV);
        add_tag_TIL = findViewById(R.id.add_tag_TIL);
    }

    private void initData() {
        // Precondition: the intent must carry a CURRICULUM_DATA extra with a workSheet. tags
        // refers to the tags list of that deserialized object.
        CurriculumData curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        tags = curriculumData.workSheet.tags;
        isAddTagToWorkSheep = getIntent().getBooleanExtra("IS_ADD_TAG_TO_WORK_SHEEP", false);
        // Twenty tags is the limit. At 20 or more the add field and button are hidden, and the
        // same limit is checked again in the focus listener and the add button.
        if (tags.size() >= 20) {
            add_tag_ET.setVisibility(View.GONE);
            add_tag_buttonIV.setVisibility(View.GONE);
        }

    }

    private void setSystemServices() {

    }

    private void setAdapter() {
        setKeyWord();
        mAdapter = new ChangeActionTagAdapter(this, tags);
        tag_edit_rc.setAdapter(mAdapter);
        keyword_warn_tv.setVisibility(View.GONE);
        isShowKeyWord = false;
        mAdapter.setOnItemClickLitener(new ChangeActionTagAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen Tag is marked with the flag and posted as it is; no Realm write
                // happens on this path.
                tags.get(position).isAddTagToWorkSheep = isAddTagToWorkSheep;
                EventBus.getDefault().post(tags.get(position));
                finish();
            }
        });
    }

    private void setLinstener() {
        add_tag_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The add button shows only while the field has focus and fewer than 20 tags
                // exist. With a blank field, focusing opens the full suggestion list, because
                // filter("") matches all names.
                if (b && tags.size() < 20) {
                    add_tag_buttonIV.setVisibility(View.VISIBLE);
                    if (add_tag_ET.getText().toString().trim().length() < 1) {
                        if (mTagKeyWordAdapter != null) {
                            tag_edit_rc.setAdapter(mTagKeyWordAdapter);
                            keyword_warn_tv.setVisibility(View.VISIBLE);
                            mTagKeyWordAdapter.getFilter().filter("");
                            isShowKeyWord = true;
                        }
                    }
                } else {
                    add_tag_buttonIV.setVisibility(View.GONE);
                }
            }
        });

        add_tag_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // The first branch tests the untrimmed length, so typing a single space while the
                // tag list shows still opens suggestions filtered by " ". For "a" then "ab", the
                // first change switches lists and filters by "a", and the second only refilters by
                // "ab". Clearing to blank returns to the tag list.
                if (text.length() > 0 && !isShowKeyWord && mTagKeyWordAdapter != null) {
                    tag_edit_rc.setAdapter(mTagKeyWordAdapter);
                    keyword_warn_tv.setVisibility(View.VISIBLE);
                    mTagKeyWordAdapter.getFilter().filter(text);
                    isShowKeyWord = true;
                } else if (text.toString().trim().length() == 0) {
                    tag_edit_rc.setAdapter(mAdapter);
                    keyword_warn_tv.setVisibility(View.GONE);
                    isShowKeyWord = false;
                } else {
                    if (mTagKeyWordAdapter != null) {
                        mTagKeyWordAdapter.getFilter().filter(text);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        add_tag_buttonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked against the adapter's data rather than tags, and blank or
                // space-only names open no dialog.
                if (!TextUtils.isEmpty(add_tag_ET.getText().toString().trim()) && mAdapter.getDatas().size() < 20) {
                    SelectColorDialog selectColorDialog = new SelectColorDialog(ChangeActionTagActivity.this)
                            .setTitle(getString(R.string.tag_color))
                            .setOnDialogItemClickListener(new SelectColorDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int color) {
                                    Tag tag = new Tag();
                                    tag.tagName = add_tag_ET.getText().toString().trim();
                                    tag.tagColor = color;
                                    tag.isAddTagToWorkSheep = isAddTagToWorkSheep;
                                    // The write increments point on an existing WordData with the
                                    // same name, or creates one with point 1. Adding "Run" twice
                                    // therefore leaves point 2, which moves it up the suggestion
                                    // order.
                                    realm.beginTransaction();
                                    RealmResults<WordData> results =
                                            realm.where(WordData.class)
                                                    .equalTo("name", tag.tagName)
                                                    .findAll();
                                    if (results.size() != 0) {
                                        // If several records share the name, only the first result
                                        // is incremented.
                                        results.get(0).setPoint(results.get(0).getPoint() + 1);
                                    } else {
                                        WordData wordData = realm.createObject(WordData.class);
                                        wordData.setName(tag.tagName);
                                        wordData.setPoint(1);
                                    }
                                    realm.commitTransaction();
                                    // Only the name count goes into Realm; the new Tag with its
                                    // colour is delivered only through the EventBus post.
                                    EventBus.getDefault().post(tag);
                                    finish();
                                }
                            });
                    selectColorDialog.show();

                }

            }
        });
    }

    private void releaseObject() {
        // Both adapters are set to null so that setAdapter builds fresh ones against the new Realm
        // instance.
        if (mAdapter != null) mAdapter = null;
        if (mTagKeyWordAdapter != null) mTagKeyWordAdapter = null;
    }

    private void restoreObject() {
    }

    private void saveData() {
    }

    private void setKeyWord() {
        // Names are ordered by point, highest first, and ties are broken alphabetically. For
        // example, c:5, b:3, a:3 gives the order c, a, b.
        RealmResults<WordData> results = realm.where(WordData.class)
                .findAll()
                .sort("point", Sort.DESCENDING, "name", Sort.ASCENDING);
        if (results.size() > 0) {
            List<String> stringList = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                // A null result maps to a null entry, so list positions still match results.
                stringList.add(results.get(i) != null ? Objects.requireNonNull(results.get(i)).getName() : null);
            }
            mTagKeyWordAdapter = new TagKeyWordAdapter(getApplicationContext(), stringList);
            mTagKeyWordAdapter.setOnFilterDataClickLitener(new TagKeyWordAdapter.FilterDataClickLitener() {
                @Override
                public void itemClick(String s) {
                    // setText fires onTextChanged while isShowKeyWord is still true, so for a
                    // non-blank name it only refilters. The next lines then switch back to the tag
                    // list and clear the flag, leaving the chosen name ready for the add button.
                    add_tag_ET.setText(s);
                    tag_edit_rc.setAdapter(mAdapter);
                    keyword_warn_tv.setVisibility(View.GONE);
                    isShowKeyWord = false;
                }
            });

        }
    }

}
