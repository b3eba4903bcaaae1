/*
 * Shows one action group in tabs. It serves either to review the group's history or, when the
 * EDIT_ACTION_DATA extra is true, to edit the group inside a worksheet. onStart reads the
 * curriculum, the group and the isOnlyEditFN flag from the intent, reports the screen to analytics
 * and installs the tab adapter, whose first page is an ActionHistoryFragment. addLastChildAction
 * and copyHistoryAction find the matching group in curriculumData.workSheet.actionGroups by id,
 * rewrite its FN list (and its TG list unless the mode is FN-only), renumber the ids, send an
 * update and post curriculumData on success. In edit mode the menu deletes the group instead.
 */
package fit.mohot.andriodapp.ui.ActionBase;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.IndicatorViewPager;

import fit.mohot.andriodapp.Base.BaseMenuActivity;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CurriculumMenuView;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupUpdateAction;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActionHistoryActivity extends BaseMenuActivity {
    /**
     * Set when the pager builds page 0. editActionEventBus forwards events to it.
     */
    private ActionHistoryFragment mActionHistoryFragment;
    /**
     * mActionGroup is taken from the intent only while it is still null and is handed to both page
     * fragments. actionGroup is read again on every onStart and is used to find the group by id.
     */
    private ActionGroup mActionGroup;
    private ActionGroup actionGroup;
    private CurriculumMenuView curriculumMenuView;
    private CurriculumData curriculumData;
    /**
     * When true, updates send the group's TG list as it stands instead of rebuilding it from FN.
     */
    private boolean isOnlyEditFN=false;

    /**
     * Appends a new entry that carries only the ten fields copied below from newlastData. Its id
     * and any other fields are not taken over.
     */
    public void addLastChildAction(ActionData newlastData) {
        ActionData lastData=new ActionData();
        lastData.loadUnit=newlastData.loadUnit;
        lastData.operation=newlastData.operation;
        lastData.load=newlastData.load;
        lastData.duration=newlastData.duration;
        lastData.restTime=newlastData.restTime;
        lastData.rpe=newlastData.rpe;
        lastData.operationUnit=newlastData.operationUnit;
        lastData.durationUnit=newlastData.durationUnit;
        lastData.muscle=newlastData.muscle;
        lastData.wtype=newlastData.wtype;

        ActionGroupUpdateAction actionGroupUpdateAction=new ActionGroupUpdateAction();
        actionGroupUpdateAction.ownerId=curriculumData.workSheet.ownerId;
        actionGroupUpdateAction.createBy=NorneTroApplication.getUserData().userId;
        // Only the first group whose id matches actionGroup.id is updated, and if none matches
        // nothing is sent. This needs curriculumData, which comes from the CURRICULUM_DATA extra.
        for (ActionGroup _actionGroup :curriculumData.workSheet.actionGroups){
            if(_actionGroup.id.equals(actionGroup.id)){
                actionGroupUpdateAction.actionGroupId=_actionGroup.id;
                actionGroupUpdateAction.aTag=_actionGroup.aTag;
                // The Gson round trip builds a new list of new entries, so the old FN list is
                // untouched when the new entry is added.
                String jsonObject = new Gson().toJson(_actionGroup._actionDataFN);
                List<ActionData> copyActionData = new Gson().fromJson(jsonObject, new TypeToken<ArrayList<ActionData>>() {}.getType());
                actionGroupUpdateAction.actionDataFN=copyActionData;
                actionGroupUpdateAction.actionDataFN.add(lastData);
                // Ids are renumbered from 0 in list order. For example, three existing entries get
                // 0, 1 and 2, and the appended entry gets 3.
                for (int i = 0; i < actionGroupUpdateAction.actionDataFN.size(); i++) {
                    actionGroupUpdateAction.actionDataFN.get(i).id = i;
                }
                _actionGroup._actionDataFN=actionGroupUpdateAction.actionDataFN;

                // FN-only mode sends the group's TG unchanged. Otherwise the local TG becomes a
                // deep copy of FN, so later changes to FN do not reach it.
                if(isOnlyEditFN){
                    //沒有TG
                    actionGroupUpdateAction.actionDataTG=_actionGroup._actionDataTG;
                }else{
                    String _jsonObject = new Gson().toJson(_actionGroup._actionDataFN);
                    _actionGroup._actionDataTG = new Gson().fromJson(_jsonObject, new TypeToken<ArrayList<ActionData>>() {}.getType());
                    actionGroupUpdateAction.actionDataTG=_actionGroup._actionDataFN;
                }

                DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionGroupUpdateAction, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        if (result instanceof ResponseData) {
                            // On success the whole curriculum is posted on EventBus. On failure
                            // only the server error is shown, and the changes already made to the
                            // local group stay in place.
                            EventBus.getDefault().post(curriculumData);
                        } else {
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
                break;
            }
        }
    }


    /**
     * Replaces the matching group's FN list with the list from _newActionGroup. If checkData finds
     * the two lists equal, the same toast is shown and nothing is changed or sent.
     */
    public void copyHistoryAction(ActionGroup _newActionGroup) {
        ActionGroupUpdateAction actionGroupUpdateAction=new ActionGroupUpdateAction();
        actionGroupUpdateAction.ownerId=curriculumData.workSheet.ownerId;
        actionGroupUpdateAction.createBy=NorneTroApplication.getUserData().userId;
        for (ActionGroup _actionGroup :curriculumData.workSheet.actionGroups){
            if(_actionGroup.id.equals(actionGroup.id)){
                actionGroupUpdateAction.aTag=_actionGroup.aTag;
                if(!checkData(_actionGroup._actionDataFN,_newActionGroup._actionDataFN)){
                    Helper.showToast(getBaseContext(), getString(R.string.coped_action));
                }else{
                    // The list object itself is assigned, so the renumbering below also changes
                    // the ids inside _newActionGroup's list.
                    _actionGroup._actionDataFN=_newActionGroup._actionDataFN;
                    actionGroupUpdateAction.actionGroupId=_actionGroup.id;
                    actionGroupUpdateAction.actionDataFN=_actionGroup._actionDataFN;
                    for (int i = 0; i < _actionGroup._actionDataFN.size(); i++) {
                        _actionGroup._actionDataFN.get(i).id = i;
                    }

                    if(isOnlyEditFN){
                        //沒有TG
                        actionGroupUpdateAction.actionDataTG=_actionGroup._actionDataTG;
                    }else{
                        String jsonObject = new Gson().toJson(_actionGroup._actionDataFN);
                        _actionGroup._actionDataTG = new Gson().fromJson(jsonObject, new TypeToken<ArrayList<ActionData>>() {}.getType());
                        actionGroupUpdateAction.actionDataTG=_actionGroup._actionDataFN;
                    }

                    // On success the activity shows the toast, posts the curriculum and closes. On
                    // failure it stays open with the error shown.
                    DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionGroupUpdateAction, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object result) {
                            if (result instanceof ResponseData) {
                                Helper.showToast(getBaseContext(), getString(R.string.coped_action));
                                EventBus.getDefault().post(curriculumData);
                                finish();
                            } else {
                                Helper.showServerError(getApplicationContext());
                            }
                        }
                    });
                }
                break;
            }
        }

    }

    /**
     * Returns true when the lists differ. A size mismatch decides at once; otherwise the MD5
     * digests of their Gson JSON are compared. Two lists of two entries with identical JSON return
     * false.
     */
    private boolean checkData(List<ActionData> list1, List<ActionData> list2) {
        if(list1.size()!=list2.size()){
            return true;
        }
        String ey = new Gson().toJson(list1);
        String c = Helper.getMd5(ey);

        String toJson = new Gson().toJson(list2);
        String toMD5 = Helper.getMd5(toJson);

        if(c.equals(toMD5)){
            return false;
        }else{
            return true;
        }
    }



    /**
     * Runs on the main thread and forwards the event only while the history fragment is visible.
     * mActionHistoryFragment must already have been created by the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editActionEventBus(EditActionData revieveCurriculumData){
        if(mActionHistoryFragment.isVisible()){
            mActionHistoryFragment.editActionEventBus(revieveCurriculumData);
        }
    }


    @Override
    public void onStart() {
        // The extras are read again on every start. Any of them that is missing leaves its field
        // null, or false for the flag.
        curriculumData=(CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        actionGroup= (ActionGroup) getIntent().getSerializableExtra("ACTION_GROUP_DATA");
        isOnlyEditFN= getIntent().getBooleanExtra("isOnlyEditFN",false);

        closeTitleBar();

        // Keeps the first group read from the intent, so restarts hand the same object to the new
        // fragments.
        if(mActionGroup==null) mActionGroup=(ActionGroup) getIntent().getSerializableExtra("ACTION_GROUP_DATA");


        // Edit mode sets the edit title and picks the screen name by whether the worksheet owner
        // is the signed-in user. This branch needs curriculumData.
        if(getIntent().getBooleanExtra("EDIT_ACTION_DATA",false)){
            getSupportActionBar().setTitle(getString(R.string.action_edit_data_base));
            if(curriculumData.workSheet.ownerData.id.equals(NorneTroApplication.getUserData().id)){
                mFirebaseAnalytics.setCurrentScreen(this, "動作編輯_我", null );
                mTracker.setScreenName("動作編輯_我");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }else{
                mFirebaseAnalytics.setCurrentScreen(this, "動作編輯_別人", null );
                mTracker.setScreenName("動作編輯_別人");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }else{
            // In review mode the owner is taken from curriculumData when it is present, and
            // otherwise from actionGroup.ownerId.
            if(curriculumData!=null) {
                getSupportActionBar().setTitle(getString(R.string.action_data_base_history));
                if(curriculumData.workSheet.ownerData.id.equals(NorneTroApplication.getUserData().id)){
                    mFirebaseAnalytics.setCurrentScreen(this, "參數回顧_我", null );
                    mTracker.setScreenName("參數回顧_我");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }else{
                    mFirebaseAnalytics.setCurrentScreen(this, "參數回顧_別人", null );
                    mTracker.setScreenName("參數回顧_別人");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }else{
                getSupportActionBar().setTitle(getString(R.string.action_data_base_history));
                if(actionGroup.ownerId.equals(NorneTroApplication.getUserData().id)){
                    mFirebaseAnalytics.setCurrentScreen(this, "參數回顧_我", null );
                    mTracker.setScreenName("參數回顧_我");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }else{
                    mFirebaseAnalytics.setCurrentScreen(this, "參數回顧_別人", null );
                    mTracker.setScreenName("參數回顧_別人");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }

        }
        // A new tab adapter is installed on every onStart.
        setMainAdapter(new MyIndicatorAdapter(getSupportFragmentManager()));

        setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // the menu view only exists in edit mode, once the options menu is created
                if(curriculumMenuView==null){
                    return;
                }
                // The delete icon shows only on page 0 in edit mode. Every other case shows no
                // menu item.
                if(currentItem==0 && getIntent().getBooleanExtra("EDIT_ACTION_DATA",false)){
                    curriculumMenuView.setDeleteActionMode();
                }else{
                    curriculumMenuView.setNoMenuItem();
                }
            }
        });

        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only edit mode gets a menu, and its icon starts in delete mode.
        if(getIntent().getBooleanExtra("EDIT_ACTION_DATA",false)){
            getMenuInflater().inflate(R.menu.curriculum_menu, menu);
            curriculumMenuView= (CurriculumMenuView) menu.findItem(R.id.menu_icon).getActionView();
            curriculumMenuView.setDeleteActionMode();
            curriculumMenuView.setOnClickListener(new CurriculumMenuView.OnClickListener() {
                @Override
                public void onClickListener(View v, boolean isDelete) {

                    // Removal happens twice: first through equals, then the loop removes the first
                    // remaining group whose id equals actionGroup.id.
                    curriculumData.workSheet.actionGroups.remove(actionGroup);
                    Iterator<ActionGroup> iterator = curriculumData.workSheet.actionGroups.iterator();
                    while (iterator.hasNext()) {
                        ActionGroup _actionGroup = iterator.next();
                        if (_actionGroup.id.equals(actionGroup.id)) {
                            iterator.remove();
                            break;
                        }
                    }
                    // The local curriculum is posted before the delete request is sent. The
                    // request has a null callback, and the activity finishes without waiting for
                    // the result.
                    EventBus.getDefault().post(curriculumData);

                    SendDataObject sendDataObject = new SendDataObject();
                    sendDataObject.workSheetId = actionGroup.workSheetId;
                    sendDataObject.ownerId = actionGroup.ownerId;
                    sendDataObject.actionGroupId = actionGroup.id;
                    DownloadTask.getInstance().actionGroupRemoveActions(ActionHistoryActivity.this, sendDataObject, null);
                    finish();
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }


    private class MyIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
        /**
         * The tab titles come from this array. In review mode its length also sets the page count.
         */
        private String[] tabs= Helper.getStringArray(R.array.action_history_tab_name);
        private LayoutInflater inflater;
        public MyIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // tab_guide is inflated only when there is no view to reuse. Its root must be a
            // TextView for the cast below.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.tab_guide,container,false);
            }
            TextView textView= (TextView) convertView;
            textView.setText(tabs[position]);
            return convertView;
        }


        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Page 0 is stored so EventBus events can reach it. Only positions 0 and 1 get
                    // a fragment.
                    mActionHistoryFragment= ActionHistoryFragment.newInstance(mActionGroup,getIntent().getBooleanExtra("EDIT_ACTION_DATA",false),curriculumData);
                    fragment = mActionHistoryFragment;
                    break;
                case 1:
                    fragment = PEAKFragment.newInstance(mActionGroup);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Edit mode shows only page 0, the history fragment.
            if(getIntent().getBooleanExtra("EDIT_ACTION_DATA",false)){
                return 1;
            }else{
                return tabs.length;
            }
        }
    }
}
