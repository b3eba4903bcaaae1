/*
 * Asks the server to send a password reset for an email address, then confirms the request on the
 * same screen. The reset button has two roles. First it validates and sends the address; after a
 * non-null response it hides the email input and becomes an OK button whose next click closes the
 * screen. The home link closes the screen at any time.
 */
package fit.mohot.andriodapp.ui.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.CheckUtil;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

public class  ForgetPassWordActivity extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;

    private Button reset_bt, reset_complete_bt;
    private TextInputLayout email_til;
    private TextInputEditText email_et;
    private TextView home_tv, email_error_tv, reset_pw_context_tv, reset_pw_complete_context_tv;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        findViews();
        setLinstener();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    private void findViews() {
        email_et= (TextInputEditText)findViewById(R.id.email_et);
        reset_pw_context_tv= (TextView)findViewById(R.id.reset_pw_context_tv);
        email_error_tv= (TextView)findViewById(R.id.email_error_tv);
        reset_bt= (Button)findViewById(R.id.reset_bt);
        home_tv= (TextView)findViewById(R.id.home_tv);
        email_til = (TextInputLayout)findViewById(R.id.email_til);
    }

    private void setLinstener(){
        reset_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error line is cleared on every click so an earlier message does not stay
                // after a retry.
                email_error_tv.setText("");
                // A hidden email input means the reset has already succeeded, so the button now
                // only closes the screen.
                if(email_til.getVisibility() == View.GONE ){
                    finish();
                    return;
                }
                // Validation runs on the untrimmed text, while the trimmed text is what gets sent.
                if (!CheckUtil.getInstance().checkEmail(email_et.getText().toString())) {
                    email_error_tv.setText(getString(R.string.email_error));
                    return;
                }

                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.email = email_et.getText().toString().trim();
                // Disabled while the request is running to prevent duplicate sends, and re-enabled
                // when any response arrives.
                reset_bt.setEnabled(false);
                DownloadTask.getInstance().reset(getApplication(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object response) {
                        reset_bt.setEnabled( true);
                        // Any non-null response counts as success. Null shows the generic server
                        // error and leaves the form unchanged so the user can retry.
                        if(response!=null){
                            reset_pw_context_tv.setText(getString(R.string.reset_pw_complete_context));
                            email_til.setVisibility(View.GONE);
                            // Uses the platform's own OK label for the button's second role.
                            reset_bt.setText(getString(android.R.string.ok));
                        }else {
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }
        });
        home_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
