/*
 * Signs a user in either with email and password or with a Facebook account, then sends the
 * credentials and the last known coordinates to the server through DownloadTask.login. On creation
 * it reports a screen view and checks location permission, starting NewLocationUtils when
 * permission is granted. Both login paths meet in login(). A ResponseData stores the session and
 * sets CLOSE_ALL_LOGINACTIVITY for the calling screen, then opens FirstLoginActivity when no
 * gender is set and MainActivity otherwise, after optionally refreshing a Facebook profile
 * picture. Other server errors either show a dialog or finish with a result that tells
 * GuidePagesActivity to open registration.
 */
package fit.mohot.andriodapp.ui.Login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ErrorObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UpdateUserDataObject;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.util.CheckUtil;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.LocationUtils;
import fit.mohot.andriodapp.util.MyContextWrapper;
import fit.mohot.andriodapp.util.NewLocationUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private Button fb_login_bt, login_btn;
	private TextView no_id_tv, email_error_tv, password_error_tv,
			reset_pw_tv, register_context_tv;
	private TextInputEditText email_et, password_et;
	private LocationUtils locationUtil;
	/**
	 * Receives the Facebook login result; onActivityResult must forward to it, or the registered
	 * callback never runs.
	 */
	private CallbackManager callbackManager;
	private FirebaseAnalytics mFirebaseAnalytics;
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.black));
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
		mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();
		mFirebaseAnalytics.setCurrentScreen(this, "login", null);
		mTracker.setScreenName("login");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Below API 23 permissions are granted at install time, so location starts straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkGPSPermission();
		}else
			new NewLocationUtils(LoginActivity.this).start();

		findViews();
		initData();
		setLinstener();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(MyContextWrapper.wrap(newBase));
	}

	private void findViews() {
		fb_login_bt = (Button) findViewById(R.id.fb_login_bt);
		login_btn = (Button) findViewById(R.id.login_btn);
		no_id_tv = (TextView) findViewById(R.id.no_id_tv);
		email_error_tv = (TextView) findViewById(R.id.email_error_tv);
		password_error_tv = (TextView) findViewById(R.id.password_error_tv);
		reset_pw_tv = (TextView) findViewById(R.id.reset_pw_tv);
		register_context_tv = (TextView) findViewById(R.id.register_context_tv);
		email_et = (TextInputEditText) findViewById(R.id.email_et);
		password_et = (TextInputEditText) findViewById(R.id.password_et);
	}


	private void initData(){

		// Prefills the email that is saved after a successful password login.
		String keepData = Helper.getKeepLoginEmailData(getApplicationContext());
		if (!TextUtils.isEmpty(keepData)) {
			email_et.setText(keepData);
		}
		String add = getString(R.string.in_login_to_register);
		no_id_tv.setText(Html.fromHtml(add));


		// facebook in login
		callbackManager = CallbackManager.Factory.create();
		// On success, a Graph "me" request fetches only the email field and calls login with the
		// token, passing a null email when the response lacks one or reading it fails.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								try {
									// The contains check only guards getString; any exception,
									// such as one from a null object, still falls back to login
									// without an email.
									if(object.toString().contains("email"))
										login(loginResult.getAccessToken(), object.getString("email"));
									else
										login(loginResult.getAccessToken(), null);
								} catch (Exception e) {
									login(loginResult.getAccessToken(), null);
								}
							}
						});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "email");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				// Cancelling re-enables the buttons that the click handler disabled.
				fb_login_bt.setEnabled(true);
				login_btn.setEnabled(true);
			}

			@Override
			public void onError(FacebookException exception) {
				fb_login_bt.setEnabled(true);
				login_btn.setEnabled(true);
				// An authorization failure with a stored token clears that token by logging out,
				// so the next attempt starts fresh.
				if (exception instanceof FacebookAuthorizationException) {
					if (AccessToken.getCurrentAccessToken() != null)
						LoginManager.getInstance().logOut();
				}
				Toast.makeText(getApplicationContext(), "Facebook in login on error, please try again.", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Ends this screen with a result that tells GuidePagesActivity to open registration, carrying
	 * the Facebook token when there is one.
	 */
	private void no_register(AccessToken accessToken) {
		if (accessToken != null) {
			Intent intent = new Intent();
			intent.putExtra(GuidePagesActivity.FB_TOKEN, accessToken);
			setResult(GuidePagesActivity.GO_TO_REGISTER_ACTIVITY_BY_FB, intent);
		} else {
			setResult(GuidePagesActivity.GO_TO_REGISTER_ACTIVITY);
		}
		finish();
	}


	private void setLinstener() {
		fb_login_bt.setOnClickListener(listener);
		login_btn.setOnClickListener(listener);
		no_id_tv.setOnClickListener(listener);
		reset_pw_tv.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.fb_login_bt:
					// Both buttons stay disabled until the Facebook callback or the server
					// callback re-enables them, which blocks a second request meanwhile.
					fb_login_bt.setEnabled(false);
					login_btn.setEnabled(false);
					LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
					break;
				case R.id.login_btn:
					// Only a passing form starts the request; on failure the error texts are shown
					// and the buttons stay enabled.
					if (checkLoginData()) {
						fb_login_bt.setEnabled(false);
						login_btn.setEnabled(false);
						login(null, null);
					}
					break;
				case R.id.no_id_tv:
					setResult(GuidePagesActivity.GO_TO_REGISTER_ACTIVITY);
					finish();
					break;
				case R.id.reset_pw_tv:
					startActivity(new Intent(LoginActivity.this, ForgetPassWordActivity.class));
					break;

			}

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result to callbackManager delivers the Facebook login outcome to the
		// callback registered in initData.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears both error texts, then checks each field on its own so both errors can show at once;
	 * the password only has to be non-empty.
	 */
	private boolean checkLoginData() {
		boolean flag = true;
		email_error_tv.setText("");
		password_error_tv.setText("");

		if (!CheckUtil.getInstance().checkEmail(email_et.getText().toString())) {
			email_error_tv.setText(getString(R.string.email_error));
			flag = false;
		}

		if (password_et.getText().toString().length() <= 0) {
			password_error_tv.setText(getString(R.string.pw_error));
			flag = false;
		}

		return flag;
	}

	/**
	 * A null accessToken means the email and password path, where the email is trimmed and
	 * lower-cased and the password trimmed. Otherwise the Facebook user id is sent as openId, with
	 * the email only when one was returned. Coordinates come from the application's static fields,
	 * which are 0.0 after a denied permission.
	 */
	private void login(final AccessToken accessToken, String email) {
		final SendDataObject dataObject = new SendDataObject();

		if (accessToken == null) {
			dataObject.email = email_et.getText().toString().trim().toLowerCase();
			dataObject.password = password_et.getText().toString().trim();
		} else {
			dataObject.openId = accessToken.getUserId();
			if (!TextUtils.isEmpty(email)) {
				dataObject.email = email;
			}
		}

		dataObject.lat = NorneTroApplication.Lat;
		dataObject.lng = NorneTroApplication.Lng;

		DownloadTask.getInstance().login(getApplicationContext(), dataObject, new DownloadDataCallback() {
			@Override
			public void serverRequest_Callback(Object object) {

				fb_login_bt.setEnabled(true);
				login_btn.setEnabled(true);

				// A ResponseData means success, null means the request failed, and anything else
				// is cast to ErrorObject.
				if (object instanceof ResponseData) {
					final ResponseData data = (ResponseData) object;
					Helper.saveLoginData(getApplicationContext(), data.token, data.userId);
					if (accessToken == null) {
						// Only the password path remembers the email for the prefill in initData.
						Helper.saveKeepLoginEmailData(getApplicationContext(), dataObject.email);
					}

					if (!TextUtils.isEmpty(data.userBindGym)) {
						Helper.saveUserLoginShowData(getApplicationContext(), data.userBindGym);
					}

					// Set before finish so that GuidePagesActivity closes as well.
					setResult(GuidePagesActivity.CLOSE_ALL_LOGINACTIVITY);

					NorneTroApplication.actiontourl = data.actiontourl;

					// A null gender routes to FirstLoginActivity with the user name as NAME_TAG,
					// and in that case the user data is not stored through setUserData.
					if (data.gender == null) {
						Intent intent = new Intent(LoginActivity.this, FirstLoginActivity.class);
						intent.putExtra("NAME_TAG", data.userName);
						startActivity(intent);
					} else {

						NorneTroApplication.setUserData(data);

						// check facebook image
						if (!TextUtils.isEmpty(NorneTroApplication.getUserData().imageUrl) && NorneTroApplication.getUserData().imageUrl.contains("fbcdn.net")) {
							// When the stored image URL points at fbcdn.net, the current Facebook
							// picture URL is fetched, and MainActivity opens after that whether
							// the fetch fails, matches or leads to an update.
							getFacebookUserPictureAsync(NorneTroApplication.getUserData().openId, new RegisterActivity.FacebookUserImageCallback() {
								@Override
								public void onCompleted(final String imageUrl) {

									// An empty or changed URL is written to the server, so a blank
									// result still sends key imageUrl with an empty value. The
									// local copy changes only when the server answers with
									// ResponseData, but MainActivity opens either way.
									if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(NorneTroApplication.getUserData().imageUrl)) {
										UpdateUserDataObject object = new UpdateUserDataObject();
										object.ownerId = NorneTroApplication.getUserData().userId;
										object.key = "imageUrl";
										object.value = imageUrl;

										DownloadTask.getInstance().updateUserData(getApplicationContext(), object, new DownloadDataCallback() {
											@Override
											public void serverRequest_Callback(Object obj) {
												if (obj instanceof ResponseData) {
													ResponseData userData = NorneTroApplication.getUserData();
													userData.imageUrl = imageUrl;
													NorneTroApplication.setUserData(userData);
												}

												Intent intent = new Intent(LoginActivity.this, MainActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											}
										});
									} else {
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								}

								@Override
								public void onFailed(String message) {
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
						} else {
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

					}

					// finish runs right away, while the picture refresh and its MainActivity
					// launch continue asynchronously.
					finish();
				} else if (object == null) {
					Helper.showServerError(getApplicationContext());
				} else {

					ErrorObject errorObject = (ErrorObject) object;
					// On the password path a code above 100 shows the login error dialog. A
					// Facebook login, or a code of 100 or less, finishes with a register result
					// instead; for example, code 101 on a Facebook login still goes to
					// registration.
					if (errorObject.code > 100 && accessToken == null) {

						new AlertDialog.Builder(LoginActivity.this)
								.setMessage(R.string.login_error)
								.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					} else
						no_register(accessToken);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (locationUtil != null) {
			locationUtil.removeLocation();
		}
		super.onDestroy();
	}

	/**
	 * Starts location only when fine and coarse location are both already granted; otherwise it
	 * requests both with request code 20, which onRequestPermissionsResult handles.
	 */
	public void checkGPSPermission() {

		// check now has location permission
		if (ContextCompat.checkSelfPermission(LoginActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(LoginActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {

			new NewLocationUtils(LoginActivity.this).start();
		} else {

			ActivityCompat.requestPermissions(LoginActivity.this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION},
					20);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		switch (requestCode) {
			case 20: {
				// Either fine or coarse location, by array order, is enough to start location. On
				// denial the coordinates become 0.0, which login then sends.
				if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {

					new NewLocationUtils(LoginActivity.this).start();
				} else {
					NorneTroApplication.Lat = 0.0;
					NorneTroApplication.Lng = 0.0;
				}
				return;
			}
		}
	}

	/**
	 * Asks the Graph API for the user's picture with the current access token, requesting JSON
	 * (redirect false) at 200x200 rather than the image itself, and reports data.url to the
	 * callback. A null callback or an empty id returns without calling back.
	 */
	public static void getFacebookUserPictureAsync(String userID, final RegisterActivity.FacebookUserImageCallback callback) {

		if (callback == null || userID == null || userID.length() == 0) {
			return;
		}

		Bundle params = new Bundle();
		params.putBoolean("redirect", false);
		params.putString("height", "200");
		params.putString("type", "normal");
		params.putString("width", "200");

		String fbID = "/" + userID + "/picture";
		new GraphRequest(AccessToken.getCurrentAccessToken(),fbID,params,HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						// Each failure path calls onFailed and returns, so onCompleted is reached
						// only with a parsed URL.
						if (response == null) {
							callback.onFailed("get user picture error");
							return;
						}

						FacebookRequestError error = response.getError();
						if (error != null) {
							callback.onFailed("get user picture error：" + error.getErrorMessage());
							return;
						}

						JSONObject jsonObject = response.getJSONObject();
						if (jsonObject == null) {
							callback.onFailed("get user picture error");
							return;
						}

						String url = "";
						try {
							jsonObject = jsonObject.getJSONObject("data");
							url = jsonObject.getString("url");
						} catch (Exception e) {
							callback.onFailed("get user picture error :" + e.getStackTrace().toString());
							return;
						}

						callback.onCompleted(url);
					}
				}
		).executeAsync();
	}
}
