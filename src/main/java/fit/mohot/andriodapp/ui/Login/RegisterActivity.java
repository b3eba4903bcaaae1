/*
 * Runs the sign-up form: it validates the fields, sends them through DownloadTask.signUp, and on
 * success stores the login data, tells the parent to close, and opens FirstLoginActivity. Facebook
 * data can fill the form in two ways: a token forwarded in the launch intent (handled once in
 * onStart), or an in-screen login through LoginManager whose result comes back via
 * onActivityResult and callbackManager. Both paths lead to fb_success, which asks the Graph API
 * for profile fields and then the picture URL. The fields openID, imageUrl and gender_male carry
 * that Facebook data into the sign-up request and the FirstLoginActivity extras. Both buttons are
 * disabled while a request is running and re-enabled in its callbacks.
 */
package fit.mohot.andriodapp.ui.Login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ErrorObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.CheckUtil;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
	private FirebaseAnalytics mFirebaseAnalytics;
	private CallbackManager callbackManager;

	private TextView email_error_tv, password_error_tv, have_id_tv,
		fb_check_box_error_tv, register_context_tv;
	private TextView nickname_et_error_tv, year_et_error_tv;
	private TextInputEditText email_et, password_et, nickname_et, year_et;
	private AppCompatCheckBox fb_check_box;
	private LinearLayout fb_image_layout, or_line;
	private SimpleDraweeView fb_user_image;
	private RelativeLayout mKeyboardLayout;
	private Button create_id_bt, fb_login_bt;

	/**
	 * Defaults to male. It changes only when a Graph response carries a gender field.
	 */
	private boolean gender_male = true;
	private boolean profileQueried = false;
	/**
	 * openID is the Facebook user id set in fb_success; while it is null the sign-up request goes
	 * out without openId. imageUrl stays null unless the picture lookup succeeds.
	 */
	private String openID, imageUrl;

	/**
	 * Extra keys that FirstLoginActivity receives after a successful sign-up.
	 */
	public static final String GENDER_TAG = "GENDER_TAG";
	public static final String NAME_TAG = "NAME_TAG";
	public static final String IMAGE_URL_TAG = "IMAGE_URL_TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.black));
		}
		setContentView(R.layout.activity_register);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// findViews must run first, because initData and setLinstener dereference the views it
		// assigns.
		findViews();
		initData();
		setLinstener();
	}

	@Override
	protected void onStart() {
		// Runs on the first start only, so the Graph request does not repeat each time the
		// activity becomes visible again.
		if (!profileQueried) {
			profileQueried = true;
			queryDataBase();
		}
		super.onStart();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(MyContextWrapper.wrap(base));
	}

	private void findViews() {
		email_error_tv = findViewById(R.id.email_error_tv);
		password_error_tv = findViewById(R.id.password_error_tv);
		register_context_tv = findViewById(R.id.register_context_tv);
		have_id_tv = findViewById(R.id.have_id_tv);
		fb_check_box_error_tv = findViewById(R.id.fb_check_box_error_tv);
		nickname_et_error_tv = findViewById(R.id.nickname_et_error_tv);
		year_et_error_tv = findViewById(R.id.year_et_error_tv);
		
		year_et = findViewById(R.id.year_et);
		nickname_et = findViewById(R.id.nickname_et);
		password_et = findViewById(R.id.password_et);
		email_et = findViewById(R.id.email_et);
		
		fb_check_box = findViewById(R.id.fb_check_box);
		create_id_bt = findViewById(R.id.create_id_bt);
		fb_login_bt = findViewById(R.id.fb_login_bt);
		fb_user_image = findViewById(R.id.fb_user_image);
		or_line = findViewById(R.id.or_line);
		fb_image_layout = findViewById(R.id.fb_image_layout);
		mKeyboardLayout = findViewById(R.id.keyboardLayout);
	}

	private void initData() {
		have_id_tv.setText(Html.fromHtml(getString(R.string.in_register_to_login)));
		register_context_tv.setMovementMethod(LinkMovementMethod.getInstance());
		register_context_tv.setText(Html.fromHtml(getString(R.string.register_contract)));
		// callbackManager must exist before onActivityResult forwards results to it. Without that
		// forwarding, the LoginManager callback below would never fire.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					fb_success(loginResult.getAccessToken());
				}
				
				@Override
				public void onCancel() {
					create_id_bt.setEnabled(true);
					fb_login_bt.setEnabled(true);
				}

				@Override
				public void onError(FacebookException exception) {
					create_id_bt.setEnabled(true);
					fb_login_bt.setEnabled(true);
					// After an authorization failure, a leftover current token is logged out so
					// the next attempt starts clean.
					if ((exception instanceof FacebookAuthorizationException)
						&& (AccessToken.getCurrentAccessToken() != null)) {
						LoginManager.getInstance().logOut();
					}
					Toast.makeText(RegisterActivity.this, "Facebook in login on error, please try again.", Toast.LENGTH_LONG).show();
				}
		});
	}

	private void queryDataBase() {
		Intent intent = getIntent();
		// The token is present only when LoginRegisterActivity forwarded one after a
		// GO_TO_REGISTER_ACTIVITY_BY_FB result; otherwise the form starts empty.
		AccessToken fb_token = intent.getParcelableExtra(LoginRegisterActivity.FB_REGISTER_TAG);
		if (fb_token != null) {
			fb_success(fb_token);
		}
	}
	
	private void setLinstener() {
		create_id_bt.setOnClickListener(listener);
		fb_login_bt.setOnClickListener(listener);
		have_id_tv.setOnClickListener(listener);

		// The global layout listener fires on every layout pass, including when the soft keyboard
		// opens or closes, and toggles the spacer view to match.
		final View rootView = getWindow().getDecorView().findViewById(R.id.keyboardLayout);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (isKeyboardShown(rootView)) {
						findViewById(R.id.keyboard_bottom_view).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.keyboard_bottom_view).setVisibility(View.GONE);
					}
				}
			});

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.have_id_tv:
				// The parent reacts to GO_TO_LOGIN_ACTIVITY by opening LoginActivity after this
				// screen finishes.
				setResult(LoginRegisterActivity.GO_TO_LOGIN_ACTIVITY);
				finish();
				break;
			case R.id.create_id_bt:
				if (check()) {
					final SendDataObject signUpData = new SendDataObject();
					signUpData.email = email_et.getText().toString().toLowerCase();
					signUpData.password = password_et.getText().toString();
					signUpData.userName = nickname_et.getText().toString();
					// year_et holds an age, so this sends the current year minus that age;
					// entering 25 sends the year 25 years back. check has already limited the
					// value to 8–100.
					signUpData.birthYear = Calendar.getInstance().get(Calendar.YEAR)
						- Integer.valueOf(year_et.getText().toString());
					signUpData.deviceType = "android";
					if (openID != null) {
						signUpData.openId = openID;
					}
					signUpData.language = Helper.getLanguageType();

					// Disabled to block duplicate submissions. Every failure branch below
					// re-enables them, while success finishes the screen.
					create_id_bt.setEnabled(false);
					fb_login_bt.setEnabled(false);

					DownloadTask.getInstance().signUp(
						getApplicationContext(), signUpData,
						new DownloadDataCallback() {
						@Override
						public void serverRequest_Callback(Object responseObject) {
							// A ResponseData means success. setResult runs before finish so the
							// parent receives CLOSE_ALL_LOGINACTIVITY and closes as well.
							if (responseObject instanceof ResponseData) {
								Helper.saveLoginData(getApplicationContext(),
										((ResponseData) responseObject).token,
										((ResponseData) responseObject).userId);
								setResult(LoginRegisterActivity.CLOSE_ALL_LOGINACTIVITY);
								
								Intent firstLoginIntent = new Intent(
									RegisterActivity.this, FirstLoginActivity.class);
								firstLoginIntent.putExtra(GENDER_TAG, gender_male);
								firstLoginIntent.putExtra(NAME_TAG, signUpData.userName);
								firstLoginIntent.putExtra(IMAGE_URL_TAG, imageUrl);
								
								((ResponseData) responseObject).userName = signUpData.userName;
								((ResponseData) responseObject).imageUrl = imageUrl;
								// The name typed here and the Facebook image URL are copied into
								// the response before it is stored app-wide.
								NorneTroApplication
									.setUserData((ResponseData) responseObject);
								
								startActivity(firstLoginIntent);
								finish();
							} else if (responseObject instanceof ErrorObject) {
								create_id_bt.setEnabled(true);
								fb_login_bt.setEnabled(true);
								// Code 1 is shown as an existing account. OK routes the user to
								// login through the parent, and Cancel only dismisses the dialog.
								if (((ErrorObject) responseObject).code == 1) {
									new AlertDialog.Builder(RegisterActivity.this)
										.setMessage(R.string.user_already_exist)
										.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												setResult(LoginRegisterActivity.GO_TO_LOGIN_ACTIVITY);
												finish();
												dialog.dismiss();
											}
										})
										.setNeutralButton(android.R.string.cancel, null)
										.show();
								} else {
									Helper.showServerError(getApplicationContext());
								}
							} else {
								create_id_bt.setEnabled(true);
								fb_login_bt.setEnabled(true);
								Helper.showServerError(getApplicationContext());
							}
						}
					});
				}
				break;
			case R.id.fb_login_bt:
				fb_sign_in();
				break;
			}
		}
	};

	/**
	 * Compares the root view's bottom with the bottom of the visible window frame and converts the
	 * gap from pixels to dp. At density 3, a 600 px gap is 200 dp and counts as a shown keyboard;
	 * a 90 px gap is 30 dp and does not.
	 */
	private boolean isKeyboardShown(View rootView) {
		final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;
		final Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		float dp = heightDiff / dm.density;
		return dp > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD;
	}

	/**
	 * Clears every error text first so old messages disappear. It then checks every rule without
	 * stopping early, so all failing fields show their errors together.
	 */
	private boolean check() {
		boolean isCompleted = true;
		email_error_tv.setText("");
		password_error_tv.setText("");
		fb_check_box_error_tv.setText("");
		nickname_et_error_tv.setText("");
		year_et_error_tv.setText("");
		if (!CheckUtil.getInstance().checkEmail(
			email_et.getText().toString())) {
			isCompleted = false;
			email_error_tv.setText(getString(R.string.email_error));
		}
		if (!CheckUtil.getInstance().checkPW(
			password_et.getText().toString())) {
			isCompleted = false;
			password_error_tv.setText(getString(R.string.pw_format_error));
		}
		// The checkbox is required only once it is visible, which fb_success makes it.
		if ((fb_check_box.getVisibility() == View.VISIBLE) && !fb_check_box.isChecked()) {
			isCompleted = false;
			fb_check_box_error_tv.setText(getString(R.string.fb_check_box_error));
		}
		// After trimming, the nickname needs at least two characters; "a" or " a " fails.
		if (nickname_et.getText().toString().trim().length() <= 1) {
			isCompleted = false;
			nickname_et_error_tv.setText(getString(R.string.nick_name_error));
		}
		// An empty field fails at the first test, and short-circuiting keeps it from being parsed.
		// Otherwise the age must be 8 to 100 inclusive.
		if ((year_et.getText().length() <= 0)
			|| ((Integer.valueOf(year_et.getText().toString()) > 100) 
			|| (Integer.valueOf(year_et.getText().toString()) < 8))) {
			isCompleted = false;
			year_et_error_tv.setText(getString(R.string.year_old_error));
		}
		return isCompleted;
	}

	private void fb_sign_in() {
		// The outcome reaches the callback registered in initData via onActivityResult; success
		// leads to fb_success.
		LoginManager.getInstance().logInWithReadPermissions(
			RegisterActivity.this,
			Arrays.asList("public_profile", "email", "user_friends"));
	}

	private void fb_success(final AccessToken accessToken) {
		// Switches the form into Facebook mode by showing the confirmation checkbox and the photo
		// and hiding the OR line and the Facebook button.
		fb_check_box.setVisibility(View.VISIBLE);
		fb_image_layout.setVisibility(View.VISIBLE);
		fb_check_box_error_tv.setVisibility(View.VISIBLE);
		or_line.setVisibility(View.GONE);
		fb_login_bt.setVisibility(View.GONE);
		openID = accessToken.getUserId();
		// The buttons stay disabled until the Graph /me request completes.
		create_id_bt.setEnabled(false);
		fb_login_bt.setEnabled(false);
		GraphRequest request = GraphRequest.newMeRequest(
			accessToken,
			new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(final JSONObject object, GraphResponse response) {
				create_id_bt.setEnabled(true);
				fb_login_bt.setEnabled(true);
				// With no usable profile, only a toast is shown; openID and the Facebook-mode
				// layout stay as they are.
				if (object == null || TextUtils.isEmpty(object.toString())) {
					Helper.showToast(getApplicationContext(), getString(R.string.fb_error));
					return;
				}
				// Each field is read in its own try block, so a missing field leaves its input
				// unchanged without skipping the others. The email field is locked once Facebook
				// fills it.
				try {
					email_et.setText(object.getString("email"));
					email_et.setEnabled(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					nickname_et.setText(object.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					gender_male = object.getString("gender").equals("male");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The birthday's year is turned back into an age, the current year minus the
					// birth year, which is the form year_et expects and the reverse of the sign-up
					// calculation.
					StringBuilder stringBuilder = new StringBuilder(
						Integer.toString(
							Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(Helper.formatDate(
							object.getString("birthday"), "mm/dd/yyyy", "yyyy"))));
					year_et.setText(stringBuilder.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The picture is requested after the profile. Its URL fills the image view and
				// imageUrl, which sign-up later passes on.
				getFacebookUserPictureAsync(accessToken.getUserId(), new FacebookUserImageCallback() {
					@Override
					public void onCompleted(String result) {
						fb_user_image.setImageURI(result);
						imageUrl = result;
					}
					@Override
					public void onFailed(String result) {
						Log.e("Error", result);
					}
				});
			}
		});
		Bundle param = new Bundle();
		// Lists the profile fields the /me request returns, including those read above.
		param.putString("fields", "id,name,email,gender,birthday,picture");
		request.setParameters(param);
		request.executeAsync();
	}

	/**
	 * Exactly one of the two methods is called for each lookup that getFacebookUserPictureAsync
	 * actually starts.
	 */
	public interface FacebookUserImageCallback {
		void onCompleted(String result);
		void onFailed(String result);
	}

	/*FB GET USER IMAGE*/
	public static void getFacebookUserPictureAsync(String userID, final FacebookUserImageCallback callback) {
		if(callback == null || userID == null || userID.length() == 0)
			return;
		Bundle params = new Bundle();
		params.putBoolean("redirect", false);
		params.putString("height", "200");
		params.putString("type", "normal");
		params.putString("width", "200");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + userID + "/picture", params, HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						// Each failure (no response, a Graph error, no JSON body, or no data.url)
						// calls onFailed once and returns before onCompleted.
						if(response == null)
						{
							callback.onFailed("get user picture error");
							return;
						}
						
						if(response.getError() != null)
						{
							FacebookRequestError error = response.getError();
							callback.onFailed("get user picture error\uff1a" + error.getErrorMessage());
							return;
						}
						
						JSONObject obj = response.getJSONObject();
						if(obj == null){
							callback.onFailed("get user picture error");
							return;
						}
						String url = "";
						try
						{
							url = obj.getJSONObject("data").getString("url");
						}
						catch (Exception e)
						{
							callback.onFailed("get user picture error :" + e.getStackTrace().toString());
							return;
						}
						
						callback.onCompleted(url);
					}
				}).executeAsync();
	}
	
}
