/*
 * The main screen after login, with five tab pages (friends, curriculum, rank, news, me) in a
 * ViewPager bound to a fixed tab indicator, an action bar with notice and rank-filter items, and a
 * floating action menu for adding friends. onCreate restores saved state, styles the status bar,
 * sends the push token, then builds the views, the adapter and the listeners in that order, and
 * may show a startup ad dialog. Each onResume re-checks login, registers the refresh receiver,
 * returns to the last page and polls the server to light the notice icon; onPause unregisters that
 * receiver. The tabs array, the tab checkboxes, keepPage and selectRankType are shared between the
 * adapter, the page listeners and the menu handlers.
 */
package fit.mohot.andriodapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

import fit.mohot.andriodapp.LoadingActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.ui.Curriculum.CurriculumMainFragment;
import fit.mohot.andriodapp.ui.Friends.FriendsMainFragment;
import fit.mohot.andriodapp.ui.MyData.MyDataMainFragment;
import fit.mohot.andriodapp.ui.MyData.Notice.NoticeMainActivity;
import fit.mohot.andriodapp.ui.News.NewFragment;
import fit.mohot.andriodapp.ui.PersonalInfo.PersonalInfoMainActivity;
import fit.mohot.andriodapp.ui.Rank.RankMainFragment;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Besides running its own tabs, it exposes public setters so other code can show or hide the
 * friend menu, receive its item clicks or swap the pager adapter.
 */
public class MainActivity
        extends AppCompatActivity {
    /**
     * Both public layout fields are assigned in findViews, so they stay null until onCreate has
     * run it.
     */
    public AppBarLayout appBarLayout;
    public CoordinatorLayout coordinatorLayout;
    public static boolean[] expandableType = new boolean[]{false, false, false, true};
    /**
     * Saved by MainActivityAutoSaveState in onSaveInstanceState and put back at the start of
     * onCreate, so a recreated activity skips the startup ad once it has been shown.
     */
    @AutoRestore
    boolean isAdShow = false;
    /**
     * These three flags are set from the server counts in renderUI's notification poll and passed
     * as extras when the notice screen opens.
     */
    private boolean isComment = false;
    private boolean isWSdown = false;
    private boolean isAnnounce = false;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private FloatingActionMenu friendActionButton;
    private View add_friend_fab, add_real_student_fab, add_virtual_student_fab,
            add_trainer_fab, add_nornetro_trainer_fab;
    private MenuItem titleItem;
    private MenuItem rankItem;
    private OnFabItemClickLitener onFabItemClickLitener;
    private int selectFragmentInt = 0;
    private FixedIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private MyIndicatorAdapter mIndicatorAdapter;
    /**
     * Drawable ids in tab order; the index is the page position, and the switches in
     * onPageSelected and getFragmentForPage key on the id, so haveNews can swap index 3 without
     * breaking the mapping.
     */
    private int[] tabs;
    /**
     * One slot per tab, filled by getViewForTab as the indicator builds each tab view; the
     * page-change listener walks all of them.
     */
    private CheckBox[] tabCBs;
    /**
     * Rank filter cycled by the rank menu item: 0, 1 and 2 pick the all, male and female icons.
     */
    private int selectRankType = 0;
    private Toast mToast;
    /**
     * Created lazily by either the menu handler or the adapter, whichever runs first, so both
     * refer to the same fragment instance.
     */
    private RankMainFragment mRankMainFragment;
    private FriendsMainFragment mFriendsMainFragment;
    private FragmentManager fragmentManager;
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Page to return to on resume; it starts at 1, the curriculum tab, and the page-change
     * listener updates it.
     */
    private int keepPage = 1;
    /**
     * One listener shared by all five FAB items, attached in setLinstener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each FAB item closes the menu with animation, then reports its type to the listener:
            // friend 0, real student 1, virtual student 2, trainer 3, nornetro trainer 4. With no
            // listener set, the menu only closes.
            setOutSizeTitleMenuVISIBLE();
            //隐藏其它按钮
            switch (view.getId()) {
                case R.id.add_friend_fab:
                    friendActionButton.close(true);
                    if (onFabItemClickLitener != null)
                        onFabItemClickLitener.onClick(view, 0);
                    break;
                case R.id.add_real_student_fab:
                    friendActionButton.close(true);
                    if (onFabItemClickLitener != null)
                        onFabItemClickLitener.onClick(view, 1);
                    break;
                case R.id.add_virtual_student_fab:
                    friendActionButton.close(true);
                    if (onFabItemClickLitener != null)
                        onFabItemClickLitener.onClick(view, 2);

                    break;
                case R.id.add_trainer_fab:
                    friendActionButton.close(true);
                    if (onFabItemClickLitener != null)
                        onFabItemClickLitener.onClick(view, 3);
                    break;
                case R.id.add_nornetro_trainer_fab:
                    friendActionButton.close(true);
                    if (onFabItemClickLitener != null)
                        onFabItemClickLitener.onClick(view, 4);
                    break;
            }
        }
    };
    /**
     * Registered in renderUI and unregistered in onPause, so it only reacts while the activity is
     * resumed; both actions just switch the notice icon to its new-items drawable.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("fit.mohot.andriodapp.RefreshInviteMain".equals(intent.getAction())) {
                if (mIndicatorAdapter != null) {
                    try {
                        // Only Error (such as OutOfMemoryError while loading the drawable) is
                        // swallowed here; exceptions are not caught.
                        titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_new_a));
                    } catch (Error e) {
                    }
                }
            } else if ("fit.mohot.andriodapp.RefreshComment".equals(intent.getAction())) {
                try {
                    titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_new_a));
                } catch (Error e) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restoring first means isAdShow already holds its saved value when onCreate reaches the
        // ad check at the end.
        if (savedInstanceState != null) {
            MainActivityAutoSaveState.onRestoreInstanceState(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //去除白色狀態列 &  透明化
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        // Tab order: friends 0, curriculum 1, rank 2, news 3, me 4; the page listener and the
        // title array are indexed the same way.
        tabs = new int[]{R.drawable.friend_tab, R.drawable.class_tab, R.drawable.rank_tab,
                R.drawable.news_tab, R.drawable.me_tab};
        tabCBs = new CheckBox[5];
        //get firebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
        //google analytics
        mTracker = ((NorneTroApplication) getApplication()).getDefaultTracker();
        // Runs asynchronously; the token is uploaded whenever the task completes.
        setFireBaseToken();

        // findViews must come first because initData and setLinstener use the views and
        // indicatorViewPager it creates.
        findViews();
        initData();
        setLinstener();
        // With no saved state isAdShow is false, so a fresh launch checks for an ad while a
        // recreation after one was shown does not.
        if (!isAdShow)
            showMainAD();
    }

    /**
     * Three steps: an open friend menu is closed first; otherwise the first press shows the exit
     * toast and a second press while that toast is still showing cancels it and leaves.
     */
    @Override
    public void onBackPressed() {
        if (friendActionButton.getVisibility() == View.VISIBLE && friendActionButton.isOpened()) {
            friendActionButton.close(true);
        } else if (mToast.getView().isShown()) {
            mToast.cancel();
            super.onBackPressed();
        } else {
            mToast.show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity builds on passes through MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Both items stay null until the menu is inflated, which is why the page listener and
        // server callbacks check titleItem before touching them.
        titleItem = menu.findItem(R.id.menu_notice);
        rankItem = menu.findItem(R.id.menu_rank);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_notice: {
                // Opening the notice screen clears the new-items icon and forwards the flags from
                // the latest poll.
                titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_no));
                Intent intent = new Intent(getApplicationContext(), NoticeMainActivity.class);
                intent.putExtra("isComment", isComment);
                intent.putExtra("isWSdown", isWSdown);
                intent.putExtra("isAnnounce", isAnnounce);
                startActivity(intent);
                break;
            }
            case R.id.menu_rank:
                // Cycles 0, 1, 2, then back to 0; for example a value of 2 becomes 3, wraps to 0
                // and shows the all icon.
                selectRankType++;
                if (selectRankType > 2) {
                    selectRankType = 0;
                }
                switch (selectRankType) {
                    case 0:
                        rankItem.setIcon(R.drawable.icons_all_filled);
                        break;
                    case 1:
                        rankItem.setIcon(R.drawable.icons_male_filled);
                        break;
                    case 2:
                        rankItem.setIcon(R.drawable.icons_female_filled);
                        break;
                }
                // Lazily created here if the adapter has not built it yet, so the later rank page
                // gets the chosen type too.
                if (mRankMainFragment == null)
                    mRankMainFragment = RankMainFragment.newInstance();
                mRankMainFragment.setType(selectRankType);
                break;
        }
        // Every item, handled or not, still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // renderUI registers the receiver that onPause removes, so it must run on every resume.
        renderUI();
        showWeightDialog();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with registerReceiver in renderUI.
        unregisterReceiver(mBroadcast);
        super.onPause();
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

    /**
     * 初始化所有控制项
     */
    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        add_friend_fab = findViewById(R.id.add_friend_fab);
        add_real_student_fab = findViewById(R.id.add_real_student_fab);
        add_virtual_student_fab = findViewById(R.id.add_virtual_student_fab);
        add_trainer_fab = findViewById(R.id.add_trainer_fab);
        add_nornetro_trainer_fab = findViewById(R.id.add_nornetro_trainer_fab);
        friendActionButton = (FloatingActionMenu) findViewById(R.id.friendActionButton);
        // Touching outside the open menu closes it.
        friendActionButton.setClosedOnTouchOutside(true);

        viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        indicator = (FixedIndicatorView) findViewById(R.id.guide_indicator);
        // Initial scroll bar floating at the top; setMainAdapter later replaces it with a size-4
        // ColorBar.
        indicator.setScrollBar(new ColorBar(this, Helper.getColor(R.color.main_menu_bar_color), 2, ScrollBar.Gravity.TOP_FLOAT));

        // Binds indicator and pager; setMainAdapter needs this object, so it must exist before
        // initData.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    }

    /**
     * 初始化所有資料
     */
    private void initData() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        mIndicatorAdapter = new MyIndicatorAdapter(getSupportFragmentManager());
        // Installs the adapter on the indicatorViewPager built in findViews.
        setMainAdapter(mIndicatorAdapter);
        // Built once and reused by onBackPressed, whose second-press test asks whether this same
        // toast is showing.
        mToast = Toast.makeText(this, getString(R.string.closeApp), Toast.LENGTH_LONG);

        setFragment(CurriculumMainFragment.newInstance(NorneTroApplication.getUserData().userId));
        // Unchecks every tab, checks the current one, sets the title from main_tab_name at the
        // same index and records the page for the next resume.
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                for (CheckBox cb : tabCBs)
                    cb.setChecked(false);

                tabCBs[currentItem].setChecked(true);
                getSupportActionBar().setTitle(getResources().getStringArray(R.array.main_tab_name)[currentItem]);
                keepPage = currentItem;

                // Only the rank page (position 2) shows the rank filter and hides the notice item;
                // every other page reverses that. Both items are inflated together, so checking
                // titleItem covers rankItem.
                if (currentItem == 2 && titleItem != null) {
                    rankItem.setVisible(true);
                    switch (selectRankType) {
                        case 0:
                            rankItem.setIcon(R.drawable.icons_all_filled);
                            break;
                        case 1:
                            rankItem.setIcon(R.drawable.icons_male_filled);
                            break;
                        case 2:
                            rankItem.setIcon(R.drawable.icons_female_filled);
                            break;
                    }
                    if (mRankMainFragment == null)
                        mRankMainFragment = RankMainFragment.newInstance();
                    mRankMainFragment.setType(selectRankType);
                    titleItem.setVisible(false);
                } else if (titleItem != null) {
                    rankItem.setVisible(false);
                    titleItem.setVisible(true);
                }
            }
        });
        indicatorViewPager.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
            @Override
            public boolean onItemClick(View clickItemView, int position) {
                // Tapping the news tab (position 3) moves there with smooth scrolling.
                if (position == 3) {
                    indicatorViewPager.setCurrentItem(3,true);
                }
                return false;
            }
        });
    }

    /**
     * 初始化所有監聽
     */
    private void setLinstener() {
        add_friend_fab.setOnClickListener(clickListener);
        add_real_student_fab.setOnClickListener(clickListener);
        add_virtual_student_fab.setOnClickListener(clickListener);
        add_trainer_fab.setOnClickListener(clickListener);
        add_nornetro_trainer_fab.setOnClickListener(clickListener);
        friendActionButton.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                // While open, the menu gets the cover colour as a backdrop; resource 0 removes the
                // background on close.
                if (b) {
                    friendActionButton.setBackgroundResource(R.color.cover_color);
                } else {
                    friendActionButton.setBackgroundResource(0);

                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keys on the drawable at the position, so news works with either id. The news
                // cases clear the news marker and then fall through to hide the FAB like the rank
                // and me tabs; curriculum and friends also log a screen view to Firebase and
                // Google Analytics.
                switch (tabs[position]) {
                    case R.drawable.class_tab:
                        mFirebaseAnalytics.setCurrentScreen(MainActivity.this, "課表月曆_我", null /* class override */);
                        mTracker.setScreenName("課表月曆_我");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        friendActionButton.setVisibility(View.GONE);
                        break;
                    case R.drawable.news_have_new_tab:
                    case R.drawable.news_tab:
                        mIndicatorAdapter.haveNews(false);
                    case R.drawable.me_tab:
                    case R.drawable.rank_tab:
                        friendActionButton.setVisibility(View.GONE);
                        break;
                    case R.drawable.friend_tab:
                        friendActionButton.setVisibility(View.VISIBLE);
                        mFirebaseAnalytics.setCurrentScreen(MainActivity.this, "好友", null /* class override */);
                        mTracker.setScreenName("好友");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setNestedScrollingEnabled on View is API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            friendActionButton.setNestedScrollingEnabled(true);
        }
    }

    /**
     * Reads two ad records, "loginAlert" and "loginAD"; the alert takes precedence, so when both
     * have status 1 only the alert text dialog appears. The image ad also needs
     * checkNoShowOnThreeData to pass, and isAdShow is set only when a dialog is actually shown.
     */
    private void showMainAD() {
        final Sponsor adData = Helper.getADData(MainActivity.this, "loginAlert");
        final Sponsor adDataDialog = Helper.getADData(MainActivity.this, "loginAD");
        if (adData != null && adData.status == 1) {
            isAdShow = true;
            new BaseDialog(MainActivity.this)
                    .setTitle(getString(R.string.emergency_message))
                    .addContentText(adData.sponsorText)
                    .setCancelable(false)
                    .setButton(getString(R.string.menu_close_action), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (adDataDialog != null && adDataDialog.status == 1) {
            if (Helper.checkNoShowOnThreeData(getApplicationContext())) {
                isAdShow = true;
                new BaseDialog(MainActivity.this)
                        .removeTtitle()
                        .setCancelable(false)
                        .addNorneTroBigAdView(adDataDialog.status, adDataDialog.sponsorImgUrl, adDataDialog.sponsorUrl)
                        .setButton(getString(R.string.menu_close_action), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View v, BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .addButton2(getString(R.string.no_show_three_day), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View v, BaseDialog dialog) {
                                Helper.saveNoShowOnThreeData(getApplicationContext());
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * 初始化UI
     */
    private void renderUI() {
        // finish() does not leave this method, so the registration below still runs; that keeps it
        // balanced with onPause, which unregisters every time, and unregistering an unregistered
        // receiver throws IllegalArgumentException.
        if (!Helper.checkLogin(getApplicationContext())) {
            startActivity(new Intent(MainActivity.this, LoadingActivity.class));
            finish();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fit.mohot.andriodapp.RefreshInviteMain");
        intentFilter.addAction("fit.mohot.andriodapp.RefreshComment");
        registerReceiver(mBroadcast, intentFilter);
        // Jumps without animation to the page saved in keepPage.
        indicatorViewPager.setCurrentItem(keepPage, false);

        SendDataObject mSendDataObject = new SendDataObject();
        mSendDataObject.ownerId = NorneTroApplication.getUserData().userId;
        // Polls the notification counts; each positive count lights the notice icon, and the
        // comment, wsdone and announce counts also set the flags handed to the notice screen. With
        // notifCounts 0 and comment 2 while wsdone and announce are 0, for example, the icon
        // lights, isComment becomes true and the other two flags become false.
        DownloadTask.getInstance().checkNotifiaction2(MainActivity.this, mSendDataObject
                , new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {
                        // If the menu is not inflated yet, the whole response is dropped, flags
                        // included, and they keep their previous values.
                        if (MainActivity.this.isDestroyed() || titleItem == null) return;
                        if (object instanceof ResponseData) {
                            ResponseData mResponseData = (ResponseData) object;
                            if (mResponseData.notifCounts > 0) {
                                try {
                                    titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_new_a));
                                } catch (Error e) {
                                }
                            }
                            if (mResponseData.comment > 0) {
                                try {
                                    titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_new_a));
                                } catch (Error e) {
                                }
                                isComment = true;
                            } else
                                isComment = false;
                            if (mResponseData.wsdone > 0) {
                                try {
                                    titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_new_a));
                                } catch (Error e) {
                                }
                                isWSdown = true;
                            } else
                                isWSdown = false;
                            if (mResponseData.announce > 0) {
                                try {
                                    titleItem.setIcon(getResources().getDrawable(R.drawable.menu_notices_new_a));
                                } catch (Error e) {
                                }
                                isAnnounce = true;
                            } else
                                isAnnounce = false;
                        }
                    }
                });
        // Fetches notifications starting at 0 with a count of 20 and lights the notice icon at the
        // first one whose type contains "REQUEST".
        DownloadTask.getInstance().getMyNotification(getApplicationContext(),
                0, 20, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {
                        // As in the callback above, nothing is updated before the menu is inflated.
                        if (isDestroyed() || titleItem == null) return;
                        if (object instanceof ResponseData) {
                            List<NotifsData> notifs = ((ResponseData) object).notifs;
                            if (notifs.size() > 0) {
                                for (NotifsData data : notifs) {
                                    if (data.type.contains("REQUEST")) {
                                        try {
                                            titleItem.setIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.menu_notices_new_a));
                                        } catch (Error e) {
                                        }
                                        // One match is enough, so the loop stops here.
                                        break;
                                    }

                                }
                            }
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the token is sent with the user id through addUserFCMToken, with no callback, and
     * is also stored through Helper; a failed task is ignored.
     */
    private void setFireBaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // requireNonNull throws NullPointerException if a successful task has no
                        // result.
                        String token = Objects.requireNonNull(task.getResult()).getToken();
                        SendDataObject mSendDataObject = new SendDataObject();
                        mSendDataObject.ownerId = NorneTroApplication.getUserData().userId;
                        mSendDataObject.fcmToken = token;
                        DownloadTask.getInstance().addUserFCMToken(MainActivity.this.getApplication(), mSendDataObject, null);

                        Helper.saveFireBaseToken(getApplicationContext(), token);
                    }
                });

    }

    /**
     * 顯示或隱藏好友FloatingActButton
     *
     * @param isVISIBLE 是否顯示
     */
    public void setFriendActionButtonVisibility(boolean isVISIBLE) {
        // Uses GONE, so the menu also gives up its layout space.
        if (isVISIBLE) {
            friendActionButton.setVisibility(View.VISIBLE);
        } else {
            friendActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setFriendActionButtonVisibility, the view stays VISIBLE and only the menu button
     * animates away or back; the menu is closed first so no items remain open when the button
     * hides.
     */
    public void setFriendActionButtonShow(boolean isShow) {
        friendActionButton.setVisibility(View.VISIBLE);
        if (!isShow) {
            friendActionButton.close(true);
            friendActionButton.hideMenuButton(true);
        } else {
            friendActionButton.showMenuButton(true);
        }
    }

    /**
     * Only one listener is kept, and each call replaces it; null is allowed because clickListener
     * checks before calling it.
     */
    public void setOnFabItemClickLitener(OnFabItemClickLitener onFabItemClickLitener) {
        this.onFabItemClickLitener = onFabItemClickLitener;
    }

    /**
     * Offscreen limit 1 keeps the pages next to the current one alive.
     */
    public void setMainAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter indicatorFragmentPagerAdapter) {
        indicatorViewPager.setAdapter(indicatorFragmentPagerAdapter);
        indicatorViewPager.setIndicatorScrollBar(new ColorBar(getApplicationContext(), Helper.getColor(R.color.main_menu_bar_color), 4));
        indicatorViewPager.setPageOffscreenLimit(1);
        indicatorViewPager.setPageMargin(1);
    }

    /**
     * Shows the weight reminder at most once per calendar month and only when the "calendarView"
     * preference is true. For example, with stored month 4 and the current month 5, the preference
     * true, it stores 5 and shows the dialog; later resumes in month 5 show nothing.
     */
    private void showWeightDialog() {
        final Calendar calendar = (Calendar) Calendar.getInstance().clone();
        if (calendar.get(Calendar.MONTH) != Helper.getWeightDialogType()
                && getSharedPreferences("material_intro_preferences", 0).getBoolean("calendarView", false)) {
            Helper.saveWeightDialogType(calendar.get(Calendar.MONTH));
            new BaseDialog(MainActivity.this)
                    .setTitle(" ")
                    .addContentText(getString(R.string.show_month_weight_dialog_context))
                    .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog dialog) {
                            dialog.dismiss();
                            // Opens the user's own personal info screen (not as coach) and asks it
                            // to go to the weight section.
                            Intent intent = new Intent(MainActivity.this, PersonalInfoMainActivity.class);
                            intent.putExtra("OWNER_ID", NorneTroApplication.getUserData().userId);
                            intent.putExtra("IS_COACH", false);
                            intent.putExtra("GO_TO_WEIGHT", true);
                            MainActivity.this.startActivity(intent);
                        }
                    }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog dialog) {
                    dialog.dismiss();
                }
            })
                    .show();
        } else if (!getSharedPreferences("material_intro_preferences", 0).getBoolean("calendarView", false)) {
            Helper.saveWeightDialogType(calendar.get(Calendar.MONTH));
        }
    }

    private void releaseObject() {
    }

    private void restoreObject() {
    }

    private void saveData() {
    }

    private void setFragment(Fragment fragment) {
    }

    private void setOutSizeTitleMenuGone() {
    }

    private void setOutSizeTitleMenuVISIBLE() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the @AutoRestore fields, isAdShow, that onCreate reads back.
        MainActivityAutoSaveState.onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps each position to a tab view and a fragment through the drawable id stored at that
     * position in tabs.
     */
    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private LayoutInflater inflater;

        MyIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused; the drawable and the checkbox slot are reapplied
            // either way.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_icon_layout, container, false);
            }

            convertView.findViewById(R.id.tab_icon).setBackground(getResources().getDrawable(tabs[position]));
            // tab_icon is the CheckBox the page-change listener checks and unchecks.
            tabCBs[position] = convertView.findViewById(R.id.tab_icon);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;
            // Rank and friends pages come from cached activity fields and are reused; curriculum,
            // news and me get a new instance on each call.
            switch (tabs[position]) {
                case R.drawable.rank_tab: {
                    if (mRankMainFragment == null)
                        mRankMainFragment = RankMainFragment.newInstance();
                    fragment = mRankMainFragment;
                    break;
                }
                case R.drawable.class_tab: {
                    fragment = CurriculumMainFragment.newInstance(NorneTroApplication.getUserData().userId);
                    break;
                }
                case R.drawable.news_have_new_tab:
                case R.drawable.news_tab: {
                    fragment = NewFragment.newInstance();
                    break;
                }
                case R.drawable.me_tab: {
                    fragment = MyDataMainFragment.newInstance();
                    break;
                }
                case R.drawable.friend_tab: {
                    if (mFriendsMainFragment == null)
                        mFriendsMainFragment = FriendsMainFragment.newInstance();
                    fragment = mFriendsMainFragment;
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Five tabs, fixed by the length of the tabs array.
            return tabs.length;
        }

        /**
         * Swaps the news tab drawable and calls notifyDataSetChanged so the tabs are rebuilt;
         * onPageSelected calls it with false when the news page is selected.
         */
        void haveNews(boolean isNew) {
            if (isNew)
                tabs = new int[]{R.drawable.friend_tab, R.drawable.class_tab, R.drawable.rank_tab,
                        R.drawable.news_have_new_tab, R.drawable.me_tab};
            else
                tabs = new int[]{R.drawable.friend_tab, R.drawable.class_tab, R.drawable.rank_tab,
                        R.drawable.news_tab, R.drawable.me_tab};
            notifyDataSetChanged();
        }
    }


    /**
     * type runs 0 to 4 in clickListener: friend, real student, virtual student, trainer, nornetro
     * trainer.
     */
    public interface OnFabItemClickLitener {
        void onClick(View view, int type);
    }
}
