/*
 * Hosts four notification tabs in a pager and draws an "N" badge on a tab to mark new items; each
 * tab's fragment is created lazily and kept in a field. The badge flags for the comment, worksheet
 * and announcement tabs come from the launching intent. The invite tab's badge is set by a
 * broadcast received while the activity is resumed. Moving to a tab, by scrolling or by selecting
 * it, clears its badge. The badge setters read the tab views that getViewForTab stores in mViews,
 * so a tab must have been drawn before its badge is changed.
 */
package fit.mohot.andriodapp.ui.MyData.Notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.IndicatorViewPager;

import fit.mohot.andriodapp.Base.BaseMenuActivity;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

public class NoticeMainActivity extends BaseMenuActivity {

    private MyIndicatorAdapter mAdapter;
    private InviteFragment mInviteFragment;
    private MessageNoticeFragment mMessageNoticeFragment;
    private SystemNoticeFragment mSystemNoticeFragment;
    private CourseNoticeFragment mCourseNoticeFragment;
    /**
     * Tab views by position, filled by getViewForTab. Its size limits the tabs to four, matching
     * the four pages that getFragmentForPage handles.
     */
    private View[] mViews = new View[4];
    /**
     * Pending-badge flags read from the intent extras isComment, isWSdown and isAnnounce. Each is
     * cleared when its tab is reached.
     */
    private boolean isComment, isWSdown, isAnnounce;
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the refresh broadcast, the invite badge is shown only when keepPage is not 0.
            if ("fit.mohot.andriodapp.RefreshInviteMain".equals(intent.getAction())) {
                if (keepPage != 0)
                    setNumber(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.log("LOGA Ce");
        isComment = this.getIntent().getBooleanExtra("isComment", false);
        isWSdown = this.getIntent().getBooleanExtra("isWSdown", false);
        isAnnounce = this.getIntent().getBooleanExtra("isAnnounce", false);

        mAdapter = new MyIndicatorAdapter(getSupportFragmentManager());

        setMainAdapter(mAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                switch (position) {
                    case 1:
                        isComment = false;
                        mAdapter.setCommendTabsType(false);
                        break;
                    case 2:
                        isWSdown = false;
                        mAdapter.setWsdoneTabsType(false);
                        break;
                    case 3:
                        isAnnounce = false;
                        mAdapter.setAnnounceTabsType(false);
                        break;
                    case 0:
                        mAdapter.setInviteTabsType(false);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 1:
                        isComment = false;
                        mAdapter.setCommendTabsType(false);
                        break;
                    case 2:
                        isWSdown = false;
                        mAdapter.setWsdoneTabsType(false);
                        break;
                    case 3:
                        isAnnounce = false;
                        mAdapter.setAnnounceTabsType(false);
                        break;
                    case 0:
                        // Selecting the invite tab hides its badge through setNumber(false), the
                        // same method the broadcast calls with true.
                        setNumber(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The initial badges are applied after setMainAdapter and the page listener. The setters
        // need the tab views in mViews to exist by this point.
        mAdapter.setAnnounceTabsType(isAnnounce);
        mAdapter.setCommendTabsType(isComment);
        mAdapter.setWsdoneTabsType(isWSdown);

        super.onStart();
    }

    @Override
    protected void onResume() {
        Helper.log("LOGA Res");
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so invite badges only come
        // from broadcasts sent while this screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fit.mohot.andriodapp.RefreshInviteMain");
        registerReceiver(mBroadcast, intentFilter);
    }

    @Override
    protected void onPause() {
        Helper.log("LOGA Pause");
        unregisterReceiver(mBroadcast);
        super.onPause();
    }

    /**
     * Shows (true) or hides (false) the badge on the invite tab. Both the broadcast receiver and
     * page selection go through this method.
     */
    public void setNumber(boolean setType) {
        mAdapter.setInviteTabsType(setType);
    }

    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabs;
        private LayoutInflater inflater;

        public MyIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.tabs = Helper.getStringArray(R.array.notice_tab_name);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A view is inflated only when the pager passes no convertView. Otherwise the view
            // already stored for that position is used again and its label is reset.
            if (convertView == null) {
                mViews[position] = inflater.inflate(R.layout.notice_tab_guide, container, false);
            }
            TextView textView = (TextView) mViews[position].findViewById(R.id.tab_text);
            textView.setText(tabs[position]);
            return mViews[position];
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            switch (position) {
                case 0:
                    if (mInviteFragment == null) {
                        mInviteFragment = InviteFragment.newInstance();
                    }
                    return mInviteFragment;
                case 1:
                    if (mMessageNoticeFragment == null) {
                        mMessageNoticeFragment = MessageNoticeFragment.newInstance();
                    }
                    return mMessageNoticeFragment;
                case 2:
                    if (mCourseNoticeFragment == null) {
                        mCourseNoticeFragment = CourseNoticeFragment.newInstance();
                    }
                    return mCourseNoticeFragment;
                case 3:
                    if (mSystemNoticeFragment == null) {
                        mSystemNoticeFragment = SystemNoticeFragment.newInstance();
                    }
                    return mSystemNoticeFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // The count comes from the notice_tab_name array, so that array must hold no more than
            // four names to stay within mViews and the pages that getFragmentForPage handles.
            return tabs.length;
        }

        /**
         * Each of the four setters toggles the number_tv badge of one tab view. true writes "N"
         * and shows the badge; false hides it without clearing the text.
         */
        public void setInviteTabsType(boolean setType) {
            if (setType) {
                TextView number_tv = (TextView) mViews[0].findViewById(R.id.number_tv);
                number_tv.setText("N");
                mViews[0].findViewById(R.id.number_tv).setVisibility(View.VISIBLE);
            } else {
                mViews[0].findViewById(R.id.number_tv).setVisibility(View.GONE);
            }
        }

        public void setCommendTabsType(boolean setType) {
            if (setType) {
                TextView number_tv = (TextView) mViews[1].findViewById(R.id.number_tv);
                number_tv.setText("N");
                mViews[1].findViewById(R.id.number_tv).setVisibility(View.VISIBLE);
            } else {
                mViews[1].findViewById(R.id.number_tv).setVisibility(View.GONE);
            }
        }

        public void setWsdoneTabsType(boolean setType) {
            if (setType) {
                TextView number_tv = (TextView) mViews[2].findViewById(R.id.number_tv);
                number_tv.setText("N");
                mViews[2].findViewById(R.id.number_tv).setVisibility(View.VISIBLE);
            } else {
                mViews[2].findViewById(R.id.number_tv).setVisibility(View.GONE);
            }
        }

        public void setAnnounceTabsType(boolean setType) {
            if (setType) {
                TextView number_tv = (TextView) mViews[3].findViewById(R.id.number_tv);
                number_tv.setText("N");
                mViews[3].findViewById(R.id.number_tv).setVisibility(View.VISIBLE);
            } else {
                mViews[3].findViewById(R.id.number_tv).setVisibility(View.GONE);
            }
        }
    }
}
