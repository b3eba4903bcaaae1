/*
 * Shows one level of a nested action catalogue received by intent and lets the user either open a
 * deeper level or add an action to the current worksheet. Tapping a row whose value is a nested
 * map starts another instance of this activity for that map, passing the name path along; tapping
 * an item's button sends a create request with units matched to the user's measurement system and
 * posts the returned ActionGroup on EventBus. A RESULT_FIRST_USER result from the close menu or
 * from a child level makes each waiting parent level return the same result and finish. Non-empty
 * search text is handed to SearchActionActivity.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.ActionDailogAdapter;
import fit.mohot.andriodapp.IntentObject.ActionSelectObj;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.KeyPreImeEditText;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupCreateActions;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.ui.ActionGroup.SearchAction.SearchActionActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActionSelectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private ListView listview;
    private KeyPreImeEditText search_et;
    private View search_et_clear_iv;
    /**
     * Level being shown; each value in its dataMap is either an ActionObject leaf or a nested map
     * for a deeper level.
     */
    private ActionSelectObj mData;
    private Map<String, String> imageMap;
    /**
     * Supplies the worksheet id and owner id for create requests and is forwarded to the search
     * screen.
     */
    private CurriculumData curriculumData;
    private ActionDailogAdapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Views are looked up before initData, setLinstener and setAdapter use them; setAdapter runs
     * last because an empty level ends the activity there.
     */
    @Override
    @Subscribe
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_select);
        // Registered here and unregistered in onDestroy, so the registration spans the whole
        // activity lifetime.
        EventBus.getDefault().register(this);

        // setStatusBarColor exists only from API 21; the translucent flag must be cleared and bar
        // backgrounds enabled for the color to take effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Throws if the toolbar did not become the support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        findViews();
        initData();
        setSystemServices();
        setLinstener();
        setAdapter();
    }

    @Override
    protected void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    protected void onResume() {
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


    @Override
    protected void onDestroy() {
        // Without this, EventBus would keep a reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here affects every resource this activity resolves afterwards.
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up acts as back with no result set, so the parent level stays open.
            case android.R.id.home:
                super.onBackPressed();
                return true;

            // RESULT_FIRST_USER tells every parent level in onActivityResult to finish too,
            // closing the whole chain.
            case R.id.menu_close:
                setResult(RESULT_FIRST_USER);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_select_menu, menu);
        return true;
    }

    private void findViews() {
        listview = (ListView) findViewById(R.id.listview);
        search_et_clear_iv = findViewById(R.id.search_et_clear_iv);
        search_et = findViewById(R.id.search_et);
    }

    private void initData() {
        mData = (ActionSelectObj) getIntent().getSerializableExtra("ACTION_SELECT_DATA");
        curriculumData = (CurriculumData) getIntent().getSerializableExtra("CURRICULUM_DATA");
        // Nested levels get their title from the tapped group key set in onItemClick.
        if(!TextUtils.isEmpty(mData.titleName)) getSupportActionBar().setTitle(mData.titleName);
    }


    private void setSystemServices() {

    }

    private void restoreObject() {

    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    private void setAdapter() {

        if (mData == null) {
            mData = (ActionSelectObj) getIntent().getSerializableExtra("ACTION_SELECT_DATA");
        }

        // A level without a map reports RESULT_FIRST_USER so the parents close as well.
        if (mData.dataMap == null) {
            setResult(RESULT_FIRST_USER);
            finish();
        }

        adapter = new ActionDailogAdapter(this, mData.dataMap, Helper.getLanguageType());
        listview.setAdapter(adapter);
        adapter.setOnItemClickLitener(new ActionDailogAdapter.OnItemButtonClickLitener() {
            @Override
            public void onItemClick(final Button view, final ActionObject data) {
                // Disabled until the server answers so one tap sends one request; both callback
                // branches enable it again.
                view.setEnabled(false);
                ActionGroupCreateActions body = new ActionGroupCreateActions();
                body.workSheetId = curriculumData.workSheet.id;
                body.ownerId = curriculumData.workSheet.ownerId;
                // The creator is the logged-in user, while worksheet and owner come from
                // curriculumData.
                body.createBy = NorneTroApplication.getUserData().userId;
                body.nornetroActionId = data.nornetroActionId;
                body.actionDataFN = new ArrayList<>();

                ActionData actionData = new ActionData();

                // An empty unit means the action has no such value, so it is sent as 0 with an
                // empty unit.
                if (TextUtils.isEmpty(data.operationUnit)) {
                    actionData.operation = 0;
                    actionData.operationUnit = "";
                } else {
                    actionData.operation = data.operation;
                    actionData.operationUnit = data.operationUnit;
                }

                if (TextUtils.isEmpty(data.loadUnit)) {
                    actionData.load = 0;
                    actionData.loadUnit = "";
                } else if ((data.loadUnit.equals("kg") || data.loadUnit.equals("lb"))) {
                    if (Helper.userSystemIsMetricSystem() && data.loadUnit.equals("kg")) {
                        //FN: kg  to kg
                        actionData.load = data.load;
                        actionData.loadUnit = data.loadUnit;
                    } else if (Helper.userSystemIsMetricSystem() && data.loadUnit.equals("lb")) {
                        //FN: lb  to kg
                        actionData.load = Helper.lbToKg(data.load);
                        actionData.loadUnit = "kg";
                    } else if (!Helper.userSystemIsMetricSystem() && data.loadUnit.equals("kg")) {
                        //FN: kg  to lb
                        actionData.load = Helper.kgToLb(data.load);
                        actionData.loadUnit = "lb";
                    } else if (!Helper.userSystemIsMetricSystem() && data.loadUnit.equals("lb")) {
                        //FN: lb  to lb
                        actionData.load = data.load;
                        actionData.loadUnit = data.loadUnit;
                    }
                } else if ((data.loadUnit.equals("cm") || data.loadUnit.equals("inch"))) {
                    if (Helper.userSystemIsMetricSystem() && data.loadUnit.equals("cm")) {
                        //FN: cm  to cm
                        actionData.load = data.load;
                        actionData.loadUnit = data.loadUnit;
                    } else if (Helper.userSystemIsMetricSystem() && data.loadUnit.equals("inch")) {
                        //FN: inch  to cm
                        actionData.load = Helper.inIntToCm(data.load);
                        actionData.loadUnit = "cm";
                    } else if (!Helper.userSystemIsMetricSystem() && data.loadUnit.equals("cm")) {
                        //FN: cm  to inch
                        actionData.load = Helper.cmToInInt(data.load);
                        actionData.loadUnit = "inch";
                    } else if (!Helper.userSystemIsMetricSystem() && data.loadUnit.equals("inch")) {
                        //FN: inch  to inch
                        actionData.load = data.load;
                        actionData.loadUnit = data.loadUnit;
                    }
                } else {
                    actionData.load = data.load;
                    actionData.loadUnit = data.loadUnit;
                }

                if (TextUtils.isEmpty(data.durationUnit)) {
                    actionData.duration = 0;
                    actionData.durationUnit = "";
                } else {
                    actionData.duration = data.duration;
                    actionData.durationUnit = data.durationUnit;
                }

                actionData.restTime = data.restTime;
                // Every newly added action starts with rpe 1.
                actionData.rpe = 1;
                actionData.muscle = data.muscle;
                actionData.wtype = data.wtype;
                body.actionDataFN.add(actionData);
                // Both fields refer to the same list object, so one ActionData is sent under both
                // names.
                body.actionDataTG = body.actionDataFN;

                DownloadTask.getInstance().actionGroupCreateActions(getApplication(), body, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {
                        // Only a ResponseData counts as success; any other object shows a server
                        // error.
                        if (object instanceof ResponseData) {
                            ActionGroup actionGroup = ((ResponseData) object).actionGroup;
                            EventBus.getDefault().post(actionGroup);
                            view.setEnabled(true);

                            // The button text counts how many times the action was added: "+2"
                            // becomes "+3", and text without "+" becomes "+1".
                            String num = view.getText().toString();
                            if (num.contains("+")) {
                                int sum = Integer.valueOf(num.replace("+", "")) + 1;
                                view.setText("+" + sum);
                            } else {
                                view.setText("+" + "1");
                            }

                            // The map is created on first use; a repeated add for the same id just
                            // writes 1 again.
                            if (NorneTroApplication.keepActionMap == null) {
                                NorneTroApplication.keepActionMap = new HashMap<>();
                            }
                            NorneTroApplication.keepActionMap.put(data.nornetroActionId, 1);

                        } else {
                            Helper.showServerError(getApplicationContext());
                            view.setEnabled(true);
                        }

                    }
                });
            }
        });
    }


    private void setLinstener() {
        listview.setOnItemClickListener(this);

        // A non-empty query opens SearchActionActivity with the keyword and curriculum, then
        // clears the field; empty text does nothing.
        search_et_clear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(search_et.getText().toString())) {
                    Intent intent = new Intent(ActionSelectActivity.this, SearchActionActivity.class);
                    intent.putExtra("CURRICULUM_DATA", curriculumData);
                    intent.putExtra("KEY_WORD", search_et.getText().toString());
                    startActivity(intent);
                    search_et.setText("");
                }
            }


        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are the map keys. Leaf ActionObject rows are ignored here because
        // adding goes through their button.
        String key = (String) adapter.getItem(position);
        if (mData.dataMap.get(key) instanceof ActionObject) {
            //Do Nothing
        } else {
            ActionSelectObj actionSelectObj = new ActionSelectObj();
            actionSelectObj.titleName = key;
            actionSelectObj.isLock = false;
            actionSelectObj.dataMap = (Map<String, Object>) mData.dataMap.get(key);
            actionSelectObj.curriculumData = mData.curriculumData;
            actionSelectObj.selectType = mData.selectType;

            // The list is copied before the key is appended, so the parent's list is unchanged; a
            // parent path [A] and key B give the child [A, B].
            actionSelectObj.keepNameList = new ArrayList<>();
            for (int index = 0; index < mData.keepNameList.size(); index++) {
                actionSelectObj.keepNameList.add(mData.keepNameList.get(index));
            }
            actionSelectObj.keepNameList.add(key);

            Intent intent = new Intent(getApplicationContext(), ActionSelectActivity.class);
            intent.putExtra("ACTION_SELECT_DATA", actionSelectObj);
            intent.putExtra("CURRICULUM_DATA", mData.curriculumData);
            // The child's result is handled in onActivityResult, which looks only at the result
            // code.
            startActivityForResult(intent, RESULT_ACTION_SELECT);


        }
    }


    /**
     * Request code for child levels of this activity.
     */
    public static final int RESULT_ACTION_SELECT = 5;
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning RESULT_FIRST_USER makes this level return it too and finish, unwinding
        // the stack one level at a time; other result codes leave this level open.
        switch (resultCode) {
            case RESULT_FIRST_USER: {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        }
    }

    private void queryDataBase() {

    }
}
