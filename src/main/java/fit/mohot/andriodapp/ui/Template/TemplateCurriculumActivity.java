/*
 * Edits the header of a template worksheet (title, note, keyword, colour and, for one account, a
 * video URL) and saves it through DownloadTask. onCreate reads the CurriculumData extra, with
 * editData pointing at the same WorkSheet object as curriculumData.workSheet, fills the fields and
 * attaches the colour and delete listeners. onCreateOptionsMenu then applies the user's rights and
 * wires the menu button that saves. A new worksheet is created on the server, fetched back and
 * passed to TemplateActionGroupActivity. An existing one is uploaded only when the MD5 of its Gson
 * JSON differs from checkStirng, and each successful save, delete or returned result sets result 1
 * and finishes.
 */
package fit.mohot.andriodapp.ui.Template;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import fit.mohot.andriodapp.Base.BaseCurriculumAppCompatActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.CurriculumMenuView;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

public class TemplateCurriculumActivity extends BaseCurriculumAppCompatActivity {
    public static final String WORK_SHEET_DATA = "WORK_SHEET_DATA";
    /**
     * Read from the "CURRICULUM_DATA" extra in initData; its isNewCurriculum flag picks create
     * versus update everywhere below, and it and its workSheet must be non-null because initData
     * dereferences both.
     */
    private CurriculumData curriculumData;
    /**
     * After initData this is the same object as curriculumData.workSheet, so colour and text edits
     * written here also change the worksheet inside curriculumData.
     */
    private WorkSheet editData;
    private EditText title_et, memo_et, keyword_et;
    private LinearLayout edit_or_copy_rg;
    private View delete_rb, copy_rb;
    /**
     * Created only for a new curriculum; onBackPressed uses it as a press-back-twice warning
     * before leaving unsaved work.
     */
    private Toast mToast;
    /**
     * MD5 of editData's Gson JSON at the last loaded or uploaded state; it stays null for a new
     * curriculum, which is what lets onBackPressed reach its toast branches.
     */
    private String checkStirng;

    private RadioGroup color_rg;
    private RadioButton color1_rb, color2_rb, color3_rb, color4_rb, color5_rb, color6_rb;
    private CurriculumMenuView curriculumMenuView;
    /**
     * Compared with the logged-in user's id in checkCompetence to decide whether the video URL row
     * appears.
     */
    private static final String NORNETRO_MAIN_ID = "5921393a152496796888f8c6";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_curriculum);

        // findViews must run before initData, which writes into the views; listeners are attached
        // last so initData's initial setChecked does not trigger colorListener and rewrite
        // editData.color.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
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
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        getMenuInflater().inflate(R.menu.curriculum_menu, menu);
        // checkCompetence needs this action view, so the rights check runs here rather than in
        // onCreate, where the menu does not exist yet.
        curriculumMenuView = (CurriculumMenuView) menu.findItem(R.id.menu_icon).getActionView();
        checkCompetence();

        curriculumMenuView.setOnClickListener(new CurriculumMenuView.OnClickListener() {
            @Override
            public void onClickListener(View view, boolean isOpen) {

                // An empty title falls back to the def_template_title string and an empty memo is
                // stored as a single space, while keyword and video URL are only overwritten when
                // non-empty, so clearing those two fields keeps the old values.
                if (TextUtils.isEmpty(title_et.getText().toString())) {
                    editData.title = getString(R.string.def_template_title);
                } else {
                    editData.title = title_et.getText().toString();
                }
                if (TextUtils.isEmpty(memo_et.getText().toString())) {
                    editData.note = " ";
                } else {
                    editData.note = memo_et.getText().toString();
                }

                if (!TextUtils.isEmpty(keyword_et.getText().toString())) {
                    editData.keyword = keyword_et.getText().toString().trim();
                }
                // The video field counts only while its row is visible, which checkCompetence
                // allows only for the NORNETRO_MAIN_ID user.
                if (findViewById(R.id.youtube_ll).getVisibility() == View.VISIBLE &&
                        !TextUtils.isEmpty(((EditText) findViewById(R.id.youtube_et)).getText().toString())) {
                    editData.videoUrl = ((EditText) findViewById(R.id.youtube_et)).getText().toString().trim();
                }

                if (curriculumData.isNewCurriculum) {

                    // Disabled while the request runs so a second tap cannot start another create;
                    // each failure branch re-enables it.
                    curriculumMenuView.setEnable(false);
                    DownloadTask.getInstance().createNewTemplateWS(getApplicationContext(), editData, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object o) {
                            if (o instanceof ResponseData) {

                                // The id from the creation response is used to fetch the worksheet
                                // detail, and the first element of workSheets becomes
                                // curriculumData.workSheet.
                                DownloadTask.getInstance().getWorkSheetDetail(getApplicationContext(), ((ResponseData) o).workSheet.id, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object o) {
                                        if (o instanceof ResponseData) {
                                            Intent intent = new Intent(TemplateCurriculumActivity.this, TemplateActionGroupActivity.class);
                                            // Marked as existing before being passed on, so the
                                            // next screen treats it as a saved worksheet.
                                            curriculumData.isNewCurriculum = false;
                                            curriculumData.workSheet = ((ResponseData) o).workSheets.get(0);
                                            curriculumData.title = curriculumData.workSheet.title;
                                            curriculumData.memo = curriculumData.workSheet.note;

                                            intent.putExtra("CURRICULUM_DATA", curriculumData);
                                            // Request code 9998 is the one onActivityResult
                                            // checks; result 1 is set and this screen closes right
                                            // after starting the next one.
                                            startActivityForResult(intent, 9998);
                                            setResult(1);
                                            finish();
                                            curriculumMenuView.setEnable(true);
                                        } else {
                                            Helper.showServerError(getApplicationContext());
                                            curriculumMenuView.setEnable(true);
                                        }
                                    }
                                });

                            } else {
                                Helper.showServerError(getApplicationContext());
                                curriculumMenuView.setEnable(true);
                            }
                        }
                    });

                } else {

                    // Upload only when the JSON hash changed: switching colour from "2" to "3"
                    // changes the JSON and so the hash, while editing nothing yields equal hashes
                    // and the else branch just closes.
                    if (checkStirng != null && editData != null && !checkStirng.equals(Helper.getMd5(new Gson().toJson(editData)))) {

                        SendDataObject sendDataObject = new SendDataObject();
                        sendDataObject.workSheetId = editData.id;
                        sendDataObject.workSheetData = editData;
                        curriculumMenuView.setEnable(false);

                        DownloadTask.getInstance().upLoadWorkSheet(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object o) {

                                // Any non-null response counts as success here, whereas create and
                                // delete require a ResponseData.
                                if (o != null) {
                                    curriculumData.workSheet = editData;
                                    // Re-hash so later comparisons use the uploaded state as their
                                    // baseline.
                                    checkStirng = Helper.getMd5(new Gson().toJson(editData));
                                    edit_or_copy_rg.setVisibility(View.VISIBLE);
                                    Toast.makeText(TemplateCurriculumActivity.this, getString(R.string.complete), Toast.LENGTH_SHORT).show();
                                    setResult(1);
                                    finish();
                                } else {
                                    Helper.showServerError(getApplicationContext());
                                    curriculumMenuView.setEnable(true);
                                }
                            }
                        });

                    } else {
                        // Nothing changed, so the screen closes without setting a result.
                        edit_or_copy_rg.setVisibility(View.VISIBLE);
                        finish();
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 點擊返回鍵關閉頁面
            case android.R.id.home:
                // Calls the parent's onBackPressed directly, so this class's override with its
                // panel and toast steps is skipped for the Up arrow.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        // Branches in order: for an existing curriculum with the action row hidden, restore that
        // row and hide the colours; for a new one, a first back press shows the toast and a second
        // press while it is still shown finishes; otherwise default back handling.
        if ((edit_or_copy_rg.getVisibility() == View.GONE) && !curriculumData.isNewCurriculum) {
            edit_or_copy_rg.setVisibility(View.VISIBLE);
            color_rg.setVisibility(View.GONE);
        } else if (mToast != null && mToast.getView().isShown() && checkStirng == null) {
            finish();
            mToast.cancel();
        } else if (mToast != null && checkStirng == null) {
            mToast.show();
        } else {
            super.onBackPressed();
        }
    }


    // initial
    private void findViews() {
        // The youtube row and field are not cached here; they are looked up with findViewById
        // wherever used.
        title_et = (EditText) findViewById(R.id.title_et);
        memo_et = (EditText) findViewById(R.id.memo_et);
        keyword_et = (EditText) findViewById(R.id.keyword_et);

        color_rg = (RadioGroup) findViewById(R.id.color_rg);
        edit_or_copy_rg = (LinearLayout) findViewById(R.id.edit_or_copy_rg);
        copy_rb = findViewById(R.id.copy_rb);
        delete_rb = findViewById(R.id.delete_rb);

        color1_rb = (RadioButton) findViewById(R.id.color1_rb);
        color2_rb = (RadioButton) findViewById(R.id.color2_rb);
        color3_rb = (RadioButton) findViewById(R.id.color3_rb);
        color4_rb = (RadioButton) findViewById(R.id.color4_rb);
        color5_rb = (RadioButton) findViewById(R.id.color5_rb);
        color6_rb = (RadioButton) findViewById(R.id.color6_rb);
    }

    private void initData() {
        // Cast of the serializable extra; the steps below assume the caller always supplies it.
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        if (curriculumData.isNewCurriculum) {
            mToast = Toast.makeText(this, getString(R.string.noSaveCurriculumeApp), Toast.LENGTH_LONG);
        }

        // set action bar color
        if (TextUtils.isEmpty(curriculumData.workSheet.color) || curriculumData.workSheet.color.equals("0")) {
            setActionBarColor(getResources().getColor(R.color.classColor1));
        } else {
            // A colour string such as "3" builds the resource name "classColor3"; Integer.valueOf
            // drops leading zeros, so "03" also gives classColor3, and a non-numeric string throws
            // NumberFormatException.
            int colorId = getResources().getIdentifier("classColor" + Integer.valueOf(curriculumData.workSheet.color), "color", getPackageName());
            int color = getResources().getColor(colorId);
            setActionBarColor(color);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        editData = curriculumData.workSheet;
        if (curriculumData.isNewCurriculum) {
            edit_or_copy_rg.setVisibility(View.GONE);
        } else {
            // The hash is taken before the unit system is filled in below, so an existing
            // worksheet with no system compares as changed on save and is uploaded.
            checkStirng = Helper.getMd5(new Gson().toJson(editData));
            edit_or_copy_rg.setVisibility(View.VISIBLE);
        }

        // Title and memo are shown only when curriculumData carries them, though the displayed
        // text comes from the worksheet fields.
        if (curriculumData.title != null) {
            title_et.setText(editData.title);
        }
        if (curriculumData.memo != null) {
            memo_et.setText(editData.note);
        }
        if (curriculumData.workSheet != null && curriculumData.workSheet.keyword != null) {
            keyword_et.setText(editData.keyword);
        }
        if (!TextUtils.isEmpty(curriculumData.workSheet.videoUrl)) {
            ((EditText) findViewById(R.id.youtube_et)).setText(curriculumData.workSheet.videoUrl);
        }

        // set unit system
        if (TextUtils.isEmpty(editData.system)) {
            // Worksheets without a unit system get one from the user's setting, stored as
            // "metric_system" or "british_system".
            if (Helper.userSystemIsMetricSystem()) {
                editData.system = "metric_system";
                curriculumData.workSheet.system = "metric_system";
            } else {
                editData.system = "british_system";
                curriculumData.workSheet.system = "british_system";
            }
        }

        if (!TextUtils.isEmpty(editData.color)) {
            // Maps colour "1" to "6" onto the six buttons; any other number, such as "0" or "7",
            // checks the first button but leaves editData.color unchanged because colorListener is
            // not yet attached.
            switch (Integer.valueOf(editData.color)) {
                case 1:
                    color1_rb.setChecked(true);
                    break;
                case 2:
                    color2_rb.setChecked(true);
                    break;
                case 3:
                    color3_rb.setChecked(true);
                    break;
                case 4:
                    color4_rb.setChecked(true);
                    break;
                case 5:
                    color5_rb.setChecked(true);
                    break;
                case 6:
                    color6_rb.setChecked(true);
                    break;
                default:
                    color1_rb.setChecked(true);
                    break;
            }
        } else {
            color1_rb.setChecked(true);
        }
    }

    private void setLinstener() {
        // The shared clickListener only acts on delete_rb's id.
        copy_rb.setOnClickListener(clickListener);
        delete_rb.setOnClickListener(clickListener);

        color1_rb.setOnCheckedChangeListener(colorListener);
        color2_rb.setOnCheckedChangeListener(colorListener);
        color3_rb.setOnCheckedChangeListener(colorListener);
        color4_rb.setOnCheckedChangeListener(colorListener);
        color5_rb.setOnCheckedChangeListener(colorListener);
        color6_rb.setOnCheckedChangeListener(colorListener);
    }


    /**
     * Reacts only when a button becomes checked (b true); the button losing its check in the same
     * group fires with false and is ignored. The chosen number is written to editData.color and
     * the bar is recoloured from the matching classColorN resource.
     */
    CompoundButton.OnCheckedChangeListener colorListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                switch (compoundButton.getId()) {
                    case R.id.color1_rb:
                        editData.color = "1";
                        break;
                    case R.id.color2_rb:
                        editData.color = "2";
                        break;
                    case R.id.color3_rb:
                        editData.color = "3";
                        break;
                    case R.id.color4_rb:
                        editData.color = "4";
                        break;
                    case R.id.color5_rb:
                        editData.color = "5";
                        break;
                    case R.id.color6_rb:
                        editData.color = "6";
                        break;
                }
                int color = getResources().getColor(getResources().getIdentifier("classColor" + Integer.valueOf(editData.color), "color", getPackageName()));
                setActionBarColor(color);
            }

        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // A one-element array lets the nested anonymous callbacks assign and later read the
            // dialog, since captured locals must be effectively final.
            final ProgressDialog[] progressDialog = new ProgressDialog[1];
            switch (view.getId()) {
                case R.id.delete_rb:
                    // The confirmation dialog shows the delete_template text followed by the
                    // worksheet title; only the OK button starts the server delete.
                    new BaseDialog(TemplateCurriculumActivity.this).setTitle(getString(R.string.delete)).addView().addView().addContentText(getString(R.string.delete_template) + "\n" + editData.title).addView().addView().setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            dialog.dismiss();

                            progressDialog[0] = new ProgressDialog(TemplateCurriculumActivity.this);
                            // Not cancelable, so the user cannot dismiss the spinner while the
                            // delete request is pending.
                            progressDialog[0].setCancelable(false);
                            progressDialog[0].setMessage(getString(R.string.delete) + "...");
                            progressDialog[0].show();

                            SendDataObject sendDataObject = new SendDataObject();
                            // The delete request carries the worksheet owner id and the worksheet
                            // id.
                            sendDataObject.ownerId = editData.ownerId;
                            sendDataObject.workSheetId = editData.id;
                            DownloadTask.getInstance().deleteWorkSheet(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object o) {
                                    // Dismissed before the result is checked so the spinner also
                                    // closes on failure.
                                    progressDialog[0].dismiss();
                                    if (o instanceof ResponseData) {
                                        setResult(1);
                                        finish();
                                    } else {
                                        Helper.showServerError(getApplicationContext());
                                    }

                                }
                            });
                        }
                    }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
            }
        }
    };

    /**
     * 接收 TemplateActionGroupActivity 回傳的資料
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 更新動作資料
        if (requestCode == 9998 && resultCode == 1) {
            // Replaces both references with the data returned by the next screen, then passes
            // result 1 upward and closes.
            curriculumData = (CurriculumData) data.getSerializableExtra("CURRICULUM_DATA");
            editData = curriculumData.workSheet;
            setResult(1);
            finish();
        }
    }

    private void checkCompetence() {

        // creator is the current user: full edit rights
        if (curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)) {
            title_et.setEnabled(true);
            memo_et.setEnabled(true);
            keyword_et.setEnabled(true);
            color_rg.setVisibility(View.VISIBLE);
            copy_rb.setVisibility(View.GONE);
            delete_rb.setVisibility(View.VISIBLE);

            if (curriculumData.isNewCurriculum) {
                // The menu button appears in create mode for a new worksheet and in save mode for
                // an existing one.
                curriculumMenuView.setCreateMode();
            } else {
                curriculumMenuView.setSaveMode();
            }

            // The video URL row is shown only to the creator whose user id equals NORNETRO_MAIN_ID.
            if (NORNETRO_MAIN_ID.equals(NorneTroApplication.getUserData().userId)) {
                findViewById(R.id.youtube_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.mline4).setVisibility(View.VISIBLE);
            }

        } else if (curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)) {
            // Owner but not creator: fields locked, colours hidden, delete kept and the menu
            // button left without an action.
            memo_et.setHint("");
            title_et.setEnabled(false);
            memo_et.setEnabled(false);
            keyword_et.setEnabled(false);
            color_rg.setVisibility(View.GONE);
            copy_rb.setVisibility(View.GONE);
            delete_rb.setVisibility(View.VISIBLE);
            curriculumMenuView.setNoMenuItem();
        } else {
            // Neither creator nor owner: fields locked and both delete and copy hidden.
            color_rg.setVisibility(View.GONE);
            memo_et.setHint("");
            delete_rb.setVisibility(View.GONE);
            copy_rb.setVisibility(View.GONE);
            title_et.setEnabled(false);
            memo_et.setEnabled(false);
            keyword_et.setEnabled(false);
            curriculumMenuView.setNoMenuItem();
        }
    }


    // 設定Tool Bar與標題背景顏色
    private void setActionBarColor(int color) {
        // The title field gets the same background colour so the header matches the toolbar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        title_et.setBackgroundColor(color);
    }

    private void setSystemServices() {

    }
}
