/*
 * Scans a QR code with the camera, checks its format, and sends the trimmed code to the server
 * through DownloadTask.queryByQrCode while a progress dialog shows. The reply decides the next
 * screen: UGYMActivity opens directly, a dialog lists the actions, or a dialog previews a
 * worksheet template that can be merged into the current curriculum's worksheet and posted on
 * EventBus. The flag mScanHeld is shared by the lifecycle methods and the callbacks. It is set on
 * each decode and cleared when scanning resumes, and while it is set, onStart does not restart the
 * camera. The camera starts through checkCAMERAPermission or the permission callback and stops in
 * onStop and after each decode.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import fit.mohot.andriodapp.Adapter.QRcodeAdapter;
import fit.mohot.andriodapp.Adapter.TemplateShowAdapter;
import fit.mohot.andriodapp.Adapter.UGYMQrcodeAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.MyZXingView;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QRcodeReaderActivity extends AppCompatActivity implements QRCodeView.Delegate {

    /**
     * The decoded text reaches onScanQRCodeSuccess because this activity is the view's delegate.
     */
    private MyZXingView mQRCodeView;
    /**
     * Holds one dialog at a time; code that builds a new dialog dismisses and clears the old one
     * first.
     */
    private BaseDialog mBaseDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mQRCodeView = (MyZXingView) findViewById(R.id.zxingview);
        // The delegate is set here in onCreate, before onStart can start the camera.
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission is checked on every start because onStop stops the camera. This is where
        // scanning resumes after the screen comes back, unless a scan result is still being handled.
        if (!mScanHeld) {
            checkCAMERAPermission();
        }
    }

    @Override
    protected void onStop() {
        // The camera is stopped on every stop, and onStart starts it again unless a scan result is
        // still being handled.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so the progress
        // dialog is dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrator.vibrate(long) takes milliseconds, so this is a 200 ms buzz.
        vibrator.vibrate(200);
    }

    /**
     * Shown, not cancelable, while the server query runs.
     */
    private ProgressDialog progressDialog;
    /**
     * True from a successful decode until scanning restarts after an error, a failed request or a
     * cancelled template dialog.
     */
    private boolean mScanHeld;

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Spotting and the camera stop first, so no second decode arrives while this one is
        // handled.
        mQRCodeView.stopSpotAndHiddenRect();
        mQRCodeView.stopCamera();
        mScanHeld = true;

        // Any dialog left from an earlier scan is removed before the new result is handled.
        if (mBaseDialog != null) {
            mBaseDialog.dismiss();
            mBaseDialog = null;
        }

        // Accepted codes either contain MOHOTMAC in any letter case, or contain NORNETRO- and are
        // exactly 42 characters long after trimming. Example: a 43-character NORNETRO- code is
        // rejected. Rejected codes get the error dialog and no request is sent.
        if (result.toUpperCase().contains("MOHOTMAC") || (result.toUpperCase().contains("NORNETRO-") && result.trim().length() == 42)) {
            // An earlier progress dialog is dismissed before a new one replaces it.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(QRcodeReaderActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.send_data));
            progressDialog.show();
            SendDataObject so = new SendDataObject();
            // The trimmed code is sent, together with the current user's id from
            // Helper.getUserData().
            so.qrcode = result.trim();
            so.ownerId = Helper.getUserData().userId;
            DownloadTask.getInstance().queryByQrCode(getApplicationContext(), so, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object value) {
                    // The progress dialog is dismissed for every reply, whether it succeeded or
                    // failed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (value instanceof ResponseData) {
                        ResponseData data = (ResponseData) value;
                        // A reply of type "nornetroId" with at least one action leads to the action
                        // path. A reply of type "templateId" with at least one worksheet leads to
                        // the template path, using only the first worksheet. Anything else shows
                        // the error dialog, which restarts scanning.
                        if (data.type.equals("nornetroId") && data.actions != null && data.actions.size() > 0) {
                            // A MOHOTMAC code with exactly one action skips the list and opens
                            // UGYMActivity directly. More actions, or a NORNETRO- code, show the
                            // list.
                            if (data.actions.size() == 1 && result.toUpperCase().contains("MOHOTMAC")) {
                                Intent intent = new Intent(QRcodeReaderActivity.this, UGYMActivity.class);
                                // The curriculum is forwarded from this activity's own intent. The
                                // untrimmed scan text goes into U_GYM_ID here, while the list path
                                // receives the trimmed so.qrcode.
                                intent.putExtra("CURRICULUM_DATA", getIntent().getSerializableExtra("CURRICULUM_DATA"));
                                intent.putExtra("ADD_NEW_ACTION", data.actions.get(0));
                                intent.putExtra("ADD_NEW_ACTION", data.actions.get(0));
                                intent.putExtra("U_GYM_ID", result);
                                startActivity(intent);
                                // Finishing means that going back from UGYMActivity does not
                                // return to the scanner.
                                finish();
                            } else {
                                addAction(data.actions, data.sponsor, so.qrcode);
                            }
                        } else if (data.type.equals("templateId") && data.workSheets != null && data.workSheets.size() > 0) {
                            addTemplate(data.workSheets.get(0), data.sponsor);
                        } else {
                            // Pressing OK dismisses the dialog, clears the hold and restarts the
                            // camera directly, with no new permission check.
                            mBaseDialog = new BaseDialog(QRcodeReaderActivity.this);
                            mBaseDialog.setCancelable(false)
                                    .setTitle(getString(R.string.error))
                                    .addContentText(getString(R.string.qrcode_error_context))
                                    .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View button, BaseDialog dialog) {
                                            dialog.dismiss();
                                            mScanHeld = false;
                                            mQRCodeView.startCamera();
                                            mQRCodeView.setCamaraAutoFocus();
                                            mQRCodeView.showScanRect();
                                            mQRCodeView.startSpotDelay(0);
                                        }
                                    }).show();
                        }
                    } else {
                        // Any reply that is not a ResponseData counts as a failure. The camera is
                        // restarted here only while the activity is started. Otherwise, because
                        // the hold is now cleared, the next onStart restarts it.
                        Helper.showServerError(getApplicationContext());
                        mScanHeld = false;
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            checkCAMERAPermission();
                        }
                    }
                }
            });
        } else {
            // The code did not match either accepted pattern; pressing OK restarts scanning the
            // same way as after a bad server reply.
            mBaseDialog = new BaseDialog(QRcodeReaderActivity.this);
            mBaseDialog.setCancelable(false)
                    .setTitle(getString(R.string.error))
                    .addContentText(getString(R.string.qrcode_error_context))
                    .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View button, BaseDialog dialog) {
                            dialog.dismiss();
                            mScanHeld = false;
                            mQRCodeView.startCamera();
                            mQRCodeView.setCamaraAutoFocus();
                            mQRCodeView.showScanRect();
                            mQRCodeView.startSpotDelay(0);
                        }
                    }).show();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    /**
     * If the camera permission is missing, it is requested and the camera start waits for
     * onRequestPermissionsResult. If it is granted, the camera starts, autofocus is set, the scan
     * frame shows and spotting begins with no delay.
     */
    public void checkCAMERAPermission() {
        if (ContextCompat.checkSelfPermission(QRcodeReaderActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(QRcodeReaderActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_QRCODE_PERMISSIONS);
        } else {
            mQRCodeView.startCamera();
            mQRCodeView.setCamaraAutoFocus();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpotDelay(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_QRCODE_PERMISSIONS) {
            // An empty grantResults array, as when the request is interrupted, counts as denied,
            // and the activity closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mQRCodeView.startCamera();
                mQRCodeView.setCamaraAutoFocus();
                mQRCodeView.showScanRect();
                mQRCodeView.startSpotDelay(0);
            } else {
                finish();
            }
        }
    }

    /**
     * Lists the returned actions in a dialog that cannot be cancelled. It needs the
     * "CURRICULUM_DATA" extra and closes the activity without it. For a MOHOTMAC code, tapping an
     * item opens UGYMActivity with that action. For other codes, the list uses QRcodeAdapter,
     * which is given the curriculum, and no item listener is set here.
     */
    private void addAction(final List<ActionObject> datas, Sponsor sponsor, final String qrcodeID) {

        final CurriculumData curriculumData = ((CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA"));
        if (curriculumData == null) {
            finish();
            return;
        }

        ListView listView = new ListView(this);
        if(qrcodeID.toUpperCase().contains("MOHOTMAC")) {
            UGYMQrcodeAdapter adapter = new UGYMQrcodeAdapter(this, datas);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
                    Intent intent = new Intent(QRcodeReaderActivity.this, UGYMActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
                    intent.putExtra("ADD_NEW_ACTION", datas.get(position));
                    intent.putExtra("U_GYM_ID", qrcodeID);
                    startActivity(intent);
                    // mBaseDialog already refers to the list dialog built below, because it is
                    // assigned before the dialog is shown and can receive a tap.
                    mBaseDialog.dismiss();
                    finish();
                }
            });
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
        }else{
            QRcodeAdapter adapter = new QRcodeAdapter(this, datas, curriculumData);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
        }


        if (mBaseDialog != null) {
            mBaseDialog.dismiss();
            mBaseDialog = null;
        }
        mBaseDialog = new BaseDialog(this);
        mBaseDialog.setTitle(getString(R.string.add_new_action)).setCancelable(false);

        // The sponsor row is added only when the reply has a sponsor with a non-empty image URL.
        if (sponsor != null && !TextUtils.isEmpty(sponsor.sponsorImgUrl)) {
            mBaseDialog.addView().addNorneTroAdView(sponsor.status, sponsor.sponsorImgUrl, sponsor.sponsorUrl).addView();
        }

        // The dialog cannot be cancelled, so the Close button, which ends the activity, is one way
        // out. The MOHOTMAC item tap is the other.
        mBaseDialog.addContentView(listView).setButton(getString(R.string.menu_close_action), new BaseDialog.OnAddContentViewClickListener() {
            @Override
            public void onClick(View button, BaseDialog dialog) {
                dialog.dismiss();
                finish();
            }
        }).show(listView, datas.size() , 3);
    }

    /**
     * Previews the groups of the scanned worksheet in a RecyclerView inside a dialog. Merge sends
     * it to the server, and Cancel closes the activity. Without the "CURRICULUM_DATA" extra, the
     * activity finishes at once.
     */
    private void addTemplate(final WorkSheet workSheet, Sponsor sponsor) {

        final CurriculumData curriculumData = ((CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA"));
        if (curriculumData == null) {
            finish();
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.dialog_template_show_context, null, false);

        RecyclerView rl = layoutView.findViewById(R.id.rl);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(MyLinearLayoutManager.VERTICAL);
        rl.setAdapter(new TemplateShowAdapter(getApplication(), workSheet.actionGroups));
        rl.setLayoutManager(linearLayoutManager);

        if (mBaseDialog != null) {
            mBaseDialog.dismiss();
            mBaseDialog = null;
        }
        mBaseDialog = new BaseDialog(this);
        // Cancelling the dialog clears the hold, so the next onStart starts the camera again.
        mBaseDialog.setTitle(getString(R.string.fab_5_string)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mScanHeld = false;
            }
        });

        if (sponsor != null && !TextUtils.isEmpty(sponsor.sponsorImgUrl)) {
            mBaseDialog.addView().addNorneTroAdView(sponsor.status, sponsor.sponsorImgUrl, sponsor.sponsorUrl).addView();
        }

        mBaseDialog.addContentView(layoutView).setButton(getString(R.string.merge), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View button, BaseDialog dialog) {
                        dialog.dismiss();

                        SendDataObject sendObj = new SendDataObject();
                        // The owner and the main worksheet come from the current curriculum, and
                        // the source worksheet comes from the scanned template.
                        sendObj.ownerId = curriculumData.workSheet.ownerId;
                        sendObj.mworkSheetId = curriculumData.workSheet.id;
                        sendObj.sworkSheetId = workSheet.id;
                        DownloadTask.getInstance().mergeWorkSheet(QRcodeReaderActivity.this.getApplication(), sendObj, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object value) {
                                if (value instanceof ResponseData) {
                                    // On success, the first worksheet in the reply replaces the
                                    // curriculum's worksheet. The updated curriculum is posted on
                                    // EventBus, so subscribers receive the merged result before
                                    // this screen closes.
                                    curriculumData.workSheet = ((ResponseData) value).workSheets.get(0);
                                    EventBus.getDefault().post(curriculumData);
                                    finish();
                                } else {
                                    // On failure, the dialog is already gone and the hold is
                                    // cleared, so the camera restarts on the next onStart.
                                    Helper.showServerError(getApplicationContext());
                                    mScanHeld = false;
                                }
                            }
                        });
                    }
                })
                .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View button, BaseDialog dialog) {
                        dialog.dismiss();
                        // Cancel closes the scanner and does not resume scanning.
                        finish();
                    }
                })
                .show(rl, workSheet.actionGroups != null ? workSheet.actionGroups.size() : 0, 4);
    }
}
