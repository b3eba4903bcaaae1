/*
 * Hosts the add-friend pages in a tabbed indicator pager and starts location lookup when the
 * screen starts. On API 23 and above location starts only once location permission is held; below
 * that it starts at once. The tab adapter is built once and kept, and getTabs decides its pages
 * when it is built: the near-by tab appears only when the app's stored latitude and longitude are
 * both non-zero. Each page's fragment is created on first use and then reused from a field. A
 * denied permission request sets the stored coordinates back to zero.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.shizhefei.view.indicator.IndicatorViewPager;

import fit.mohot.andriodapp.Base.BaseLongMenuActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.LocationUtils;
import fit.mohot.andriodapp.util.NewLocationUtils;

public class AddFriendMainActivity extends BaseLongMenuActivity {


    /**
     * One cached fragment per tab kind; getFragmentForPage creates each on its first request and
     * returns the same instance afterwards.
     */
    private IdSearchFragment mIdSearchFragment;
    private NameAndNickFragment mNameAndNickFragment;
    private AddByNearFragment mNearFragment;
    private AddBySuggestionFragment mSuggestionFragment;
    private AddFBFriendFragment mAddFBFriendFragment;

    /**
     * Built on the first onStart only, so the tab list chosen by getTabs then is kept until the
     * activity is recreated.
     */
    private MyIndicatorAdapter mAdapter;
    private LocationUtils locationUtil;

    @Override
    public void onStart() {
	// Runtime location permissions exist only from API 23, so older devices start location without
	// asking.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    checkGPSPermission();
	else new NewLocationUtils(this).start();
	if (mAdapter == null) {
	    mAdapter = new MyIndicatorAdapter(getSupportFragmentManager());
	}
	// The adapter and page listener are attached again on every onStart, before the superclass
	// call.
	setLongMainAdapter(mAdapter);
	setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
	    @Override
	    public void onIndicatorPageChange(int preItem, int currentItem) {
		// Records the selected page in keepPage.
		keepPage = currentItem;
		// Pages 0 and 1 are the name and ID searches and keep the keyboard; later pages hide it.
		// With four tabs that is near-by (2) and suggestion (3); with three it is suggestion (2).
		if (currentItem == 2 || currentItem == 3 || currentItem == 4) {

		    if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }

		}
	    }
	});
	super.onStart();
    }


    /**
     * Maps tab positions to string resource ids in tabs, and from those to labels and cached
     * fragments.
     */
    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
	private int[] tabs;
	private LayoutInflater inflate;

	public MyIndicatorAdapter(FragmentManager fragmentManager) {
	    super(fragmentManager);
	    tabs = getTabs();
	    // Uses the application context, so tab views don't depend on a particular activity
	    // instance.
	    inflate = LayoutInflater.from(getApplicationContext());
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
	    if (convertView == null) {
		convertView = inflate.inflate(R.layout.tab_guide, container, false);
	    }
	    TextView textView = (TextView) convertView;
	    textView.setText(getString(tabs[position]));
	    // Width is the measured text width scaled by 1.3 plus 10dp of padding; text measuring
	    // 100px gets 130px plus dp2px(10).
	    textView.setWidth((int) (getTextWidth(textView) * 1.3f) + Helper.dp2px(10));
	    return convertView;
	}

	@Override
	public Fragment getFragmentForPage(int position) {
	    Fragment fragment = null;
	    // Pages are picked by the tab's string id, not by position, so reordering getTabs moves
	    // pages without changing this switch; an id with no case returns null.
	    switch (tabs[position]) {
		case R.string.ID:
		    if (mIdSearchFragment == null)
			mIdSearchFragment = new IdSearchFragment();
		    fragment = mIdSearchFragment;
		    break;
		case R.string.name_or_nickname:
		    if (mNameAndNickFragment == null)
			mNameAndNickFragment = new NameAndNickFragment();
		    fragment = mNameAndNickFragment;
		    break;
		case R.string.suggestion:
		    if (mSuggestionFragment == null)
			mSuggestionFragment = new AddBySuggestionFragment();
		    fragment = mSuggestionFragment;
		    break;
		case R.string.search_by_fb:
		    if (mAddFBFriendFragment == null)
			mAddFBFriendFragment = new AddFBFriendFragment();
		    fragment = mAddFBFriendFragment;
		    break;
		case R.string.near_by:
		    if (mNearFragment == null)
			mNearFragment = new AddByNearFragment();
		    fragment = mNearFragment;
		    break;
	    }
	    return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
	    return -1;
	}

	@Override
	public int getCount() {
	    return tabs.length;
	}

	private int[] getTabs() {
	    // Zero in either coordinate means no usable location (denial sets both to 0), and the
	    // near-by tab is left out.
	    if (NorneTroApplication.Lng != 0 && NorneTroApplication.Lat != 0)
		return new int[]{
			R.string.name_or_nickname,
			R.string.ID,
			R.string.near_by,
			R.string.suggestion,
		};
	    return new int[]{
		    R.string.name_or_nickname,
		    R.string.ID,
		    R.string.suggestion,
	    };
	}

	/**
	 * Returns the right edge of the text's bounds (left offset plus width), or 0 for a null view.
	 */
	private int getTextWidth(TextView textView) {
	    if (textView == null)
		return 0;
	    Rect bounds = new Rect();
	    String text = textView.getText().toString();
	    Paint paint = textView.getPaint();
	    paint.getTextBounds(text, 0, text.length(), bounds);
	    int width = bounds.left + bounds.width();
	    return width;
	}
    }

    @Override
    protected void onDestroy() {
	if (locationUtil != null) locationUtil.removeLocation();
	super.onDestroy();
    }

    /**
     * If either permission is missing, both are requested with code 20 and location starts in
     * onRequestPermissionsResult; otherwise it starts at once.
     */
    public void checkGPSPermission() {
	//构建权限数组
	String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


	///需要授权
	if ((ContextCompat.checkSelfPermission(this,
		Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this,
		Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
	    //申请权限
	    ActivityCompat.requestPermissions(this, permissions, 20);


	} else {
	    //说明已经获取到权限
	    new NewLocationUtils(this).start();
	}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	switch (requestCode) {
	    // Code 20 is the request sent by checkGPSPermission.
	    case 20:
		// Either fine or coarse location, by array order, is enough to start location.
		if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
			|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
		    //授权成功
		    new NewLocationUtils(this).start();
		} else {
		    //否则授权失败
		    NorneTroApplication.Lat = 0;
		    // Zeroed coordinates make getTabs leave out the near-by tab the next time an adapter
		    // is built.
		    NorneTroApplication.Lng = 0;
		}
		break;
	}
    }
}
