/*
 * Shows one worksheet's action groups in a TemplateActionFragment, which is fed by an
 * ActionDataProvider, and keeps that worksheet in sync with the server through DownloadTask.
 * initData loads the worksheet detail and decides from it whether the user may edit. Only its
 * success callback creates the provider and the fragment, so most later methods need that callback
 * to have run. Other screens report changes as EventBus events: each handler changes
 * curriculumData in place, rebuilds the list through resetProviderData and sends the change. The
 * fragment drives a multi-select mode through showEditTitle and setSelectNumber, whose menu items
 * delete, tag, re-state or re-aTag the pinned groups. The floating buttons open pickers:
 * startActionSelect loads the action menu on a worker thread and hands off to a main-thread
 * Handler.
 */
package fit.mohot.andriodapp.ui.Template;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import fit.mohot.andriodapp.IntentObject.ActionSelectObj;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupUpdateAction;
import fit.mohot.andriodapp.model.ChangeOrDeleteTagObject;
import fit.mohot.andriodapp.model.ErrorObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.ui.ActionBase.ActionHistoryActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ActionDataProvider;
import fit.mohot.andriodapp.ui.ActionGroup.ActionSelectActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ChangeActionTagActivity;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.ui.ActionGroup.EditActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.FabAction4Activity;
import fit.mohot.andriodapp.ui.ActionGroup.PieChartActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SearchAction.SearchActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.SelectHistoryActionActivity;
import fit.mohot.andriodapp.ui.ActionGroup.TagEditActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;
import fit.mohot.andriodapp.util.MyMath;
import fit.mohot.andriodapp.util.OnSumDataListener;
import fit.mohot.andriodapp.util.PriorityExecutor;
import fit.mohot.andriodapp.util.PriorityRunnable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own fields, the activity reads and writes NorneTroApplication statics: the user
 * data, the cached action map and keepActionMap. Those statics outlive this screen.
 */
public class TemplateActionGroupActivity extends AppCompatActivity {
    /**
     * Fragment tag under which initData adds the list fragment to R.id.container.
     */
    private final static String FRAGMENT_LIST_VIEW = "FRAGMENT_LIST_VIEW";
    private final static String FRAGMENT_TAG_VIEW = "FRAGMENT_TAG_VIEW";
    public static final int RESULT_ACTIONGROUP = 2;
    /**
     * Intent extra key under which the ActionSelectObj built in startActionSelectHandler reaches
     * ActionSelectActivity or FabAction4Activity.
     */
    public static final String ACTION_SELECT_DATA = "ACTION_SELECT_DATA";
    /**
     * True unless the current user id equals both createBy and ownerId of the loaded worksheet.
     * When true, it hides the button bar and the FAB menu, is handed to the fragment and stops
     * showFloatingActionmenu from doing anything.
     */
    private boolean isCanNotEdit = false;
    /**
     * Set only by showEditTitle. While it is true, onBackPressed leaves select mode instead of
     * closing the screen.
     */
    private boolean isTagEdit = false;
    /**
     * Remembers whether showFloatingActionmenu has hidden the menu button, so that the hide and
     * show animations run only when the state really changes.
     */
    private boolean isFABHide = false;

    /**
     * The single model every handler works on. It comes from the intent, initData's callback
     * replaces its workSheet, and setCurriculumDataByEventBus and onActivityResult replace it
     * wholesale. Handlers change its lists in place and then call resetProviderData so the list
     * shows the change.
     */
    private CurriculumData curriculumData;
    /**
     * Null until the worksheet detail request succeeds. resetProviderData and the select-mode
     * actions dereference it.
     */
    private ActionDataProvider actionDataProvider;
    private FloatingActionMenu floatingActionmenu;
    private FloatingActionButton history_action_fab,search_fab,fab_act2,fab_act3,fab_act4;
    /**
     * Created alongside actionDataProvider in the detail callback. Every select-mode method and
     * resetProviderData call into it, so they depend on that callback having succeeded.
     */
    private TemplateActionFragment templateActionFragment;

    //views
    private TextView title_action_size_TV, title_load_size_TV, title_cal_size_TV, bottom_bl_IV;

    //menu action
    private MenuItem menu_tag, menu_give_up, menu_delete, menu_a_tag;
    /**
     * Number of selected groups, as last reported by the fragment through setSelectNumber. The
     * four select-mode menu actions do nothing while it is 0, and showEditTitle(true) resets it to
     * 0.
     */
    private int selectNumber;
    /**
     * Created by startActionSelect and dismissed either by the handler or by
     * dismissActionProgress. Any previous dialog is dismissed before a new one replaces it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the content is built. Events can therefore arrive before the
        // detail request finishes, but the handlers that rebuild the list need actionDataProvider
        // and templateActionFragment from that request.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_template_action_group);

        // The black status bar is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow shows by default; showEditTitle hides it while select mode is active and
        // restores it afterwards.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        findViews();
        // initData runs only on API 21 and above. It is the only place that reads curriculumData
        // from the intent and builds the provider and the fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initData();
        }

        // Listeners go on after findViews because they are attached to the fields that findViews
        // fills.
        setLinstener();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Sets the toolbar title from curriculumData.workSheet.title before the base resume. The
        // title is left as it is when the worksheet or its title is empty.
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // restoreObject has an empty body, so a restart only reaches the base class.
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so no subscriber method is
        // called on a destroyed activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and string lookup in this activity goes through the context returned by
        // MyContextWrapper.wrap rather than the raw base context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to the four select-mode items and hides them all. showEditTitle later
        // toggles them, so it depends on this menu having been created first.
        getMenuInflater().inflate(R.menu.action_group_menu, menu);
        menu_tag = menu.findItem(R.id.menu_tag);
        menu_delete = menu.findItem(R.id.menu_delete);
        menu_give_up = menu.findItem(R.id.menu_give_up);
        menu_a_tag = menu.findItem(R.id.menu_a_tag);
        menu_give_up.setVisible(false);
        menu_tag.setVisible(false);
        menu_delete.setVisible(false);
        menu_a_tag.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed, so it follows the same order: close the FAB menu,
        // then leave select mode, then finish. Each selection action returns true early when
        // selectNumber is 0; otherwise it runs and then falls through to the base handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_delete:
                if (selectNumber == 0) return true;
                removeSelectGroupItem();
                break;
            case R.id.menu_give_up:
                if (selectNumber == 0) return true;
                // The current selection count is passed on as the number that setActionGroupItem
                // compares against its count of pinned groups in state 1.
                setActionGroupItem(selectNumber);
                break;
            case R.id.menu_tag:
                if (selectNumber == 0) return true;
                changeTags();
                break;
            case R.id.menu_a_tag:
                if (selectNumber == 0) return true;
                startChangeATags();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open, visible FAB menu, with animation. A null check
        // is needed because the menu is looked up only once the worksheet detail has loaded.
        if (floatingActionmenu != null && (floatingActionmenu.getVisibility() == View.VISIBLE) && floatingActionmenu.isOpened()) {
            floatingActionmenu.close(true);
            return;
        }

        // In select mode, back clears the selection and restores the normal toolbar instead of
        // leaving the screen.
        if (isTagEdit) {
            reSetSelect();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void tagEditEventBus(List<Tag> tags) {
        // EventBus matches the event on its runtime class, and the Tag element type is not checked
        // at runtime. The worksheet's tag list is replaced by the received list, and the list is
        // rebuilt without scrolling.
        curriculumData.workSheet.tags = tags;
        resetProviderData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void reSetSelecetEventBus(ErrorObject errorObject) {
        // Any ErrorObject post cancels select mode and clears the fragment's pinned groups.
        reSetSelect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void tagChangeEventBus(Tag data) {
        // Tag.isAddTagToWorkSheep chooses the path. False applies the tag to the currently pinned
        // groups (changeSelectGroupTag); true adds it to the worksheet's tag set only
        // (addGroupTag).
        if (!data.isAddTagToWorkSheep) {
            changeSelectGroupTag(data);
        } else {
            addGroupTag(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void getNewActionEventBus(ActionGroup actionGroup) {
        // Creates the list when the worksheet has no groups yet, so the append below cannot hit a
        // null list.
        if (curriculumData.workSheet.actionGroups == null)
            curriculumData.workSheet.actionGroups = new ArrayList<>();

        // Inserting at index size() appends: with 3 groups the new one lands at index 3, the end
        // of the list.
        curriculumData.workSheet.actionGroups.add(curriculumData.workSheet.actionGroups.size(), actionGroup);

        // The list is rebuilt before the request is sent, so the screen does not wait on the
        // network. A failed request only shows an error and leaves the local addition in place.
        resetProviderData(false);

        ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
        actionDTO.actionGroupId = actionGroup.id;
        actionDTO.ownerId = curriculumData.workSheet.ownerId;
        actionDTO.createBy = NorneTroApplication.getUserData().userId;
        actionDTO.aTag = actionGroup.aTag;

        // The DTO refers to the group's own set list, not a copy, so the calWeight and calCalorie
        // values written in the loop also update the stored ActionData objects.
        actionDTO.actionDataFN = actionGroup._actionDataFN;

        // For every set, weight is recomputed from the group's formulaWeight, the set's duration,
        // load, operation and load unit, and the owner's body weight. Calories are recomputed from
        // formulaCalorie, duration, load, operation, RPE and the owner's weight.
        for (int i = 0; i < actionDTO.actionDataFN.size(); i++) {
            actionDTO.actionDataFN.get(i).calWeight = MyMath.getInstance().getWeightData(actionGroup.formulaWeight,
                    actionDTO.actionDataFN.get(i).duration,
                    actionDTO.actionDataFN.get(i).load,
                    curriculumData.workSheet.ownerWeight,
                    actionDTO.actionDataFN.get(i).operation,
                    actionDTO.actionDataFN.get(i).loadUnit);
            actionDTO.actionDataFN.get(i).calCalorie = MyMath.getInstance().getCalData(actionGroup.formulaCalorie,
                    actionDTO.actionDataFN.get(i).duration,
                    actionDTO.actionDataFN.get(i).load,
                    actionDTO.actionDataFN.get(i).operation,
                    actionDTO.actionDataFN.get(i).rpe,
                    curriculumData.workSheet.ownerWeight);
        }
        // actionDataTG is given the same list object as actionDataFN, so both fields send
        // identical sets.
        actionDTO.actionDataTG = actionDTO.actionDataFN;

        DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                // Only failure has a visible effect: any result that is not a ResponseData shows
                // the server error message.
                if (!(result instanceof ResponseData)) {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void editActionEventBus(EditActionData actionObject) {

        // A delete removes the set at childPosition. An edit removes it and inserts the new data
        // at the same index, keeping the order: [a,b,c] edited at 1 with x becomes [a,x,c].
        if (actionObject.isdelete) {
            curriculumData.workSheet.actionGroups.get(actionObject.groupPosition)._actionDataFN.remove(actionObject.childPosition);

        } else {
            curriculumData.workSheet.actionGroups.get(actionObject.groupPosition)._actionDataFN.remove(actionObject.childPosition);
            curriculumData.workSheet.actionGroups.get(actionObject.groupPosition)._actionDataFN.add(actionObject.childPosition, actionObject.actionData);
        }

        resetProviderData(false);

        // The whole edited group is then recomputed and sent in the same way as in
        // getNewActionEventBus. groupPosition must still point at the same group it pointed to
        // when editing started.
        ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
        actionDTO.actionGroupId = curriculumData.workSheet.actionGroups.get(actionObject.groupPosition).id;
        actionDTO.ownerId = curriculumData.workSheet.ownerId;
        actionDTO.createBy = NorneTroApplication.getUserData().userId;
        actionDTO.actionDataFN = curriculumData.workSheet.actionGroups.get(actionObject.groupPosition)._actionDataFN;
        actionDTO.aTag = curriculumData.workSheet.actionGroups.get(actionObject.groupPosition).aTag;
        for (int i = 0; i < actionDTO.actionDataFN.size(); i++) {
            actionDTO.actionDataFN.get(i).calWeight = MyMath.getInstance().getWeightData(
                    curriculumData.workSheet.actionGroups.get(actionObject.groupPosition).formulaWeight,
                    actionDTO.actionDataFN.get(i).duration,
                    actionDTO.actionDataFN.get(i).load,
                    curriculumData.workSheet.ownerWeight,
                    actionDTO.actionDataFN.get(i).operation,
                    actionDTO.actionDataFN.get(i).loadUnit);
            actionDTO.actionDataFN.get(i).calCalorie = MyMath.getInstance().getCalData(
                    curriculumData.workSheet.actionGroups.get(actionObject.groupPosition).formulaCalorie,
                    actionDTO.actionDataFN.get(i).duration,
                    actionDTO.actionDataFN.get(i).load,
                    actionDTO.actionDataFN.get(i).operation,
                    actionDTO.actionDataFN.get(i).rpe,
                    curriculumData.workSheet.ownerWeight);
        }
        actionDTO.actionDataTG = actionDTO.actionDataFN;

        DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (!(result instanceof ResponseData)) {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void finishThisEventBus(String event) {
        // Any posted String closes this screen, whatever its content.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void changeOrDeleteTagEventBus(ChangeOrDeleteTagObject data) {
        // Renames or recolours a tag across the worksheet. It collects the ids of every group
        // whose tag has the old non-empty name and the old colour, and sends them in a single
        // tagActionGroups request with the new name and colour.
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.updateIds = new ArrayList<>();

        sendDataObject.tagName = data.newTag.tagName;
        sendDataObject.tagColor = data.newTag.tagColor;

        sendDataObject.workSheetId = curriculumData.workSheet.id;
        sendDataObject.ownerId = curriculumData.workSheet.ownerId;

        for (ActionGroup actionGroup : curriculumData.workSheet.actionGroups) {
            // Groups with an empty tag name are never collected. A match needs both name equality
            // and an exact colour match.
            if (
                    (!TextUtils.isEmpty(actionGroup.tag.tagName)) &&
                            actionGroup.tag.tagName.equals(data.oldTag.tagName) &&
                            actionGroup.tag.tagColor == data.oldTag.tagColor
            ) {
                sendDataObject.updateIds.add(actionGroup.id);
            }
        }

        // When no group carries the old tag, no request is sent and neither the local data nor the
        // list changes.
        if (sendDataObject.updateIds.size() > 0) {
            DownloadTask.getInstance().tagActionGroups(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object result) {
                    if (result instanceof ResponseData) {
                        for (ActionGroup actionGroup : curriculumData.workSheet.actionGroups) {
                            // Local groups are renamed only after the server accepts the change.
                            // The provider and fragment are then rebuilt directly, as
                            // resetProviderData(false) would do.
                            if (data.oldTag.tagName != null && data.oldTag.tagName.equals(actionGroup.tag.tagName) && actionGroup.tag.tagColor == data.oldTag.tagColor) {
                                actionGroup.tag.tagColor = data.newTag.tagColor;
                                actionGroup.tag.tagName = data.newTag.tagName;
                            }
                        }

                        actionDataProvider.resetData(curriculumData);
                        templateActionFragment.resetFragment(actionDataProvider);
                    } else {
                        Helper.showServerError(getApplicationContext());
                        // On failure the error is shown and select mode is cleared, leaving every
                        // group's tag unchanged locally.
                        reSetSelect();
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void getLockEventBus(ActionSelectObj actionSelectObj) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  // must be "public"
    public void setCurriculumDataByEventBus(CurriculumData data) {
        // Replaces the whole model reference, not just the worksheet, and rebuilds the list from
        // it without scrolling.
        curriculumData = data;
        resetProviderData(false);
    }

    /**
     * Shared between the background runnable and startActionSelectHandler. The handler replaces it
     * with the language sub-map for the chosen type, so after one selection it no longer holds the
     * full action map. startActionSelect reloads it from NorneTroApplication on every call before a
     * message is sent.
     */
    private Map<String, Object> map;

    /**
     * Created with the no-argument Handler constructor during construction, so it is bound to the
     * main thread's looper. Its work runs there even when the message comes from the executor
     * thread. The message's arg1 picks both the language sub-map and the title: 1 uses
     * fab_3_string, 2 uses fab_2_string, 3 uses fab_4_string. This matches the buttons, since
     * fab_act3 sends 1, fab_act2 sends 2 and fab_act4 sends 3.
     */
    Handler startActionSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed before anything else, so it goes away even if
            // building the intent fails later.
            progressDialog.dismiss();
            String title = null;
            // An arg1 outside 1 to 3 leaves map as the full action map and title as null.
            switch (msg.arg1) {
                case 1:
                    map = (Map<String, Object>) map.get(Helper.getLanguageMapKey(1));
                    title = getString(R.string.fab_3_string);
                    break;
                case 2:
                    map = (Map<String, Object>) map.get(Helper.getLanguageMapKey(2));
                    title = getString(R.string.fab_2_string);
                    break;
                case 3:
                    map = (Map<String, Object>) map.get(Helper.getLanguageMapKey(3));
                    title = getString(R.string.fab_4_string);
                    break;
            }

            // The chosen title becomes both the screen title and the first entry of keepNameList,
            // the list the picker starts from.
            ActionSelectObj actionSelectObj = new ActionSelectObj();
            actionSelectObj.dataMap = map;
            actionSelectObj.keepNameList = new ArrayList<>();
            actionSelectObj.keepNameList.add(title);
            actionSelectObj.titleName = title;
            actionSelectObj.selectType = msg.arg1;
            actionSelectObj.curriculumData = curriculumData;

            Intent intent;
            // Type 3 opens FabAction4Activity; types 1 and 2 share ActionSelectActivity and are
            // told apart by selectType.
            if (msg.arg1 == 3) {
                intent = new Intent(getApplicationContext(), FabAction4Activity.class);
            } else {
                intent = new Intent(getApplicationContext(), ActionSelectActivity.class);
            }
            intent.putExtra(ACTION_SELECT_DATA, actionSelectObj);
            // curriculumData travels twice: inside actionSelectObj and as its own CURRICULUM_DATA
            // extra.
            intent.putExtra("CURRICULUM_DATA", curriculumData);
            startActivity(intent);
        }
    };

    /**
     * Clears the app-wide keepActionMap, creating it if absent, and shows a progress dialog that
     * cannot be cancelled. It then runs the action-map lookup at HIGH priority on a fresh
     * single-thread PriorityExecutor. The message's arg1 carries type through to
     * startActionSelectHandler.
     */
    private void startActionSelect(int type) {
        if (NorneTroApplication.keepActionMap == null) {
            NorneTroApplication.keepActionMap = new HashMap<>();
        }
        NorneTroApplication.keepActionMap.clear();

        PriorityRunnable realTask = new PriorityRunnable(PriorityRunnable.Priority.HIGH, new Runnable() {
            public void run() {
                // Runs on the executor thread and writes the shared map field that the handler
                // later narrows.
                map = NorneTroApplication.getActionMap();

                // No cached action menu yet. Fetch it, parse response.actionMenu and store it in
                // NorneTroApplication, so later selections skip the request. Only a String result is
                // parsed, and a JSON error sends no message.
                if (map == null) {
                    DownloadTask.getInstance().getSystemKV(TemplateActionGroupActivity.this, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object result) {
                            if (result instanceof String) {
                                String jsonResult = (String) result;
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonResult);
                                    JSONObject json_response = jsonObject.getJSONObject("response");
                                    Map<String, Object> actionMap = (Map<String, Object>) NorneTroApplication.parseActionData(json_response.getJSONObject("actionMenu").toString());
                                    NorneTroApplication.setActionMap(actionMap);

                                    // map is re-read from NorneTroApplication after setActionMap,
                                    // so the handler works on the stored value rather than the
                                    // local parse result.
                                    map = NorneTroApplication.getActionMap();
                                    Message msg = new Message();
                                    msg.arg1 = type;
                                    startActionSelectHandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Both failure paths go through dismissActionProgress, so the
                                    // dialog still closes when no message is sent.
                                    dismissActionProgress();
                                }
                            } else {
                                dismissActionProgress();
                            }
                        }
                    });
                } else {
                    Message msg = new Message();
                    msg.arg1 = type;
                    startActionSelectHandler.sendMessage(msg);
                }
            }
        });

        // A dialog left over from an earlier tap is dismissed and dropped before a new one is
        // shown, so dialogs do not stack.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.action_progress));
        progressDialog.show();

        // A new executor is made on every call, each with a single worker, and it runs only this
        // one task.
        PriorityExecutor executor = new PriorityExecutor(1, false);
        executor.execute(realTask);
    }

    /**
     * Posts to startActionSelectHandler so the dialog dismissal and the error message run on the
     * main thread, whichever thread the download callback runs on.
     */
    private void dismissActionProgress() {
        startActionSelectHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Helper.showServerError(getApplicationContext());
            }
        });
    }

    /**
     * floatingActionmenu is not looked up here. It is found in initData's success callback, so it
     * stays null until the worksheet detail has loaded.
     */
    private void findViews() {

        title_action_size_TV = findViewById(R.id.title_action_size_TV);
        title_load_size_TV = findViewById(R.id.title_load_size_TV);
        title_cal_size_TV = findViewById(R.id.title_cal_size_TV);
        bottom_bl_IV = findViewById(R.id.bottom_bl_IV);
        history_action_fab = findViewById(R.id.history_action_fab);
        search_fab = findViewById(R.id.search_fab);
        fab_act2 = findViewById(R.id.fab_act2);
        fab_act3 = findViewById(R.id.fab_act3);
        fab_act4 = findViewById(R.id.fab_act4);
    }

    private void initData() {
        SendDataObject sendDTO = new SendDataObject();
        sendDTO.ownerId = NorneTroApplication.getUserData().userId;
        // Assumes the launching intent carries a CurriculumData with a workSheet whose id can be
        // requested; nothing here checks it for null.
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");

        TextView title_load_system_TV = findViewById(R.id.title_load_system_TV);
        // The load column header shows kg or lb according to the user's measurement system.
        // onSumDataListener applies the same check when filling the total.
        if (Helper.userSystemIsMetricSystem()) {
            title_load_system_TV.setText(getString(R.string.title_show_load_kg));
        } else {
            title_load_system_TV.setText(getString(R.string.title_show_load_lb));
        }

        DownloadTask.getInstance().getWorkSheetDetail(getApplication(), curriculumData.workSheet.id, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (result instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) result;
                    // The first worksheet of the response replaces the intent's worksheet, so
                    // everything afterwards uses server data.
                    curriculumData.workSheet = responseData.workSheets.get(0);
                    // Editing needs the user to be both creator and owner. Example: the user
                    // created the sheet for another owner, so createBy matches but ownerId does
                    // not, and the result is read-only.
                    isCanNotEdit = !NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy);

                    if (!isCanNotEdit) {
                        isCanNotEdit = !NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.ownerId);
                    }

                    floatingActionmenu = findViewById(R.id.floatingActionmenu);
                    floatingActionmenu.setClosedOnTouchOutside(true);

                    // Read-only mode hides both the bottom button bar and the FAB menu. Editable
                    // mode shows them explicitly.
                    if (isCanNotEdit) {
                        findViewById(R.id.buttonLL).setVisibility(View.GONE);
                        floatingActionmenu.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.buttonLL).setVisibility(View.VISIBLE);
                        floatingActionmenu.setVisibility(View.VISIBLE);
                    }

                    // The provider is wired before it is loaded: the sum listener fills the header
                    // totals and the move listener sends drag reorders. The fragment is added only
                    // after the provider holds data, and getDataProvider hands it out.
                    actionDataProvider = new ActionDataProvider();
                    actionDataProvider.setOnSumDataListener(onSumDataListener);
                    actionDataProvider.setOnGroupItemMoveListener(onGroupListener);
                    actionDataProvider.resetData(curriculumData);

                    templateActionFragment = new TemplateActionFragment(isCanNotEdit);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, templateActionFragment, FRAGMENT_LIST_VIEW).commit();
                } else {
                    // On failure nothing is built: the provider and fragment stay null and only
                    // the error is shown.
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    /**
     * A single listener serves the bottom button and all five FABs, switching on the view id.
     */
    private void setLinstener() {
        bottom_bl_IV.setOnClickListener(blClickListener);

        history_action_fab.setOnClickListener(blClickListener);
        search_fab.setOnClickListener(blClickListener);
        fab_act2.setOnClickListener(blClickListener);
        fab_act3.setOnClickListener(blClickListener);
        fab_act4.setOnClickListener(blClickListener);
    }

    /**
     * Opens the comment screen for the worksheet. moreAG holds the given group, or is an empty
     * list when the argument is null. actionGroupList is built by Helper.cleanActionData from the
     * current groups.
     */
    public void startToCommend(ActionGroup selectActionGroup) {
        Intent intent = new Intent(this, CommentActivity.class);
        SendToCommendActivityData data = new SendToCommendActivityData();
        data.createBy = curriculumData.workSheet.createBy;
        data.ownerId = curriculumData.workSheet.ownerId;
        data.workSheetId = curriculumData.workSheet.id;
        data.actionGroupList = Helper.cleanActionData(curriculumData.workSheet.actionGroups);
        data.selectActionGroup = selectActionGroup;
        data.moreAG = new ArrayList<>();
        if (selectActionGroup != null) {
            data.moreAG.add(selectActionGroup);
        }
        data.date = curriculumData.workSheet.scheduleDate;

        intent.putExtra("COMMEND_DATA", data);
        startActivity(intent);
    }

    /**
     * Passes the group, the edit flag and the whole CurriculumData; the history screen receives
     * the worksheet through this extra.
     */
    public void startActionHistory(ActionGroup selectActionGroup, boolean isEditAction) {
        Intent intent = new Intent(this, ActionHistoryActivity.class);
        intent.putExtra("ACTION_GROUP_DATA", selectActionGroup);
        intent.putExtra("EDIT_ACTION_DATA", isEditAction);
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        startActivity(intent);
    }

    private void renderUI() {
        if (curriculumData.workSheet != null && !TextUtils.isEmpty(curriculumData.workSheet.title)) {
            getSupportActionBar().setTitle(curriculumData.workSheet.title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9998) {
            switch (resultCode) {
                case 1:
                    finish();
                    break;
                case 2:
                    curriculumData = (CurriculumData) intent.getSerializableExtra("CURRICULUM_DATA");
                    getSupportActionBar().setTitle(curriculumData.title);
                    break;

            }
        }
    }

    public ActionDataProvider getDataProvider() {
        return actionDataProvider;
    }

    View.OnClickListener blClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens TagEditActivity for a result under request code 9998, which
                // onActivityResult handles.
                case R.id.bottom_bl_IV:
                    Intent intent = new Intent(TemplateActionGroupActivity.this, TagEditActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
                    startActivityForResult(intent, 9998);
                    break;

                // Each FAB case closes the menu with animation first, so it does not stay open
                // behind the next screen. fab_act2 sends type 2, fab_act3 type 1 and fab_act4 type
                // 3.
                case R.id.fab_act2:
                    floatingActionmenu.close(true);
                    startActionSelect(2);
                    break;
                case R.id.fab_act3:
                    floatingActionmenu.close(true);
                    startActionSelect(1);
                    break;
                case R.id.fab_act4:
                    floatingActionmenu.close(true);
                    startActionSelect(3);
                    break;

                case R.id.history_action_fab:
                    floatingActionmenu.close(true);
                    // The history and search pickers get the whole CurriculumData and start
                    // without a result code.
                    Intent intent2 = new Intent(TemplateActionGroupActivity.this, SelectHistoryActionActivity.class);
                    intent2.putExtra("CURRICULUM_DATA", curriculumData);
                    startActivity(intent2);
                    break;

                case R.id.search_fab:
                    floatingActionmenu.close(true);
                    Intent intent3 = new Intent(TemplateActionGroupActivity.this, SearchActionActivity.class);
                    intent3.putExtra("CURRICULUM_DATA", curriculumData);
                    startActivity(intent3);

                    break;

                case R.id.finish_bl_tv: {
                    // Does nothing for a worksheet whose finished flag is 1. Otherwise it builds a
                    // dialog holding a switch.
                    if (curriculumData.workSheet.finished == 1) return;
                    final View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_set_action_type_view, null, false);
                    dialogView.findViewById(R.id.complete_view);
                    final SwitchButton switchButton = (SwitchButton) dialogView.findViewById(R.id.action_type_switch);

                    switchButton.setThumbColor(getResources().getColorStateList(R.color.enable_switch_color));

                    final BaseDialog dialog = new BaseDialog(TemplateActionGroupActivity.this).removeTtitle().addView().removeClickButton().addContentView(dialogView);
                    // The user is allowed to use the switch when checkCoach passes or the user
                    // created the worksheet. Toggling the switch sends one
                    // updateSyncWorkSheetTarget request and dismisses the dialog without waiting
                    // for the reply.
                    if (checkCoach() || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)) {
                        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                SendDataObject sendDTO = new SendDataObject();
                                sendDTO.ownerId = curriculumData.workSheet.ownerId;
                                sendDTO.workSheetId = curriculumData.workSheet.id;
                                sendDTO.modifyBy = NorneTroApplication.getUserData().userId;

                                DownloadTask.getInstance().updateSyncWorkSheetTarget(getApplication(), sendDTO, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object result) {
                                        if (!(result instanceof ResponseData)) {
                                            Helper.showServerError(getApplicationContext());
                                        } else {
                                            Helper.showToast(getApplicationContext(), getString(R.string.set_to_edit_TL));
                                        }
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Users without that right see the dialog with the switch row, its label
                        // and its divider hidden.
                        dialogView.findViewById(R.id.sw_ll).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.sw_tv).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.sw_line).setVisibility(View.GONE);
                    }

                }
                break;
            }

        }
    };

    /**
     * Called after a drag reorder. The worksheet adopts the provider's static mData as its group
     * list, then all group ids are sent in the new order. Example: dragging [A,B,C] to [B,A,C]
     * sends actionGroupIds [B.id, A.id, C.id].
     */
    ActionDataProvider.OnGroupItemMoveListener onGroupListener = new ActionDataProvider.OnGroupItemMoveListener() {
        @Override
        public void onMove() {
            curriculumData.workSheet.actionGroups = ActionDataProvider.mData;

            SendDataObject sendDTO = new SendDataObject();
            sendDTO.ownerId = curriculumData.workSheet.ownerId;
            sendDTO.workSheetId = curriculumData.workSheet.id;
            sendDTO.modifyBy = NorneTroApplication.getUserData().userId;
            sendDTO.actionGroupIds = new ArrayList<>();
            for (int i = 0; i < curriculumData.workSheet.actionGroups.size(); i++) {
                sendDTO.actionGroupIds.add(curriculumData.workSheet.actionGroups.get(i).id);
            }
            DownloadTask.getInstance().setActionGroupsDisplayIndexInWS(getApplicationContext(), sendDTO, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object result) {
                    if (!(result instanceof ResponseData)) {
                        Helper.showServerError(getApplicationContext());
                    }
                }
            });
        }
    };

    /**
     * Packages the tapped set's group and child positions, touch index and data.
     * editActionEventBus later uses those positions to find the set to replace or delete.
     */
    public void onChildItemClicked(int groupPosition, int childPosition, int touchIndex) {
        Intent intent = new Intent(this, EditActionActivity.class);

        EditActionData actionObject = new EditActionData();
        actionObject.groupPosition = groupPosition;
        actionObject.childPosition = childPosition;
        actionObject.touchIndex = touchIndex;
        actionObject.actionData = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(childPosition);
        // isLastItem and the LAST_ACTION extra both say whether this is the only set in its group,
        // i.e. whether the list has size 1.
        actionObject.isLastItem = (curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size() == 1);

        intent.putExtra("ACTION_GROUP_DATA", false);
        intent.putExtra("EDIT_ACTION_DATA", actionObject);

        intent.putExtra("LAST_ACTION", (curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size() == 1));
        startActivity(intent);
    }

    /**
     * Turns select mode on or off. On: the tag, aTag and delete items show, Up hides, the title
     * starts at "0", selectNumber is reset and the bar uses titleBarColor. Off: the primary colour
     * and the worksheet title return. menu_give_up stays hidden either way.
     */
    public void showEditTitle(boolean isEidt) {
        isTagEdit = isEidt;
        menu_give_up.setVisible(false);

        menu_a_tag.setVisible(isEidt);
        menu_delete.setVisible(isEidt);
        menu_tag.setVisible(isEidt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(!isEidt);

        if (isEidt) {
            getSupportActionBar().setTitle("0");
            selectNumber = 0;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titleBarColor)));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            getSupportActionBar().setTitle(curriculumData.workSheet.title);
        }
    }

    public void removeSelectGroupItem() {
        // The confirmation text is formatted with the current toolbar title, which in select mode
        // is the selection count set by setSelectNumber.
        new BaseDialog(this)
                .setTitle(getString(R.string.delete))
                .addView()
                .addView()
                .addContentText(getString(R.string.delete_dialog_text, getSupportActionBar().getTitle().toString()))
                .addView()
                .addView()
                .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog baseDialog) {
                        baseDialog.dismiss();

                        // The deletion itself is delegated to the fragment. Afterwards pins are
                        // cleared and select mode ends.
                        templateActionFragment.removeSelectGroupItem();
                        templateActionFragment.setEditType(false);
                        templateActionFragment.resetPinned();
                        showEditTitle(false);
                    }
                })
                .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog baseDialog) {
                        baseDialog.dismiss();
                        // Cancel also leaves select mode and clears the selection, so no group
                        // stays pinned.
                        reSetSelect();
                    }
                })
                .show();
    }

    /**
     * Toggles the agState of the pinned groups. If every pinned group counted is already in state
     * 1, they all go to 0; otherwise they all go to 1. Example: 3 selected, 2 in state 1, so 2 is
     * not 3 and all three become 1. Had all three been 1, all would become 0.
     */
    public void setActionGroupItem(int selectGroup) {
        List<ActionGroupUpdateAction> updateActionList = new ArrayList<>();
        int tmpState = 1;

        int allListCount = actionDataProvider.getGroupCount();
        int selectCount = 0;
        for (int i = 0; i < allListCount; i++) {
            if (actionDataProvider.getGroupItem(i).isPinned && actionDataProvider.getGroupItem(i).agState == 1) {
                selectCount++;
            }
        }

        // all selected groups already in state 1: toggle them back to 0
        if (selectCount == selectGroup) {
            tmpState = 0;
        }

        allListCount = actionDataProvider.getGroupCount();
        for (int i = 0; i < allListCount; i++) {
            // Each pinned group gets its new state locally and one update DTO carrying its state,
            // aTag and both set lists, so N pinned groups send N requests.
            if (actionDataProvider.getGroupItem(i).isPinned) {
                actionDataProvider.getGroupItem(i).agState = tmpState;
                ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
                actionDTO.ownerId = curriculumData.workSheet.ownerId;
                actionDTO.agState = actionDataProvider.getGroupItem(i).agState;
                actionDTO.createBy = NorneTroApplication.getUserData().userId;
                actionDTO.actionGroupId = actionDataProvider.getGroupItem(i).id;
                actionDTO.actionDataFN = actionDataProvider.getGroupItem(i)._actionDataFN;
                actionDTO.actionDataTG = actionDataProvider.getGroupItem(i)._actionDataTG;
                actionDTO.aTag = actionDataProvider.getGroupItem(i).aTag;
                updateActionList.add(actionDTO);
            }
        }

        if (updateActionList.size() > 0) {
            for (ActionGroupUpdateAction actionDTO : updateActionList) {
                DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        if (!(result instanceof ResponseData)) {
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }
        }

        // Local cleanup happens straight away without waiting for the requests. reSumData
        // recomputes the provider's totals with the owner's weight.
        templateActionFragment.setEditType(false);
        templateActionFragment.resetPinned();
        actionDataProvider.reSumData(curriculumData.workSheet.ownerWeight);

        // A toast appears only when groups were moved to state 1.
        if (tmpState == 1) {
            Helper.showToast(this, getString(R.string.unfinish_toast));
        }

        showEditTitle(false);
    }


    /**
     * Opens the tag picker with the current worksheet data.
     */
    public void changeTags() {
        Intent intent = new Intent(this, ChangeActionTagActivity.class);
        intent.putExtra("CURRICULUM_DATA", curriculumData);
        startActivity(intent);

    }

    public void changeSelectGroupTag(Tag data) {
        SendDataObject sendDataObject = new SendDataObject();
        // The target ids come from the fragment's pinned list. On success the tag joins the
        // worksheet's tag list if it is new, the fragment applies it to the pinned groups and
        // select mode ends.
        sendDataObject.updateIds = templateActionFragment.getPinnedList();
        sendDataObject.tagName = data.tagName;
        sendDataObject.tagColor = data.tagColor;
        sendDataObject.workSheetId = curriculumData.workSheet.id;
        sendDataObject.ownerId = curriculumData.workSheet.ownerId;
        DownloadTask.getInstance().tagActionGroups(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (result instanceof ResponseData) {
                    addTagToLocalList(data);
                    templateActionFragment.changeSelectGroupTag(data);
                    showEditTitle(false);
                    templateActionFragment.setEditType(false);
                } else {
                    Helper.showServerError(getApplicationContext());
                    // On failure the error is shown and select mode is cleared, so the local tags
                    // stay unchanged.
                    reSetSelect();
                }
            }
        });
    }

    /**
     * Sends two requests for one group without waiting between them: a tag change with the same
     * success and failure handling as changeSelectGroupTag, and a group update carrying the
     * group's current agState with a null callback. The second request's outcome is never
     * reported.
     */
    public void changeActionGroupTagAndAGStage(Tag data, String actionGroupId, ActionGroup actionGroup) {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.updateIds = new ArrayList<>();
        sendDataObject.updateIds.add(actionGroupId);
        sendDataObject.tagName = data.tagName;
        sendDataObject.tagColor = data.tagColor;
        sendDataObject.workSheetId = curriculumData.workSheet.id;
        sendDataObject.ownerId = curriculumData.workSheet.ownerId;

        DownloadTask.getInstance().tagActionGroups(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (result instanceof ResponseData) {
                    addTagToLocalList(data);
                    templateActionFragment.changeSelectGroupTag(data);
                    showEditTitle(false);
                    templateActionFragment.setEditType(false);
                } else {
                    Helper.showServerError(getApplicationContext());
                    reSetSelect();
                }
            }
        });

        final ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
        actionDTO.ownerId = curriculumData.workSheet.ownerId;
        actionDTO.agState = actionGroup.agState;
        actionDTO.createBy = NorneTroApplication.getUserData().userId;
        actionDTO.actionGroupId = actionGroup.id;
        actionDTO.actionDataFN = actionGroup._actionDataFN;
        actionDTO.actionDataTG = actionGroup._actionDataTG;
        actionDTO.aTag = actionGroup.aTag;
        DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, null);
    }

    /**
     * Sends the group's agState as it currently stands, so the caller must change it before the
     * call. The fragment refresh and the exit from select mode follow at once, without waiting for
     * the reply.
     */
    public void changeAGStage(ActionGroup actionGroup) {
        final ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
        actionDTO.ownerId = curriculumData.workSheet.ownerId;
        actionDTO.agState = actionGroup.agState;
        actionDTO.createBy = NorneTroApplication.getUserData().userId;
        actionDTO.actionGroupId = actionGroup.id;
        actionDTO.actionDataFN = actionGroup._actionDataFN;
        actionDTO.actionDataTG = actionGroup._actionDataTG;
        actionDTO.aTag = actionGroup.aTag;
        DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, null);

        templateActionFragment.changeAgstage();
        showEditTitle(false);
        templateActionFragment.setEditType(false);
    }


    /**
     * Single-group form of changeSelectGroupTag: the same request and the same success and failure
     * steps, with one id in updateIds.
     */
    public void changeActionGroupTag(Tag data, String actionGroupId) {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.updateIds = new ArrayList<>();
        sendDataObject.updateIds.add(actionGroupId);
        sendDataObject.tagName = data.tagName;
        sendDataObject.tagColor = data.tagColor;
        sendDataObject.workSheetId = curriculumData.workSheet.id;
        sendDataObject.ownerId = curriculumData.workSheet.ownerId;
        DownloadTask.getInstance().tagActionGroups(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (result instanceof ResponseData) {

                    addTagToLocalList(data);
                    templateActionFragment.changeSelectGroupTag(data);
                    showEditTitle(false);
                    templateActionFragment.setEditType(false);
                } else {
                    Helper.showServerError(getApplicationContext());
                    reSetSelect();
                }
            }
        });
    }

    /**
     * Registers one new tag on the worksheet through addNewTags. It enters the local tag list only
     * after the server accepts it, and select mode then ends.
     */
    public void addGroupTag(Tag data) {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.workSheetId = curriculumData.workSheet.id;
        sendDataObject.tags = new ArrayList<>();
        sendDataObject.tags.add(data);
        DownloadTask.getInstance().addNewTags(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (result instanceof ResponseData) {
                    addTagToLocalList(data);
                    showEditTitle(false);
                    templateActionFragment.setEditType(false);
                } else {
                    Helper.showServerError(getApplicationContext());
                    reSetSelect();
                }
            }
        });
    }

    /**
     * In select mode the toolbar title is the selection count itself, e.g. "2" with two groups
     * pinned.
     */
    public void setSelectNumber(int number) {
        getSupportActionBar().setTitle(Integer.toString(number));
        selectNumber = number;
    }

    /**
     * Leaves select mode first, then takes the fragment out of edit mode and clears its pins.
     */
    private void reSetSelect() {
        showEditTitle(false);
        templateActionFragment.setEditType(false);
        templateActionFragment.resetPinned();
    }

    /**
     * Adds the tag at the front unless an equal tag exists. When both names are non-empty, a match
     * needs the same name and colour: ("Leg", red) blocks another ("Leg", red) but not ("Leg",
     * blue). If exactly one of the two names is empty, the loop stops and nothing is added.
     * Entries where both names are empty are passed over.
     */
    private void addTagToLocalList(Tag data) {
        boolean isAdd = true;
        for (Tag tag : curriculumData.workSheet.tags) {
            if (!TextUtils.isEmpty(tag.tagName) && !TextUtils.isEmpty(data.tagName)) {
                if (tag.tagName.equals(data.tagName) && (tag.tagColor == data.tagColor)) {
                    isAdd = false;
                    break;
                }
            } else if (
                    (TextUtils.isEmpty(tag.tagName) && !TextUtils.isEmpty(data.tagName)) ||
                            (!TextUtils.isEmpty(tag.tagName) && TextUtils.isEmpty(data.tagName))) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            curriculumData.workSheet.tags.add(0, data);
        }
    }

    /**
     * Copies the given set's unit, operation, load, duration, rest, RPE, muscle and type into a
     * new ActionData and appends it to the group. Computed fields and the id are not copied; they
     * are set by the loop below.
     */
    public void addLastChildAction(int groupPosition, ActionData actionObject) {
        ActionData actionData = new ActionData();

        actionData.loadUnit = actionObject.loadUnit;
        actionData.operation = actionObject.operation;
        actionData.load = actionObject.load;
        actionData.duration = actionObject.duration;
        actionData.restTime = actionObject.restTime;
        actionData.rpe = actionObject.rpe;
        actionData.operationUnit = actionObject.operationUnit;
        actionData.durationUnit = actionObject.durationUnit;
        actionData.muscle = actionObject.muscle;
        actionData.wtype = actionObject.wtype;

        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.add(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size(), actionData);

        ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
        actionDTO.ownerId = curriculumData.workSheet.ownerId;
        actionDTO.createBy = NorneTroApplication.getUserData().userId;
        actionDTO.actionGroupId = curriculumData.workSheet.actionGroups.get(groupPosition).id;
        actionDTO.actionDataFN = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;
        actionDTO.aTag = curriculumData.workSheet.actionGroups.get(groupPosition).aTag;

        // Renumbers the ids of every set in the group from 0 to n-1 and recomputes every set's
        // weight and calories, not only those of the new set.
        for (int i = 0; i < curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.size(); i++) {
            curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).id = i;
            curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).calWeight = MyMath.getInstance().getWeightData(
                    curriculumData.workSheet.actionGroups.get(groupPosition).formulaWeight,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).duration,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).load,
                    curriculumData.workSheet.ownerWeight,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).operation,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).loadUnit);
            curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).calCalorie = MyMath.getInstance().getCalData(
                    curriculumData.workSheet.actionGroups.get(groupPosition).formulaCalorie,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).duration,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).load,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).operation,
                    curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.get(i).rpe,
                    curriculumData.workSheet.ownerWeight);
        }

        // The Gson round trip gives _actionDataTG its own copies of the sets, so later edits to
        // the FN list do not reach it. The request below still sends the FN list as actionDataTG.
        String action = new Gson().toJson(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN);
        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataTG = new Gson().fromJson(action, new TypeToken<ArrayList<ActionData>>() {
        }.getType());

        actionDTO.actionDataTG = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;

        DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (!(result instanceof ResponseData)) {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });

        // Scrolls to the bottom only when the set was added to the last group. Example: with 5
        // groups, groupPosition 4 scrolls and 3 does not.
        resetProviderData((groupPosition == curriculumData.workSheet.actionGroups.size() - 1));
    }

    public void removeChildAction(int groupPosition, int childPosition) {
        // Unlike addLastChildAction, the remaining sets keep their ids and computed values. Only
        // the TG copy is refreshed before sending.
        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN.remove(childPosition);

        resetProviderData(false);

        ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
        actionDTO.actionGroupId = curriculumData.workSheet.actionGroups.get(groupPosition).id;
        actionDTO.ownerId = curriculumData.workSheet.ownerId;
        actionDTO.createBy = NorneTroApplication.getUserData().userId;
        actionDTO.actionDataFN = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;
        actionDTO.aTag = curriculumData.workSheet.actionGroups.get(groupPosition).aTag;

        String action = new Gson().toJson(curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN);
        curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataTG = new Gson().fromJson(action, new TypeToken<ArrayList<ActionData>>() {
        }.getType());

        actionDTO.actionDataTG = curriculumData.workSheet.actionGroups.get(groupPosition)._actionDataFN;

        DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (!(result instanceof ResponseData)) {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    /**
     * Reloads the provider from curriculumData and hands it back to the fragment. goDown also
     * scrolls the fragment to its end.
     */
    public void resetProviderData(boolean goDown) {
        actionDataProvider.resetData(curriculumData);
        templateActionFragment.resetFragment(actionDataProvider);
        if (goDown) {
            templateActionFragment.goDown();
        }
    }

    private boolean checkCoach() {
        // The creator counts as a coach. Otherwise the user must appear in helpCoach, which is
        // iterated without a null check whenever the user is not the creator.
        if (NorneTroApplication.getUserData().userId.equals(curriculumData.workSheet.createBy)) {
            return true;
        } else {
            for (String userId : curriculumData.workSheet.helpCoach) {
                if (userId.equals(NorneTroApplication.getUserData().userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the header totals: the action count, the load (kg as given, or converted through
     * Helper.kgToLb for non-metric users) and calories with at most one decimal place, e.g. 12.34
     * shows as "12.3" and 15.0 as "15".
     */
    OnSumDataListener onSumDataListener = new OnSumDataListener() {
        @Override
        public void onSum(int actionSize, double cal, int load) {
            title_action_size_TV.setText(Integer.toString(actionSize));
            if (Helper.userSystemIsMetricSystem()) {
                title_load_size_TV.setText(Integer.toString(load));
            } else {
                title_load_size_TV.setText(Integer.toString(Helper.kgToLb(load)));
            }
            DecimalFormat df = new DecimalFormat("#.#");
            title_cal_size_TV.setText(df.format(cal));
        }
    };

    private void showBottomMenu() {
        // imageId and text are parallel arrays: position i in the list shows imageId[i] with
        // text[i], and a click dispatches on imageId[position].
        final int imageId[] = {R.drawable.bottom_3};
        final String text[] = {getString(R.string.action_bottom_menu3)};
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < imageId.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("image", imageId[i]);
            item.put("text", text[i]);
            data.add(item);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.bottom_menu_item_layout, new String[]{"image", "text"}, new int[]{R.id.image, R.id.text});
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        dialog.dismiss();
                        switch (imageId[position]) {
                            case R.drawable.bottom_3:
                                Intent intent = new Intent(TemplateActionGroupActivity.this, TagEditActivity.class);
                                intent.putExtra("CURRICULUM_DATA", curriculumData);
                                // Uses request code 9998, so its result goes through the same
                                // onActivityResult branch as the bottom button.
                                startActivityForResult(intent, 9998);
                                break;

                            case R.drawable.bottom_4:
                                startToCommend(null);
                                break;
                            case R.drawable.bottom_6:
                                Intent intent2 = new Intent(TemplateActionGroupActivity.this, PieChartActivity.class);
                                intent2.putExtra("CURRICULUM_DATA", curriculumData);
                                startActivity(intent2);
                                break;
                        }
                    }
                })
                .setExpanded(false)
                .create();
        dialog.show();
    }

    public void showFloatingActionmenu(boolean visibility) {
        // Runs only when the requested state differs from isFABHide and the screen is editable.
        // Example: two hide calls in a row animate once; the second is a no-op.
        if (!visibility && !isFABHide && !isCanNotEdit) {
            isFABHide = true;
            floatingActionmenu.hideMenuButton(true);

        } else if (visibility && isFABHide && !isCanNotEdit) {
            isFABHide = false;
            floatingActionmenu.showMenuButton(true);
        }
    }

    public void changeCurriculumDataTag(List<Tag> tags) {
        // Replaces the tag list without rebuilding the provider, unlike tagEditEventBus.
        curriculumData.workSheet.tags = tags;
    }

    private void startChangeATags() {
        final BaseDialog dialog = new BaseDialog(this);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_a_tag, null, false);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every button dismisses the dialog first. The none button maps to aTag 0, and
                // type1 to type5 map to 1 to 5.
                switch (v.getId()) {
                    case R.id.none_button:
                        changeATags(0);
                        break;
                    case R.id.type1_button:
                        changeATags(1);
                        break;
                    case R.id.type2_button:
                        changeATags(2);
                        break;
                    case R.id.type3_button:
                        changeATags(3);
                        break;
                    case R.id.type4_button:
                        changeATags(4);
                        break;
                    case R.id.type5_button:
                        changeATags(5);
                        break;
                }
            }
        };
        view.findViewById(R.id.none_button).setOnClickListener(clickListener);
        view.findViewById(R.id.type1_button).setOnClickListener(clickListener);
        view.findViewById(R.id.type2_button).setOnClickListener(clickListener);
        view.findViewById(R.id.type3_button).setOnClickListener(clickListener);
        view.findViewById(R.id.type4_button).setOnClickListener(clickListener);
        view.findViewById(R.id.type5_button).setOnClickListener(clickListener);

        dialog.removeTtitle()
                .addView()
                .addContentView(view)
                .setButton(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                    @Override
                    public void onClick(View view, BaseDialog baseDialog) {
                        // Cancel ends select mode in the toolbar but leaves the fragment's pins
                        // and edit type as they are.
                        showEditTitle(false);
                        baseDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets aTag on each pinned group locally and sends one update per group carrying its state,
     * both set lists and the new aTag. Cleanup then runs at once without waiting for replies: edit
     * mode ends, pins clear, totals are recomputed and the toolbar is restored.
     */
    public void changeATags(int aTag) {
        List<ActionGroupUpdateAction> updateActionList = new ArrayList<>();
        int allListCount = actionDataProvider.getGroupCount();
        for (int i = 0; i < allListCount; i++) {
            if (actionDataProvider.getGroupItem(i).isPinned) {
                actionDataProvider.getGroupItem(i).aTag = aTag;
                ActionGroupUpdateAction actionDTO = new ActionGroupUpdateAction();
                actionDTO.ownerId = curriculumData.workSheet.ownerId;
                actionDTO.agState = actionDataProvider.getGroupItem(i).agState;
                actionDTO.createBy = NorneTroApplication.getUserData().userId;
                actionDTO.actionGroupId = actionDataProvider.getGroupItem(i).id;
                actionDTO.actionDataFN = actionDataProvider.getGroupItem(i)._actionDataFN;
                actionDTO.actionDataTG = actionDataProvider.getGroupItem(i)._actionDataTG;
                actionDTO.aTag = actionDataProvider.getGroupItem(i).aTag;
                updateActionList.add(actionDTO);
            }
        }
        if (updateActionList.size() > 0) {
            for (ActionGroupUpdateAction actionDTO : updateActionList) {
                DownloadTask.getInstance().actionGroupUpdateAction(getApplicationContext(), actionDTO, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object result) {
                        if (!(result instanceof ResponseData)) {
                            Helper.showServerError(getApplicationContext());
                        }
                    }
                });
            }
        }
        templateActionFragment.setEditType(false);
        templateActionFragment.resetPinned();
        actionDataProvider.reSumData(curriculumData.workSheet.ownerWeight);
        showEditTitle(false);
    }

    private void restoreObject() {
    }
}
