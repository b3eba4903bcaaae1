package fit.mohot.andriodapp.ui.Report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fit.mohot.andriodapp.R;

/**
 * Swipeable report pages for one owner, one ReportDataFragment per window. There are max pages:
 * the last one is the window ending today and each page to its left is one window earlier. A max
 * equal to R.integer.report_week_max gives 7-day windows; any other gives 28-day windows.
 */
public class ReportMainFragment extends Fragment {
    private static final String ARG_PARAM1 = "max";
    private static final String ARG_PARAM2 = "ownerId";

    private int max;
    private String ownerId;

    public static ReportMainFragment newInstance(int max, String ownerId) {
        ReportMainFragment fragment = new ReportMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, max);
        args.putString(ARG_PARAM2, ownerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            max = getArguments().getInt(ARG_PARAM1);
            ownerId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int type = max == getResources().getInteger(R.integer.report_week_max) ? 1 : 2;
        ViewPager viewPager = new ViewPager(getContext());
        // The pager keeps its pages under its id, so it needs one.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page max - 1 is size 0, the window ending today.
                return ReportDataFragment.newInstance(ownerId, type, max - 1 - position);
            }

            @Override
            public int getCount() {
                return max;
            }
        });
        viewPager.setCurrentItem(max - 1, false);
        return viewPager;
    }
}
