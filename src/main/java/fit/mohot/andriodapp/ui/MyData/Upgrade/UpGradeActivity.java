/*
 * Lets the user buy one of two subscriptions or a one-time report through Google Play Billing, or
 * upgrade by entering a serial number that the server checks. onCreate logs the screen view,
 * registers the product IDs and builds the billing helper with the listener at the bottom;
 * onDestroy releases that helper. initData enables or disables the buttons from the stored
 * subscription type and purchase list. It is run again after a subscription purchase so the
 * buttons match the new type. A successful purchase updates the local user data at once and then
 * sends the receipt to the server. Product query results fill the button labels with title and
 * price.
 */
package fit.mohot.andriodapp.ui.MyData.Upgrade;

import android.content.Context;
import android.content.Intent;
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

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.ui.MyData.Upgrade.util.GoogleBillingUtil;
import fit.mohot.andriodapp.ui.MyData.Upgrade.util.OnGoogleBillingListener;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class UpGradeActivity extends AppCompatActivity implements View.OnClickListener {


    // View
    private TextView payButton1, payButton2, reportButton, subscription_notes, version_notes;
    private TextView sn_bt;
    private EditText sn_et;

    // Variable
    final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Product IDs. SKU_GAS2 is treated as the coach subscription and SKU_GAS1 as the premium one
     * in onPurchaseSuccess, and SKU_GAS_REPORT is bought as a one-time in-app product.
     */
    String SKU_GAS2 = "nornetro_coach_2";
    String SKU_GAS1 = "nornetro_pro";
    String SKU_GAS_REPORT = "nornetro_report";
    /**
     * Created in onCreate and released in onDestroy. Every purchase, query and consume call goes
     * through it.
     */
    private GoogleBillingUtil googleBillingUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        Window window = this.getWindow();
        // Clearing the translucent flag and enabling system-bar backgrounds is needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.black));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar has just been set as the action bar, so this check throws only if that step
        // did not install one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.upgrade));
        // 打點
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The cast requires the app's Application class to be NorneTroApplication.
        Tracker mTracker = ((NorneTroApplication) this.getApplication()).getDefaultTracker();
        firebaseAnalytics.setCurrentScreen(this, this.getString(R.string.upgrade), null);
        mTracker.setScreenName(this.getString(R.string.upgrade));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The report product goes in the first array and both subscriptions in the second,
        // matching how onClick buys them with purchaseInApp and purchaseSubs.
        GoogleBillingUtil.setSkus(new String[]{SKU_GAS_REPORT}, new String[]{SKU_GAS1, SKU_GAS2});

        GoogleBillingUtil.isDebug(false);

        // The report product is consumed explicitly in onSetupSuccess instead of through this
        // setting.
        GoogleBillingUtil.setIsAutoConsumeAsync(false);

        // Registers onGoogleBillingListener for this activity, so purchase, setup and query
        // results come back to the listener below.
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .addOnGoogleBillingListener(this, onGoogleBillingListener)
                .build(this);


        // findViews must run before initData and setLinstener, because both use the view fields.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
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
    public void onDestroy() {
        // google 服務釋放，重要
        googleBillingUtil.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the wrapped context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key.
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void findViews() {

        payButton1 = findViewById(R.id.payButton1);
        payButton2 = findViewById(R.id.payButton2);
        reportButton = findViewById(R.id.reportButton);
        subscription_notes = findViewById(R.id.subscription_notes);
        sn_et = findViewById(R.id.sn_et);
        sn_bt = findViewById(R.id.sn_bt);

    }

    private void initData() {

        // A null purchase list counts as no purchases. Once "Report" is recorded, the report
        // button stays disabled.
        if (NorneTroApplication.getUserData().userPurchase != null && NorneTroApplication.getUserData().userPurchase.contains("Report")) {
            reportButton.setEnabled(false);
        } else {
            reportButton.setEnabled(true);
        }

        // valueOf throws if subType is null or is not an exact SubType name. Only values 0, 1 and
        // 2 are handled; any other value leaves the buttons in their current states. Note that
        // only COACH also disables the report button.
        switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()) {
            case 0:// FREE
                payButton1.setEnabled(true);
                payButton2.setEnabled(true);
                sn_bt.setEnabled(true);
                sn_et.setEnabled(true);
                break;
            case 1: // PRO
                payButton1.setEnabled(false);
                payButton2.setEnabled(true);
                sn_bt.setEnabled(true);
                sn_et.setEnabled(true);
                break;
            case 2: //COACH
                payButton1.setEnabled(false);
                payButton2.setEnabled(false);
                reportButton.setEnabled(false);
                sn_bt.setEnabled(false);
                sn_et.setEnabled(false);
                break;
        }
    }

    private void setLinstener() {

        payButton1.setOnClickListener(this);
        payButton2.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        subscription_notes.setOnClickListener(this);
        sn_bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payButton1:
                googleBillingUtil.purchaseSubs(UpGradeActivity.this, SKU_GAS1);
                break;

            case R.id.payButton2:
                googleBillingUtil.purchaseSubs(UpGradeActivity.this, SKU_GAS2);
                break;

            case R.id.reportButton:
                googleBillingUtil.purchaseInApp(UpGradeActivity.this, SKU_GAS_REPORT);
                break;

            case R.id.sn_bt:
                // An empty serial field does nothing, so no request is sent.
                if (TextUtils.isEmpty(sn_et.getText())) {
                    return;
                }
                // The serial is upper-cased and written back to the field, so the user sees what
                // was sent. For example, "ab12" becomes "AB12".
                String sn = sn_et.getText().toString().toUpperCase();
                sn_et.setText(sn);

                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.sn = sn;
                sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                sendDataObject.email = NorneTroApplication.getUserData().email;

                DownloadTask.getInstance().verifyUserSNO(this, sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {

                        // The server reply can come after the activity is gone, so it is ignored
                        // then.
                        if (isDestroyed()) {
                            return;
                        }

                        if (result instanceof ResponseData) {

                            int status = ((ResponseData) result).status;

                            // Only status 1 counts as success. The local type becomes COACH and
                            // the screen closes; any other status shows the server error.
                            if (status == 1) {
                                Helper.showToast(UpGradeActivity.this, getString(R.string.is_up_grade));
                                NorneTroApplication.getUserData().subType = "COACH";
                                finish();
                            } else {
                                Helper.showServerError(UpGradeActivity.this);
                            }
                        } else {
                            Helper.showServerError(UpGradeActivity.this);
                        }
                    }
                });

                break;
            // Opens the plan page, using the address from the plan string, in the in-app web view.
            case R.id.subscription_notes: {
                Intent intent = new Intent(getApplication(), WebViewActivity.class);
                intent.putExtra("URL", getString(R.string.plan));
                startActivity(intent);
            }
            break;
        }
    }

    private void queryDataBase() {
    }

    private void saveData() {
    }

    private void restoreObject() {
    }

    private void releaseObject() {
    }

    private void setAdapter() {
    }

    private void setSystemServices() {

    }

    /**
     * Receives the billing helper's callbacks for purchases, setup and product queries, and drives
     * both the local user state and the server calls.
     */
    private OnGoogleBillingListener onGoogleBillingListener = new OnGoogleBillingListener() {

        @Override
        public void onPurchaseSuccess(Purchase purchase, boolean isIAP) {
            SendDataObject sendDataObject = new SendDataObject();

            // If the purchase JSON cannot be parsed, receipt is left unset, but the request below
            // is still sent with the store name, owner and signature.
            try {
                sendDataObject.receipt = new fit.mohot.andriodapp.ui.MyData.Upgrade.util.Purchase(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendDataObject.store = "google";
            sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
            sendDataObject.signature = purchase.getSignature();

            // Any of the two subscription IDs goes to addSubscription, and the report ID goes to
            // addPurchase. Other product IDs update nothing.
            if (purchase.getSku().equals(SKU_GAS2) || purchase.getSku().equals(SKU_GAS1)) {
                final boolean isCoach = purchase.getSku().equals(SKU_GAS2);

                // The local type is changed before the server replies, and initData is rerun. For
                // example, buying SKU_GAS2 sets COACH and disables every purchase control right
                // away.
                NorneTroApplication.getUserData().subType = isCoach ? "COACH" : "PREMIUM";
                initData();

                DownloadTask.getInstance().addSubscription(UpGradeActivity.this.getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        // The callback does not look at the result, so the same progress dialog
                        // appears whatever the server returns.
                        new BaseDialog(UpGradeActivity.this)
                                .removeTtitle()
                                .addView()
                                .addView()
                                .addView()
                                .addContentText(getString(isCoach ? R.string.up_grade_progress_coach : R.string.up_grade_progress_pro))
                                .addView()
                                .addView()
                                .addView()
                                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View view, BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                });

            } else if (purchase.getSku().equals(SKU_GAS_REPORT)) {
                reportButton.setEnabled(false);

                // The list is created on first use so that "Report" can be recorded. initData
                // reads this entry to keep the report button disabled.
                if (NorneTroApplication.getUserData().userPurchase == null) {
                    NorneTroApplication.getUserData().userPurchase = new ArrayList<>();
                }
                NorneTroApplication.getUserData().userPurchase.add("Report");

                DownloadTask.getInstance().addPurchase(UpGradeActivity.this.getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        new BaseDialog(UpGradeActivity.this)
                                .removeTtitle()
                                .addView()
                                .addView()
                                .addView()
                                .addContentText(getString(R.string.up_grade_progress_report))
                                .addView()
                                .addView()
                                .addView()
                                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                    @Override
                                    public void onClick(View view, BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                });

            }
        }

        // When billing setup succeeds, a consume request for the report product is sent through
        // the helper.
        @Override
        public void onSetupSuccess(boolean isSubscriptionSupported) {
            // INAPP 產品 是可以在這裡消費的

            googleBillingUtil.consumeAsyncInApp(UpGradeActivity.this, SKU_GAS_REPORT);
        }

        @Override
        public void onQuerySuccess(String sku, List<SkuDetails> skuDetailsList, boolean isIAP) {

            // Only the coach subscription and the report product get labels. The SKU_GAS1 button
            // keeps its layout text.
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(SKU_GAS2)) {
                    String title = skuDetails.getTitle();

                    // Drops everything from the first '(' onward, but only when that '(' is past
                    // index 1. For example, "Coach (App)" has '(' at 6, so the label becomes
                    // "Coach " followed by the currency code, the price and the pay_1_context
                    // text.
                    if (title.contains("(") && title.indexOf("(") > 1) {
                        payButton2.setText(title.substring(0, title.indexOf("(")) + " "
                                + skuDetails.getPriceCurrencyCode()
                                + " " + skuDetails.getPrice() + " "
                                + getString(R.string.pay_1_context));
                    } else {
                        payButton2.setText(title + " "
                                + skuDetails.getPriceCurrencyCode()
                                + " " + skuDetails.getPrice() + " "
                                + getString(R.string.pay_1_context));
                    }
                    ((TextView) findViewById(R.id.pay2_des)).setText(skuDetails.getDescription());


                } else if (skuDetails.getSku().equals(SKU_GAS_REPORT)) {

                    // Uses the same title trimming as the coach button but adds no suffix text.
                    // The product description goes into report_des.
                    String title = skuDetails.getTitle();

                    if (title.contains("(") && title.indexOf("(") > 1) {

                        reportButton.setText(title.substring(0, title.indexOf("("))
                                + " " + skuDetails.getPriceCurrencyCode()
                                + " " + skuDetails.getPrice());
                    } else {
                        reportButton.setText(title
                                + " " + skuDetails.getPriceCurrencyCode()
                                + " " + skuDetails.getPrice());
                    }

                    ((TextView) findViewById(R.id.report_des)).setText(skuDetails.getDescription());
                }
            }


        }
    };

}
