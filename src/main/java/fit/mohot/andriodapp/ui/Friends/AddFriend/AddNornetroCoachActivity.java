/*
 * Loads recommended coaches for the current user and shows them in a tabbed pager with a "near by"
 * tab and an "all" tab. onCreate starts location updates, asking for permission first on API 23
 * and later. It then sends the coordinates NorneTroApplication holds right now and waits for the
 * reply. When the reply arrives, the recommend list is stored, and a pager adapter is built and
 * installed; that adapter builds each tab's fragment once from the list. The near-by tab appears
 * only when both stored coordinates are non-zero at the moment the adapter is built.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.shizhefei.view.indicator.IndicatorViewPager;

import fit.mohot.andriodapp.Base.BaseLongMenuActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.LocationUtils;
import fit.mohot.andriodapp.util.NewLocationUtils;

import java.util.List;

public class AddNornetroCoachActivity extends BaseLongMenuActivity {


    private MyIndicatorAdapter mAdapter;
    private AddNornetroByNearFragment mNornetroByNearFragment;
    private AddNornetroByAllFragment mNornetroByAllFragment;
    private LocationUtils locationUtil;
    /**
     * The recommend list from the server reply. It is null until the reply arrives, and both tab
     * fragments are built from it.
     */
    private List<UserData> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime location permission exists from API 23 on. Older devices start location updates
        // directly.
        if (Build.VERSION.SDK_INT >= 23)
            checkGPSPermission();
        else {
            new NewLocationUtils(this).start();
        }

        // Sends the coordinates NorneTroApplication holds right now. This does not wait for the
        // location update started above.
        SendDataObject send = new SendDataObject();
        send.lng = NorneTroApplication.Lng;
        send.lat = NorneTroApplication.Lat;
        send.ownerId = NorneTroApplication.getUserData().userId;
        DownloadTask.getInstance().getRecommendCoach(this,send, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(final Object object) {
                if (object instanceof ResponseData) {
                    data=((ResponseData)object).recommend;
                    // Builds the adapter only once. Tabs and fragments are fixed when it is built,
                    // so a later reply reuses the same adapter.
                    if (mAdapter == null) {
                        mAdapter = new MyIndicatorAdapter(getSupportFragmentManager());
                    }
                    setLongMainAdapter(mAdapter);
                    setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
                        @Override
                        public void onIndicatorPageChange(int preItem, int currentItem) {
                            // Remembers the page the user moved to, in keepPage.
                            keepPage=currentItem;
                        }
                    });
                } else {
                    Helper.showServerError(getApplicationContext());
                }

            }
        });
    }

    /**
     * Pager adapter for the tabs. Each position maps, through the tabs array, to a string resource
     * that picks both the tab label and the fragment.
     */
    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private int[] tabs;
        private LayoutInflater inflater;

        public MyIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // The tab set is chosen once, when the adapter is built, from the coordinates held at
            // that time.
            tabs = getTabs();
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_guide, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getString(tabs[position]));
            int oldWidth = getTextWidth(textView);
            // Widens each tab beyond its text. For example, a text width of 100 px gives 130 px
            // plus dp2px(10).
            int newWidth = (int) (oldWidth * 1.3f) + Helper.dp2px(10);
            textView.setWidth(newWidth);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;
            switch (tabs[position]) {
                case R.string.near_by:
                    if (null == mNornetroByNearFragment) {
                        // Each fragment is cached in a field, so it is built from data only the
                        // first time its page is asked for.
                        mNornetroByNearFragment = new AddNornetroByNearFragment(data);
                    }
                    fragment = mNornetroByNearFragment;
                    break;
                case R.string.all:
                    if (null == mNornetroByAllFragment) {
                        mNornetroByAllFragment = new AddNornetroByAllFragment(data);
                    }
                    fragment = mNornetroByAllFragment;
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
            // Both coordinates must be non-zero to offer the near-by tab. A zero value in either
            // gives only the "all" tab.
            if (NorneTroApplication.Lng != 0 && NorneTroApplication.Lat != 0)
                return new int[]{R.string.near_by, R.string.all};
            return new int[]{R.string.all};
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Adds the left offset to the width, so the result is the right edge of the text
            // bounds.
            int width = bounds.left + bounds.width();
            return width;
        }
    }

    @Override
    protected void onDestroy() {
        if (null != locationUtil)
            locationUtil.removeLocation();
        super.onDestroy();
    }

    public void checkGPSPermission() {
        // Location starts only when both fine and coarse location are already granted. Otherwise
        // both are requested under code 20, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            new NewLocationUtils(this).start();
        } else {//申请权限
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
            ActivityCompat.requestPermissions(this, permissions, 20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 20) {
            // Either fine or coarse location, by array order, is enough to start location.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                new NewLocationUtils(this).start();
            } else {
                // When neither permission is granted, the coordinates are set to zero, so any
                // pager adapter built afterwards shows only the "all" tab.
                NorneTroApplication.Lat = 0;
                NorneTroApplication.Lng = 0;
            }
        }
    }


}
