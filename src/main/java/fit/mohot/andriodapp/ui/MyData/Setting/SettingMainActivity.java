/*
 * Hosts the three notice tabs (course, message and system) in an indicator view pager. The pager
 * adapter is created and installed in onStart, before calling super. Tab labels are picked from a
 * string-array resource, and getCount uses the length of that label array, which ties the number
 * of pages to the number of labels.
 */
package fit.mohot.andriodapp.ui.MyData.Setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.shizhefei.view.indicator.IndicatorViewPager;

import fit.mohot.andriodapp.Base.BaseMenuActivity;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MyData.Notice.CourseNoticeFragment;
import fit.mohot.andriodapp.ui.MyData.Notice.MessageNoticeFragment;
import fit.mohot.andriodapp.ui.MyData.Notice.SystemNoticeFragment;
import fit.mohot.andriodapp.util.Helper;

public class SettingMainActivity extends BaseMenuActivity {

    @Override
    public void onStart() {

        setMainAdapter(new MyIndicatorAdapter(this.getSupportFragmentManager()));

        super.onStart();
    }

    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] names = Helper.getStringArray(R.array.notice_tab_name);
        /**
         * Takes entries 2, 1 and 3 of the resource array, in that order, so that each label
         * matches the page at the same position in getFragmentForPage. The array must therefore
         * have at least four entries.
         */
        private String[] tabs = {names[2], names[1], names[3]};
        private LayoutInflater inflater;

        public MyIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Recycles an existing tab view when one is given. The root of tab_guide must be a
            // TextView, because the next step casts it to one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_guide, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabs[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;
            // Positions 0, 1 and 2 map to the course, message and system fragments. Any other
            // position returns null, but getCount never reports more than three pages.
            switch (position) {
                case 0:
                    fragment = new CourseNoticeFragment();
                    break;
                case 1:
                    fragment = new MessageNoticeFragment();
                    break;
                case 2:
                    fragment = new SystemNoticeFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
