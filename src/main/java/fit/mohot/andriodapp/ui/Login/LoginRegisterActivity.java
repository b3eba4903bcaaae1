/*
 * Presents a choice between registering and logging in, and launches RegisterActivity or
 * LoginActivity for a result under request code 9999. The child screens answer with one of the
 * result codes declared here. onActivityResult turns each code into the next step: close this
 * screen, open registration (passing a Facebook token along when one was returned), or open login.
 * Every child is launched with the same request code, so children can hand off to each other
 * through this activity while it stays underneath them.
 */
package fit.mohot.andriodapp.ui.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ThemeColoredButton;
import fit.mohot.andriodapp.util.MyContextWrapper;

public class LoginRegisterActivity extends Activity {
	private FirebaseAnalytics mFirebaseAnalytics;
	private ThemeColoredButton log_in_btn, register_btn;
	
	public static final String FB_REGISTER_TAG = "FB_REGISTER_TAG";
	public static final String FB_TOKEN = "FB_TOKEN";
	/**
	 * Result codes that child screens pass to setResult; onActivityResult acts on them only when
	 * the request code is 9999.
	 */
	public static final int CLOSE_ALL_LOGINACTIVITY = 1;
	public static final int GO_TO_REGISTER_ACTIVITY = 2;
	public static final int GO_TO_REGISTER_ACTIVITY_BY_FB = 3;
	public static final int GO_TO_LOGIN_ACTIVITY = 4;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);

		// setStatusBarColor exists only from API 21. The translucent flag is cleared and bar
		// backgrounds are enabled so the black color actually shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.black));
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		findViews();
		setLinstener();
	}



	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(MyContextWrapper.wrap(base));
	}
	
	private void findViews() {
		register_btn = findViewById(R.id.register_btn);
		log_in_btn = findViewById(R.id.login_btn);
	}

	private void setLinstener() {
		register_btn.setOnClickListener(listener);
		log_in_btn.setOnClickListener(listener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Results from other request codes, and unknown result codes such as a plain back press,
		// fall through and leave this screen open.
		if (requestCode == 9999) {
			switch (resultCode) {
			case CLOSE_ALL_LOGINACTIVITY:
				finish();
				break;
			case GO_TO_REGISTER_ACTIVITY_BY_FB:
				Intent fbIntent = new Intent(
						LoginRegisterActivity.this, RegisterActivity.class);
				// The child's token arrives under FB_TOKEN and is forwarded under FB_REGISTER_TAG,
				// the key RegisterActivity reads on start.
				fbIntent.putExtra(FB_REGISTER_TAG, (Parcelable) intent.getParcelableExtra(FB_TOKEN));
				startActivityForResult(fbIntent, 9999);
				break;
			case GO_TO_REGISTER_ACTIVITY:
				startActivityForResult(new Intent(
						LoginRegisterActivity.this, RegisterActivity.class), 9999);
				break;
			case GO_TO_LOGIN_ACTIVITY:
				startActivityForResult(new Intent(
						LoginRegisterActivity.this, LoginActivity.class), 9999);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the two buttons use this listener, so any id other than register_btn means the
			// login button.
			if(v.getId() == R.id.register_btn){
				startActivityForResult(new Intent(
						LoginRegisterActivity.this, RegisterActivity.class), 9999);
			}else{
				startActivityForResult(new Intent(
						LoginRegisterActivity.this, LoginActivity.class), 9999);
			}
		}
	};

}
