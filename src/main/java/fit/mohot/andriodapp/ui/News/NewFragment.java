/*
 * Shows a vertical list of wall posts fetched from the server for the current user, and turns taps
 * on those posts into screen changes or outside apps. onCreateView inflates the layout, gives the
 * list a vertical layout manager, then starts an asynchronous request for the first 20 walls. The
 * request's callback builds a WallAdapter only while the fragment is still attached. Each adapter
 * listener builds an Intent: it opens a news link, opens a share chooser with extra labelled
 * targets, opens a shortcut screen chosen by a numeric id, opens an ad link or a business card, or
 * opens a like list. The remaining lifecycle hooks call helper methods that have empty bodies.
 */
package fit.mohot.andriodapp.ui.News;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.Adapter.WallAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.NewsData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WallData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.Curriculum.CurriculumActivity;
import fit.mohot.andriodapp.ui.Curriculum.SelectTraineeActivity;
import fit.mohot.andriodapp.ui.Friends.AddFriend.AddFriendMainActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.ui.Rank.LikeListActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewFragment extends Fragment {

    /**
     * Set in findViews and given its adapter only when the walls request answers, so it must
     * already be bound before initData runs.
     */
    private RecyclerView news_list;

    /**
     * Takes no arguments; the fragment reads the user id from NorneTroApplication rather than from
     * a Bundle.
     */
    public static NewFragment newInstance() {
        return new NewFragment();
    }

    public NewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rtnView = inflater.inflate(R.layout.fragment_new, container, false);

        // Order matters: findViews binds news_list before initData starts the request whose
        // callback fills it.
        findViews(rtnView);
        initData();
        setSystemServices();
        setLinstener();

        return rtnView;
    }

    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        renderUI();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        releaseObject();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        saveData();
        super.onStop();
    }

    private void findViews(View view) {
        news_list = view.findViewById(R.id.news_list);
        // Built from the application context, so the layout manager does not hold a reference to
        // the activity.
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(getActivity().getApplicationContext());
        mLayoutManager.setOrientation(MyLinearLayoutManager.VERTICAL);
        news_list.setLayoutManager(mLayoutManager);
    }

    private void initData() {

        SendDataObject sendDataObject = new SendDataObject();
        // limit 20 with skip 0 requests the first page of 20 walls for the signed-in user in the
        // current language.
        sendDataObject.limit = 20;
        sendDataObject.skip = 0;
        sendDataObject.ownerId = NorneTroApplication.getUserData().userId;
        sendDataObject.lang = Helper.getLanguageType();
        DownloadTask.getInstance().getWalls(getActivity().getApplicationContext(), sendDataObject, new DownloadDataCallback() {

            @Override
            public void serverRequest_Callback(Object result) {

                // Activity.isDestroyed exists only from API 17. On those versions the callback
                // returns early once the activity is gone or the fragment is detached, so no view
                // is touched after the user leaves.
                if(Build.VERSION.SDK_INT >= 17) {

                    if(NewFragment.this.getActivity() == null
                            || NewFragment.this.getActivity().isDestroyed()
                            || !NewFragment.this.isAdded()) {

                        return;
                    }
                }

                // Any result that is not a ResponseData, including error objects, only shows the
                // server error message, and the list stays empty.
                if(result instanceof ResponseData) {

                    ResponseData newData = (ResponseData) result;
                    setAdapter(newData.walls);
                } else {
                    Helper.showServerError(NewFragment.this.getActivity());
                }
            }
        });
    }

    /**
     * Builds a new WallAdapter on each call and attaches it, replacing any earlier adapter. A null
     * list returns early and leaves the list as it was.
     */
    private void setAdapter(List<WallData> newDataList) {

        if(getActivity() == null
                || getActivity().isDestroyed()
                || !isAdded()){
            return;
        }

        if(newDataList == null) {
            return;
        }

        WallAdapter rtnAdapter = new WallAdapter(getActivity(), newDataList, 1);
        rtnAdapter.setOnItemClickLitener(new WallAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(int position, NewsData newData) {

                Intent sutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        newData.newsUrl.replace(" ", "").trim()));

                startActivity(sutIntent);
            }

        });

        rtnAdapter.setOnItemShareClickLitener(new WallAdapter.OnItemShareClickLitener() {

            @Override
            public void onItemClick(int position, NewsData newData) {

                // Builds a share chooser for the base text intent, then adds explicit, labelled
                // entries for some of the apps that can receive plain text.
                Resources resources = getResources();
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, newData.newsUrl);

                PackageManager pkgMgr = getActivity().getPackageManager();

                // A bare text/plain ACTION_SEND intent used only to ask the package manager which
                // activities accept shared text.
                Intent item1Intent = new Intent(Intent.ACTION_SEND);
                item1Intent.setType("text/plain");

                Intent selector = Intent.createChooser(intent, resources.getString(R.string.share));

                List<ResolveInfo> resInfo = pkgMgr.queryIntentActivities(item1Intent, 0);

                List<LabeledIntent> intentList = new ArrayList<>();
                for (int i = 0; i < resInfo.size(); i++) {

                    // Repackage each matching target in a LabeledIntent
                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;
                    String processName = ri.activityInfo.processName;

                    Helper.log("PGN =  " + packageName + "   " + ri.activityInfo.targetActivity + "   " + ri.activityInfo.processName + "  " + ri.resolvePackageName);

                    // Because && binds tighter than ||, a docs package matches only when its
                    // process name contains Clipboard. A package containing android.email gets no
                    // entry of its own; instead it becomes the package of the base share intent.
                    // Facebook, line.android and tencent.mm match except for activities whose
                    // names contain SaveActivity, Keep or Favorite, and android.gm always matches.
                    if (packageName.contains("android.email")) {
                        intent.setPackage(packageName);
                    } else if (packageName.contains("docs") && processName.contains("Clipboard") || (packageName.contains("facebook") && !ri.activityInfo.name.contains("SaveActivity")) ||
                            (packageName.contains("line.android") && !ri.activityInfo.name.contains("Keep")) ||
                            packageName.contains("android.gm") || (packageName.contains("tencent.mm") && !ri.activityInfo.name.contains("Favorite"))) {

                        if(packageName.contains("facebook")) {

                            packageName = ri.activityInfo.packageName;
                        }

                        // An explicit component makes the entry open exactly that activity. The
                        // LabeledIntent shows that app's label and icon and carries the same news
                        // URL as the base intent.
                        Intent targetedIntent = new Intent();
                        targetedIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        targetedIntent.setAction(Intent.ACTION_SEND);
                        targetedIntent.setType("text/plain");
                        targetedIntent.putExtra(Intent.EXTRA_TEXT, newData.newsUrl);
                        intentList.add(new LabeledIntent(targetedIntent, packageName, ri.loadLabel(pkgMgr), ri.icon));
                    }
                }

                // convert intentList to array
                LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                // Entries in EXTRA_INITIAL_INTENTS are shown in the chooser next to the targets it
                // resolves for the base intent.
                selector.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                startActivity(selector);
            }
        });

        rtnAdapter.setOnFunctionItemClickLitener(new WallAdapter.OnFunctionItemClickLitener() {

            @Override
            public void onFunctionItemClick(int viewId) {

                Intent intent = null;

                // viewId 1 opens the curriculum screen with a new worksheet for today, 2 opens
                // trainee selection, and 3 opens add-friend. Any other id leaves intent null, so
                // nothing starts.
                switch (viewId) {

                    case 2:

                        intent = new Intent(getActivity(), SelectTraineeActivity.class);
                        break;

                    case 3:

                        intent = new Intent(getActivity(), AddFriendMainActivity.class);
                        break;

                    case 1:

                        intent = new Intent(getActivity(), CurriculumActivity.class);

                        // Today's date is formatted twice: once with the resource pattern for
                        // CurriculumData.date, and once below with a fixed yyyy-MM-dd pattern for
                        // the worksheet. Each uses its own Calendar.getInstance() call.
                        Date date = Calendar.getInstance().getTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.format_yyyy_mm_dd));

                        CurriculumData curriculumData = new CurriculumData();

                        curriculumData.calendar = Calendar.getInstance();
                        curriculumData.date = dateFormat.format(date);
                        curriculumData.isNewCurriculum = true;
                        curriculumData.ownerId = NorneTroApplication.getUserData().userId;

                        SimpleDateFormat fdf = new SimpleDateFormat("yyyy-MM-dd");

                        // A new Self worksheet at 00:00 in which the signed-in user is creator,
                        // coach and owner. coachData holds that single user, and helpCoach starts
                        // empty.
                        WorkSheet dayWorkSheet = new WorkSheet();
                        dayWorkSheet.scheduleDate = fdf.format(curriculumData.calendar.getTime());
                        dayWorkSheet.scheduleAt = "00:00";
                        dayWorkSheet.workSheetType = "Self";
                        dayWorkSheet.color = "1";
                        dayWorkSheet.createBy = NorneTroApplication.getUserData().userId;
                        dayWorkSheet.coach = NorneTroApplication.getUserData().userId;
                        dayWorkSheet.ownerId = NorneTroApplication.getUserData().userId;
                        dayWorkSheet.coachData = new ArrayList<UserData>();
                        UserData coachData = new UserData();
                        coachData.id = NorneTroApplication.getUserData().userId;
                        coachData.userName = NorneTroApplication.getUserData().userName;
                        coachData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                        dayWorkSheet.coachData.add(coachData);
                        dayWorkSheet.helpCoach = new ArrayList<>();

                        curriculumData.workSheet = dayWorkSheet;

                        // IS_COACH is false, and OWNER_DATA is the same UserData object stored in
                        // the worksheet's coach list.
                        intent.putExtra("CURRICULUM_DATA", curriculumData);
                        intent.putExtra("OWNER_DATA", coachData);
                        intent.putExtra("IS_COACH", false);
                        break;

                    default:
                        break;
                }

                if(intent != null){
                    // Started through the host activity; the null check skips ids that matched no
                    // case.
                    getActivity().startActivity(intent);
                }
            }
        });

        rtnAdapter.setOnWallItemClickLitener(new WallAdapter.OnWallItemClickLitener() {

            @Override
            public void onItemClick(int viewID, WorkSheet workSheet) {

                // An AD worksheet whose sponsor URL passes Helper.checkURL opens that URL. Every
                // other worksheet, including an ad with a URL that fails the check, opens the
                // owner's business card.
                if(workSheet.workSheetType.equals("AD") &&
                        Helper.checkURL(workSheet.sponsor.sponsorUrl)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(workSheet.sponsor.sponsorUrl));
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID", workSheet.ownerId);
                    startActivity(intent);
                }
            }
        });

        rtnAdapter.setOnWallItemLikeListClickLitener(new WallAdapter.OnWallItemLikeListClickLitener() {

            @Override
            public void onItemLikeListClick(int viewID, String curriculumID, List<UserData> userDataList, int likeSize) {

                Intent intent = new Intent(getActivity(), LikeListActivity.class);
                // The cast is needed to pick putExtra(String, Serializable); it throws
                // ClassCastException if the list's runtime class is not Serializable.
                intent.putExtra("USERDATA_LIST", (Serializable) userDataList);
                intent.putExtra("USERDATA_SIZE", likeSize);
                intent.putExtra("USERDATA_WORKSHEET_ID", curriculumID);
                startActivity(intent);
            }
        });

        // Attaching the adapter is the last step, after all five listeners are set.
        news_list.setAdapter(rtnAdapter);
    }

    /**
     * Has no body; onCreateView calls it after initData.
     */
    private void setSystemServices() {
    }

    private void setLinstener() {
    }

    /**
     * Has no body; onStart calls it before super.onStart.
     */
    private void queryDataBase() {
    }

    /**
     * Has no body; onStop calls it before super.onStop.
     */
    private void saveData() {

    }

    private void renderUI() {
    }

    /**
     * Has no body; onDestroyView calls it before super.onDestroyView.
     */
    private void releaseObject() {
    }
}
