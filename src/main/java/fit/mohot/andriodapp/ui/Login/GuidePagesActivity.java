/*
 * Shows a swipeable intro of three pages, each with an image, a title and a body text, along with
 * a row of dot indicators and two buttons that open registration or login. onCreate finds the
 * views and builds the dots. onStart builds the page views and attaches the pager adapter, so the
 * pages are rebuilt each time the screen becomes visible. Both buttons start their screen with
 * request code 9999, and onActivityResult reads the child's result code as a routing command:
 * close this screen, or open register (optionally with a Facebook token) or login again under the
 * same code. The dot row and the pager listener share pointHomeId and the static ctrlFlag, which
 * holds the highlighted index.
 */
package fit.mohot.andriodapp.ui.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ThemeColoredButton;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuidePagesActivity extends AppCompatActivity {
    /**
     * Result codes a child screen passes to setResult; onActivityResult maps each one to the next
     * step, and LoginActivity returns them.
     */
    public final static int CLOSE_ALL_LOGINACTIVITY = 1;
    public final static int GO_TO_REGISTER_ACTIVITY = 2;
    public final static int GO_TO_REGISTER_ACTIVITY_BY_FB = 3;
    public final static int GO_TO_LOGIN_ACTIVITY = 4;
    /**
     * Extra keys: LoginActivity puts the access token under FB_TOKEN, and onActivityResult
     * forwards it to RegisterActivity under FB_REGISTER_TAG.
     */
    public final static String FB_REGISTER_TAG = "FB_REGISTER_TAG";
    public final static String FB_TOKEN = "FB_TOKEN";
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout mLayoutHomePoint;
    //	index of the currently highlighted page point
    private static int ctrlFlag = 0;
    /**
     * Ids of the dot ImageViews, one per page in page order, filled by createHomeGalleryPoint and
     * looked up by the scroll listener.
     */
    private List<Integer> pointHomeId = new ArrayList<>();
    private ThemeColoredButton register_btn,log_in_btn;
    private ViewPager viewPager;

    /**
     * The three arrays are read by the same index, so they must keep equal length; the length of
     * imageData sets both the page count and the dot count.
     */
    private int[] imageData = {R.drawable.bottom_1,R.drawable.bottom_1,R.drawable.bottom_1};
    private int[] textTitleData = {R.string.intro_title1,R.string.intro_title2,R.string.intro_title3};
    private int[] textData = {R.string.intro_context1,R.string.intro_context2,R.string.intro_context3};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.saveFirstOpen();

        setContentView(R.layout.activity_guide_pages);

        // The status bar colour can only be set from API 21, and clearing the translucent flag
        // while enabling system bar backgrounds is needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a text/plain share intent is handled, and only by logging its text; any other
        // launch goes straight to the intro.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                Helper.log("AAAA  " + intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }

        // findViews must run first because initData and setLinstener use the views it stores.
        findViews();
        initData();
        setSystemServices();
        setLinstener();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onStart() {
        // The adapter is rebuilt on every start, so returning from a child screen recreates all
        // page views.
        queryDataBase();
        setAdapter();
        super.onStart();
    }

    @Override
    protected void onResume() {
        renderUI();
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

    private void queryDataBase() {
    }

    private void releaseObject() {
    }

    private void renderUI() {
    }

    private void restoreObject() {
    }

    private void saveData() {
    }

    private void setSystemServices() {
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mLayoutHomePoint = (LinearLayout) findViewById(R.id.layout_Home_selectSign);
        register_btn = (ThemeColoredButton) findViewById(R.id.register_btn);
        log_in_btn = (ThemeColoredButton) findViewById(R.id.login_btn);
    }

    private void initData() {
        createHomeGalleryPoint(imageData.length);
    }

    /**
     * Inflates one page per imageData entry and decodes the image from the raw resource stream
     * rather than with setImageResource. It then wraps the prepared list in an adapter whose pages
     * are those fixed views.
     */
    private void setAdapter(){
        final ArrayList<View> arrayView = new ArrayList<>();

        for (int i = 0 ;i < imageData.length ;i ++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_guide_pages, null, false);
            TextView txt = (TextView)view.findViewById(R.id.text);
            ImageView imgView = (ImageView)view.findViewById(R.id.imageview);
            TextView imageViewTitle = (TextView) view.findViewById(R.id.textTitle);

            // The stream is closed in finally even if decoding throws; a close failure is ignored
            // because by then the drawable is either built or its decode has already failed.
            InputStream is = getResources().openRawResource(imageData[i]);
            try {
                imgView.setImageDrawable(Drawable.createFromStream(is, "src name"));
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            txt.setText(textData[i]);
            imageViewTitle.setText(textTitleData[i]);

            arrayView.add(view);
        }

        // Pages are never recreated: instantiateItem adds the prebuilt view for the position and
        // returns it as the key, destroyItem only detaches it, and isViewFromObject matches by
        // identity.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return arrayView.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(arrayView.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(arrayView.get(position));
                return arrayView.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        viewPager.setAdapter(adapter);
    }

    private void setLinstener(){
        register_btn.setOnClickListener(listener);
        log_in_btn.setOnClickListener(listener);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a swipe, with position being the leftmost
                // visible page, so the highlight follows that page. Dragging from page 0 toward 1
                // keeps position 0 until page 1 settles, while dragging back from 1 moves it to 0
                // at once. The guard skips the update before any dots exist.
                if (pointHomeId.size() != 0) {
                    ((ImageView) findViewById(pointHomeId.get(ctrlFlag))).setImageResource(R.drawable.icon_collect01);// Reset previous point.
                    ctrlFlag = position;
                    ((ImageView) findViewById(pointHomeId.get(ctrlFlag))).setImageResource(R.drawable.icon_collect01c);// Set the selected point.
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click that does not come from the register button opens login, and both use
            // request code 9999 so onActivityResult handles their results.
            if(v.getId() == R.id.register_btn)
                startActivityForResult(new Intent(GuidePagesActivity.this, RegisterActivity.class), 9999);
            else
                startActivityForResult(new Intent(GuidePagesActivity.this, LoginActivity.class), 9999);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes not listed leave this screen as it is, for example RESULT_CANCELED (0) from
        // a plain back press.
        if (requestCode == 9999) {
            switch (resultCode) {
                case CLOSE_ALL_LOGINACTIVITY:
                    finish();
                    break;
                case GO_TO_REGISTER_ACTIVITY:
                    startActivityForResult(new Intent(this, RegisterActivity.class), 9999);
                    break;
                case GO_TO_REGISTER_ACTIVITY_BY_FB:
                    Intent intent = new Intent(this, RegisterActivity.class);
                    // This case reads data, so the child must return an Intent carrying the token
                    // as a Parcelable.
                    intent.putExtra(FB_REGISTER_TAG, (Parcelable) data.getParcelableExtra(FB_TOKEN));
                    startActivityForResult(intent, 9999);
                    break;
                case GO_TO_LOGIN_ACTIVITY:
                    startActivityForResult(new Intent(this, LoginActivity.class), 9999);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the dot row for count pages, clearing any earlier dots first. Each dot is 15 px
     * tall; all but the last are 25 px wide with 10 px right padding as spacing, so for 3 pages
     * the widths are 25, 25 and 15. The dot at ctrlFlag starts highlighted, and since the field is
     * static it can carry a value from an earlier instance.
     */
    private void createHomeGalleryPoint(int count) {
        if(pointHomeId.size()!=0){
            pointHomeId.clear();
            mLayoutHomePoint.removeAllViews();
        }
        for (int i = 0; i < count; i++) {
            ImageView imgView = new ImageView(this);
            // The id is the page index, which the scroll listener looks up through pointHomeId.
            imgView.setId(i);
            LinearLayout.LayoutParams lp = null;
            if (i == count - 1)
                lp = new LinearLayout.LayoutParams(15, 15);
            else {
                lp = new LinearLayout.LayoutParams(25, 15);
                imgView.setPadding(0, 0, 10, 0);
            }
            if(i == ctrlFlag )
                imgView.setImageResource(R.drawable.icon_collect01c);
            else
                imgView.setImageResource(R.drawable.icon_collect01);
            pointHomeId.add(imgView.getId());

            mLayoutHomePoint.addView(imgView, lp);
        }
    }
}
