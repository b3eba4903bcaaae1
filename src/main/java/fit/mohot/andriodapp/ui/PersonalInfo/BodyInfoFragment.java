/*
 * Shows one owner's body measurements, body-fat figures, height and weight, and lets the user edit
 * each one through wheel-picker and history dialogs that send the change to the server. On every
 * resume, renderUI starts two requests. One loads the bio record into mUserBio and renders it
 * through setData. The other loads userData for height, weight and the weight history. Clicks are
 * ignored until the bio request succeeds, and each edit sends one key/value update, then patches
 * the local object and the matching TextView only after the server accepts it. In british_system
 * mode, stored values pass through Helper.cmToIn and kgToLb for display, and picks pass through
 * inToCm and lbToKg before sending.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wx.wheelview.common.WheelConstants;

import fit.mohot.andriodapp.Adapter.WeightHistoryAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.HWWheelOneDataDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UpdateUserDataObject;
import fit.mohot.andriodapp.model.UserBio;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WeightHistory;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Before touching views, every server callback checks that the fragment is still added, and most
 * also check the host activity, because responses can arrive after the user has left the screen.
 */
public class BodyInfoFragment extends Fragment {

    /**
     * Holds the owner's height, weight, unit system and weight history. The getUserData request
     * fills it, and a fetch after a weight update replaces it wholesale. It is null until that
     * request succeeds, which is why the height and weight clicks test it separately from
     * isCanClick.
     */
    @AutoRestore
    UserData userData;
    /**
     * Holds the bio record: body fat, body-fat weight, muscle weight and the five girths.
     * getAllPropNow sets it, and setData and every bio dialog read it, all assuming it is
     * non-null.
     */
    @AutoRestore
    UserBio mUserBio;
    /**
     * Id of the profile shown. onCreate copies it from the arguments, and every request and update
     * object in this fragment carries it.
     */
    @AutoRestore
    String ownerID;

    // 此变量将确保接收到所有相关数据
    private boolean isCanClick = false;

    /**
     * Display views bound in findViews. All except waistHipRatio_tv get the shared click listener,
     * because the ratio is only derived from waist and hips and has no editor of its own.
     */
    private TextView bodyFat_tv, bodyFatWeight_tv, muscleWeight_tv, bust_tv, upperArm_tv, waistLine_tv, hips_tv, thigh_tv, waistHipRatio_tv, height_tv, weight_tv;

    /**
     * Passes the owner id through the arguments bundle under OWNER_ID rather than a constructor,
     * so the framework can rebuild the fragment with it. onCreate reads it back with the same key.
     */
    public static BodyInfoFragment newInstance(String ownerID) {
        BodyInfoFragment fragment = new BodyInfoFragment();
        Bundle args = new Bundle();
        args.putString("OWNER_ID", ownerID);
        fragment.setArguments(args);
        return fragment;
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
        // Without arguments, ownerID is left as it was, and requests would then carry that value.
        if (getArguments() != null) {
            ownerID = getArguments().getString("OWNER_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 膨胀这个片段的视图
        View view = inflater.inflate(R.layout.fragment_body_info, container, false);
        // Views must be looked up before setLinstener registers listeners on them; otherwise those
        // calls would hit null fields.
        findViews(view);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();
        return view;
    }

    @Override
    @Subscribe
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Refreshes from the server on every resume. Returning to the screen therefore reloads
        // both the bio record and the user data, and disables clicks until the bio arrives again.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    /**
     * Binds the eleven display views from the inflated root. Each id must exist in
     * fragment_body_info, or the field stays null and the later setText and setOnClickListener
     * calls fail.
     */
    private void findViews(View inflater) {
        bodyFat_tv = inflater.findViewById(R.id.bodyFat_tv);
        bodyFatWeight_tv = inflater.findViewById(R.id.bodyFatWeight_tv);
        muscleWeight_tv = inflater.findViewById(R.id.muscleWeight_tv);
        bust_tv = inflater.findViewById(R.id.bust_tv);
        upperArm_tv = inflater.findViewById(R.id.upperArm_tv);
        waistLine_tv = inflater.findViewById(R.id.waistLine_tv);
        hips_tv = inflater.findViewById(R.id.hips_tv);
        thigh_tv = inflater.findViewById(R.id.thigh_tv);
        waistHipRatio_tv = inflater.findViewById(R.id.waistHipRatio_tv);
        height_tv = inflater.findViewById(R.id.height_tv);
        weight_tv = inflater.findViewById(R.id.weight_tv);

    }

    private void initData() {
    }

    /**
     * Registers the one clickListener on ten views. It dispatches on view id, so any new clickable
     * view also needs a matching case there.
     */
    private void setLinstener() {
        bodyFat_tv.setOnClickListener(clickListener);
        bodyFatWeight_tv.setOnClickListener(clickListener);
        muscleWeight_tv.setOnClickListener(clickListener);
        bust_tv.setOnClickListener(clickListener);
        upperArm_tv.setOnClickListener(clickListener);
        waistLine_tv.setOnClickListener(clickListener);
        hips_tv.setOnClickListener(clickListener);
        thigh_tv.setOnClickListener(clickListener);
        height_tv.setOnClickListener(clickListener);
        weight_tv.setOnClickListener(clickListener);
    }

    private void queryDataBase() {

    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    /**
     * Starts two independent requests whose completion order is not fixed. isCanClick only tracks
     * the bio request, so the userData null checks in the click handler cover the second one.
     */
    private void renderUI() {
        SendDataObject data = new SendDataObject();
        // Clicks stay disabled from here until the reloaded bio record has been rendered, so no
        // dialog can open while that reload is pending.
        isCanClick = false;
        data.ownerId = ownerID;

        DownloadTask.getInstance().getAllPropNow(getActivity(), data, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // The response is skipped if the host activity is gone or the fragment is
                // detached, because getString and the views can no longer be used then.
                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                    if (obj instanceof ResponseData) {
                        mUserBio = ((ResponseData) obj).userBio;
                        // The record is rendered before clicks are enabled, so dialogs always open
                        // on a displayed record. A non-ResponseData result leaves clicks disabled
                        // and shows the server error.
                        setData();
                        isCanClick = true;
                    } else Helper.showServerError(getActivity());
                }
            }
        });
        // This request gets the application context, while getAllPropNow receives the activity
        // itself.
        DownloadTask.getInstance().getUserData(getActivity().getApplicationContext(), ownerID, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // Same liveness guard as above. A failed user-data request shows no error and
                // leaves height and weight as they were.
                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                    if (obj instanceof ResponseData) {
                        userData = ((ResponseData) obj).userData;
                        // An empty unit system is normalised to metric_system here, so the checks
                        // below and in showHeight treat it as metric.
                        if (TextUtils.isEmpty(userData.system)) userData.system = "metric_system";
                        if ("british_system".equals(userData.system)) {
                            // Helper.cmToIn already yields the display string, while weight is
                            // formatted through the lb or kg string resource.
                            // Helper.saveUserSystem records the choice: false for british, true
                            // otherwise.
                            height_tv.setText(Helper.cmToIn(userData.height));
                            weight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(userData.weight))));
                            Helper.saveUserSystem(false);
                        } else {
                            height_tv.setText(getString(R.string.cm, Integer.toString(userData.height)));
                            weight_tv.setText(getString(R.string.kg, Integer.toString(userData.weight)));
                            Helper.saveUserSystem(true);
                        }
                    }
                }
            }
        });
    }

    // 单位制与当前不一致时，按应用中的单位制重新显示数据
    public void resetSystemData(String system) {
        // Does nothing until both of renderUI's requests have delivered their objects.
        if (userData != null && mUserBio != null) {
            // Fires when either object lacks a unit system or differs from the argument. Both
            // objects then take the system held by the application-wide user data, not the
            // argument itself, and height, weight and every bio field are redrawn in it.
            if (userData.system == null || TextUtils.isEmpty(userData.system) || mUserBio.system == null || TextUtils.isEmpty(mUserBio.system) ||
                    !system.equals(userData.system) || !system.equals(mUserBio.system)) {
                userData.system = NorneTroApplication.getUserData().system;
                mUserBio.system = NorneTroApplication.getUserData().system;
                if ("british_system".equals(userData.system)) {
                    height_tv.setText(Helper.cmToIn(userData.height));
                    weight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(userData.weight))));
                } else {
                    height_tv.setText(getString(R.string.cm, Integer.toString(userData.height)));
                    weight_tv.setText(getString(R.string.kg, Integer.toString(userData.weight)));
                }
                // setData redraws the bio fields with the unit system just copied into mUserBio.
                setData();
            }
        }
    }

    /**
     * Writes every bio field into its view according to mUserBio.system, so it needs mUserBio
     * non-null and the views bound. In british mode, weights go through Helper.kgToLb and girths
     * through Helper.cmToIn. Otherwise the raw integers are shown with the kg or cm string.
     */
    public void setData() {
        if ("british_system".equals(mUserBio.system)) {
            bodyFatWeight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(mUserBio.bodyFatWeight))));
            muscleWeight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(mUserBio.muscleWeight))));
            bust_tv.setText(Helper.cmToIn(mUserBio.bust));
            upperArm_tv.setText(Helper.cmToIn(mUserBio.upperArm));
            waistLine_tv.setText(Helper.cmToIn(mUserBio.waistLine));
            hips_tv.setText(Helper.cmToIn(mUserBio.hips));
            thigh_tv.setText(Helper.cmToIn(mUserBio.thigh));
        } else {
            bodyFatWeight_tv.setText(getString(R.string.kg, Integer.toString(mUserBio.bodyFatWeight)));
            muscleWeight_tv.setText(getString(R.string.kg, Integer.toString(mUserBio.muscleWeight)));
            bust_tv.setText(getString(R.string.cm, Integer.toString(mUserBio.bust)));
            upperArm_tv.setText(getString(R.string.cm, Integer.toString(mUserBio.upperArm)));
            waistLine_tv.setText(getString(R.string.cm, Integer.toString(mUserBio.waistLine)));
            hips_tv.setText(getString(R.string.cm, Integer.toString(mUserBio.hips)));
            thigh_tv.setText(getString(R.string.cm, Integer.toString(mUserBio.thigh)));
        }

        // 非单位一致数据
        bodyFat_tv.setText(mUserBio.bodyFat + "%");
        // With a zero waist or hips there is no meaningful ratio, and hips of zero would divide by
        // zero, so the field is blanked instead.
        if (mUserBio.waistLine == 0 || mUserBio.hips == 0) {
            waistHipRatio_tv.setText("");
        } else {
            // The pattern #.## keeps up to two decimals and drops trailing zeros. Waist 80 with
            // hips 100 gives 0.8, and waist 70 with hips 95 gives 0.7368…, shown as 0.74.
            DecimalFormat format = new DecimalFormat("#.##");
            String waistHipRatio = format.format((float) mUserBio.waistLine / mUserBio.hips);
            waistHipRatio_tv.setText(waistHipRatio);
        }
    }

    private void setAdapter() {
    }

    private void setSystemServices() {
    }

    /**
     * One listener serves all editable views. Height and weight open userData-based dialogs, body
     * fat and the two weights fetch their history first, and the five girths open the girth picker
     * with their Line constant.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click is dropped until renderUI's bio request succeeds, including the height
            // and weight clicks.
            if (!isCanClick) return;
            switch (v.getId()) {
                case R.id.height_tv:
                    // userData comes from a separate request that may still be pending even after
                    // clicks are enabled.
                    if (userData != null) showHeight();
                    break;
                case R.id.weight_tv:
                    if (userData != null) showWeight();
                    break;
                // The history is fetched first, and the dialog opens only when the response is a
                // ResponseData. The value 3 is forwarded to the adapter, alongside 1 and 2 used
                // below for the two weight histories.
                case R.id.bodyFat_tv: {
                    SendDataObject data = new SendDataObject();
                    data.ownerId = ownerID;
                    data.propName = "bodyFat";
                    DownloadTask.getInstance().getPropHistory(getActivity(), data, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object obj) {
                            // Only the attached check is made here before a dialog is built on
                            // getActivity().
                            if (!isAdded()) return;
                            if (obj instanceof ResponseData)
                                showBodyFat(3, ((ResponseData) obj).allProp);
                            else Helper.showServerError(getActivity());
                        }
                    });
                    break;
                }
                case R.id.bodyFatWeight_tv: {
                    SendDataObject data = new SendDataObject();
                    data.ownerId = ownerID;
                    data.propName = "bodyFatWeight";
                    DownloadTask.getInstance().getPropHistory(getActivity(), data, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object obj) {
                            if (!isAdded()) return;
                            // Mode 1 opens the body-fat-weight variant of showWeight(int, List),
                            // with the fetched history as its list.
                            if (obj instanceof ResponseData)
                                showWeight(1, ((ResponseData) obj).allProp);
                            else Helper.showServerError(getActivity());
                        }
                    });
                    break;
                }
                case R.id.muscleWeight_tv: {
                    SendDataObject data = new SendDataObject();
                    data.ownerId = ownerID;
                    data.propName = "muscleWeight";
                    DownloadTask.getInstance().getPropHistory(getActivity(), data, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object obj) {
                            if (!isAdded()) return;
                            // Mode 2 opens the muscle-weight variant of the same dialog.
                            if (obj instanceof ResponseData)
                                showWeight(2, ((ResponseData) obj).allProp);
                            else Helper.showServerError(getActivity());
                        }
                    });
                    break;
                }
                // Each girth passes its Line constant, whose name becomes the server key, together
                // with the view to update after a change.
                case R.id.bust_tv:
                    showHeight(Line.bust, bust_tv);
                    break;
                case R.id.upperArm_tv:
                    showHeight(Line.upperArm, upperArm_tv);
                    break;
                case R.id.waistLine_tv:
                    showHeight(Line.waistLine, waistLine_tv);
                    break;
                case R.id.hips_tv:
                    showHeight(Line.hips, hips_tv);
                    break;
                case R.id.thigh_tv:
                    showHeight(Line.thigh, thigh_tv);
                    break;
            }
        }
    };

    /**
     * Opens a single-column height picker. The second wheel only shows the unit-system label,
     * fixed at index 0.
     */
    private void showHeight() {
        String[] items1;
        String[] items2;
        int selection1 = 0;
        String title;
        String unit = "";

        // 未设置单位制时按英制显示
        if (!TextUtils.isEmpty(userData.system) && !"british_system".equals(userData.system)) {
            items1 = getResources().getStringArray(R.array.metric_system_height);
            items2 = new String[]{getString(R.string.metric_system)};
            title = getString(R.string.height);
            unit = getString(R.string.cm, "");
            // In metric mode the wheel index is height minus 130, so 170 cm selects index 40.
            selection1 = userData.height - 130;
        } else {
            items1 = getResources().getStringArray(R.array.british_system_hight);
            items2 = new String[]{getString(R.string.british_system)};
            title = getString(R.string.height);
            // The british index is found by matching the Helper.cmToIn text against the array
            // entries, so both must use identical formatting.
            String temp = Helper.cmToIn(userData.height);
            selection1 = 0;
            // The linear scan keeps the last matching index. With no match, selection1 stays 0,
            // the first entry.
            for (int i = 0, j = items1.length; i < j; i++) {
                if (temp.equals(items1[i])) {
                    selection1 = i;
                }
            }
        }

        new HWWheelOneDataDialog(getActivity()).setTitle(title)
                .setItems1(items1)
                .setSelection1(selection1)
                .setItems2(items2)
                .setWheelViewText(unit)
                .setSelection2(0)
                .setOnDialogItemClickListener(new HWWheelOneDataDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position, String result, String tag) {
                        UpdateUserDataObject data = new UpdateUserDataObject();
                        data.ownerId = ownerID;
                        data.key = "height";
                        // In british mode the picked text is converted with Helper.inToCm, and the
                        // int cast truncates it to whole centimetres before sending.
                        if ("british_system".equals(userData.system))
                            data.value = Integer.toString((int) Helper.inToCm(result));
                        else data.value = result;
                        // Picking the height already stored sends no request.
                        if (Integer.valueOf(data.value).intValue() == userData.height) return;
                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object obj) {
                                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                    if (obj instanceof ResponseData) {
                                        // Local state changes only after the server answers with a
                                        // ResponseData, so a failed request leaves both the view
                                        // and userData on the old height.
                                        userData.height = Integer.valueOf(data.value);
                                        if ("british_system".equals(userData.system)) {
                                            height_tv.setText(Helper.cmToIn(userData.height));
                                        } else height_tv.setText(getString(R.string.cm, data.value));
                                        // Copies the new height into the application-wide user
                                        // data and stores it back through setUserData, so other
                                        // readers of that object see the change.
                                        NorneTroApplication.getUserData().height = userData.height;
                                        NorneTroApplication.setUserData(NorneTroApplication.getUserData());
                                    } else Helper.showServerError(getActivity());
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Builds the weight dialog: an add-new row above a list of userData.weightHistory. mAdapter is
     * replaced here, so later refreshes target this dialog's list.
     */
    private void showWeight() {
        BaseDialog dialog = new BaseDialog(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        MyLinearLayoutManager manager = new MyLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(false);
        // The adapter receives userData's unit system and the owner id along with the history
        // list.
        mAdapter = new WeightHistoryAdapter(getActivity(), userData.system, ownerID, userData.weightHistory);
        mAdapter.setOnItemDeleteClickLitener(new WeightHistoryAdapter.OnItemDeleteClickLitener() {
            @Override
            public void onItemDelete(int result) {
                // After a history entry is deleted, the integer the adapter hands back becomes
                // userData.weight and is redrawn in the active unit.
                userData.weight = result;
                if ("british_system".equals(userData.system)) {
                    weight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(userData.weight))));
                } else weight_tv.setText(getString(R.string.kg, Integer.toString(result)));
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Converts 10 dp to pixels for the add row's padding. At a density of 3.0 this is 30 px.
        final int radio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TextView addNew = new TextView(getActivity());
        addNew.setTextColor(WheelConstants.DIALOG_WHEEL_COLOR);
        addNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addNew.setGravity(Gravity.CENTER);
        addNew.setPadding(radio, radio, radio, radio);
        addNew.setText(getString(R.string.add_new_weight));
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items1;
                String[] items2;
                String title;
                String unit;
                int selection;
                if ("british_system".equals(userData.system)) {
                    items1 = getResources().getStringArray(R.array.british_system_weight);
                    items2 = new String[]{getString(R.string.british_system)};
                    title = getString(R.string.weight);
                    unit = getString(R.string.lb, "");
                    // The british wheel index is pounds minus 80, clamped to 0..320. If
                    // Helper.kgToLb(70) returns 154, the index is 74.
                    selection = Helper.kgToLb(userData.weight) - 80;
                    if (selection < 0) selection = 0;
                    if (selection > 320) selection = 320;
                } else {
                    items1 = getResources().getStringArray(R.array.metric_system_weight);
                    items2 = new String[]{getString(R.string.metric_system)};
                    title = getString(R.string.weight);
                    unit = getString(R.string.kg, "");
                    // The metric index is kilograms minus 40, so 65 kg selects index 25.
                    selection = userData.weight - 40;
                }
                new HWWheelOneDataDialog(getActivity()).setTitle(title)
                        .setItems1(items1)
                        .setSelection1(selection)
                        .setItems2(items2)
                        .setWheelViewText(unit)
                        .setSelection2(0)
                        .setOnDialogItemClickListener(new HWWheelOneDataDialog.OnDialogItemClickListener() {
                            @Override
                            public void onItemClick(int position, String result, String tag) {
                                UpdateUserDataObject data = new UpdateUserDataObject();
                                data.ownerId = ownerID;
                                data.key = "weight";
                                // British picks rebuild pounds from the index as position plus 80,
                                // the inverse of the offset above. The int cast then truncates the
                                // kilograms: index 74 means 154 lb.
                                if ("british_system".equals(userData.system))
                                    data.value = Integer.toString((int) Helper.lbToKg(position + 80));
                                else data.value = result;
                                // A pick equal to the stored weight sends nothing.
                                if (Integer.valueOf(data.value).intValue() == userData.weight) return;
                                DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object obj) {
                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                            if (obj instanceof ResponseData) {
                                                // userData and the view change only after the server
                                                // accepts the value. The application-wide user data
                                                // is then updated and stored the same way as for
                                                // height.
                                                userData.weight = Integer.valueOf(data.value);
                                                if ("british_system".equals(userData.system))
                                                    weight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(userData.weight))));
                                                else weight_tv.setText(getString(R.string.kg, data.value));
                                                NorneTroApplication.getUserData().weight = userData.weight;
                                                NorneTroApplication.setUserData(NorneTroApplication.getUserData());
                                                // After a successful update, the user data is
                                                // fetched again so the dialog's history list can be
                                                // refreshed. This replaces the whole userData
                                                // object.
                                                DownloadTask.getInstance().getUserData(getActivity().getApplicationContext(), ownerID, new DownloadDataCallback() {
                                                    @Override
                                                    public void serverRequest_Callback(Object obj2) {
                                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                                            if (obj2 instanceof ResponseData) {
                                                                userData = ((ResponseData) obj2).userData;
                                                                // This calls the mAdapter field, so if another
                                                                // history dialog was opened meanwhile, that newer
                                                                // adapter receives this weight history.
                                                                mAdapter.setData(userData.weightHistory);
                                                            } else Helper.showServerError(getActivity());
                                                        }
                                                    }
                                                });
                                            } else Helper.showServerError(getActivity());
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
        // The add row is added before the list, and removeClickButton is applied before show.
        dialog.setTitle(getString(R.string.weight))
                .addContentView(addNew)
                .addContentView(recyclerView)
                .removeClickButton()
                .show();
    }

    // type 为 1 时是体脂重量，否则是肌肉重量
    private void showWeight(final int type, final List<WeightHistory> list) {
        // Same layout as the userData weight dialog, but driven by mUserBio and the history list
        // fetched by the click handler. type selects the field, update key, labels and view.
        BaseDialog dialog = new BaseDialog(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        MyLinearLayoutManager manager = new MyLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(false);
        // type is passed to the adapter as well, and mUserBio.system replaces userData's unit
        // system.
        mAdapter = new WeightHistoryAdapter(getActivity(), mUserBio.system, ownerID, list, type);
        mAdapter.setOnItemDeleteClickLitener(new WeightHistoryAdapter.OnItemDeleteClickLitener() {
            @Override
            public void onItemDelete(int result) {
                // Type 1 updates body-fat weight, and any other value updates muscle weight,
                // mirroring the title choice below.
                if (type == 1) {
                    mUserBio.bodyFatWeight = result;
                    if ("british_system".equals(mUserBio.system)) {
                        bodyFatWeight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(mUserBio.bodyFatWeight))));
                    } else bodyFatWeight_tv.setText(getString(R.string.kg, Integer.toString(result)));
                } else {
                    mUserBio.muscleWeight = result;
                    if ("british_system".equals(mUserBio.system)) {
                        muscleWeight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(mUserBio.muscleWeight))));
                    } else muscleWeight_tv.setText(getString(R.string.kg, Integer.toString(result)));
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        final int radio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TextView addNew = new TextView(getActivity());
        addNew.setTextColor(WheelConstants.DIALOG_WHEEL_COLOR);
        addNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addNew.setGravity(Gravity.CENTER);
        addNew.setPadding(radio, radio, radio, radio);
        final String title;
        // The row label and the dialog title both come from type. The title is final so the click
        // listener below can reuse it.
        if (type == 1) {
            addNew.setText(getString(R.string.add_new_bodyFatWeight));
            title = getString(R.string.bodyFatWeight);
        } else {
            addNew.setText(getString(R.string.add_new_muscleWeight));
            title = getString(R.string.muscleWeight);
        }
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items1;
                String[] items2;
                String unit;
                int selection;
                if ("british_system".equals(mUserBio.system)) {
                    items1 = getResources().getStringArray(R.array.british_system_body_weight);
                    items2 = new String[]{getString(R.string.british_system)};
                    unit = getString(R.string.lb, "");
                    // The british index is pounds minus 5, clamped to 0..140. If Helper.kgToLb
                    // gives 44, the index is 39.
                    if (type == 1) selection = Helper.kgToLb(mUserBio.bodyFatWeight) - 5;
                    else selection = Helper.kgToLb(mUserBio.muscleWeight) - 5;
                    if (selection < 0) selection = 0;
                    if (selection > 140) selection = 140;
                } else {
                    items1 = getResources().getStringArray(R.array.metric_system_body_weight);
                    items2 = new String[]{getString(R.string.metric_system)};
                    unit = getString(R.string.kg, "");
                    if (type == 1) selection = mUserBio.bodyFatWeight;
                    else selection = mUserBio.muscleWeight;
                    // The metric index is kilograms minus 3, with no clamp, so 20 kg selects index
                    // 17.
                    selection -= 3;
                }
                new HWWheelOneDataDialog(getActivity()).setTitle(title)
                        .setItems1(items1)
                        .setSelection1(selection)
                        .setItems2(items2)
                        .setWheelViewText(unit)
                        .setSelection2(0)
                        .setOnDialogItemClickListener(new HWWheelOneDataDialog.OnDialogItemClickListener() {
                            @Override
                            public void onItemClick(int position, String result, String tag) {
                                UpdateUserDataObject data = new UpdateUserDataObject();
                                data.ownerId = ownerID;
                                int oldValue;
                                // oldValue is read before any request, so a pick equal to the
                                // stored value is dropped without a server call.
                                if (type == 1) {
                                    oldValue = mUserBio.bodyFatWeight;
                                    data.key = "bodyFatWeight";
                                } else {
                                    oldValue = mUserBio.muscleWeight;
                                    data.key = "muscleWeight";
                                }
                                // British picks rebuild pounds as position plus 5 before lbToKg,
                                // and the int cast truncates to whole kilograms. Index 39 means 44
                                // lb.
                                if ("british_system".equals(mUserBio.system))
                                    data.value = Integer.toString((int) Helper.lbToKg(position + 5));
                                else data.value = result;
                                if (Integer.valueOf(data.value).intValue() == oldValue) return;
                                DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object obj) {
                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                            if (obj instanceof ResponseData) {
                                                // Once the server accepts the value, the matching
                                                // mUserBio field and view are updated. The history
                                                // for the same key is then fetched again into
                                                // mAdapter, so the open list shows the new entry.
                                                SendDataObject data2 = new SendDataObject();
                                                if (type == 1) {
                                                    mUserBio.bodyFatWeight = Integer.valueOf(data.value);
                                                    data2.propName = "bodyFatWeight";
                                                    if ("british_system".equals(mUserBio.system))
                                                        bodyFatWeight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(mUserBio.bodyFatWeight))));
                                                    else bodyFatWeight_tv.setText(getString(R.string.kg, data.value));
                                                } else {
                                                    mUserBio.muscleWeight = Integer.valueOf(data.value);
                                                    data2.propName = "muscleWeight";
                                                    if ("british_system".equals(mUserBio.system))
                                                        muscleWeight_tv.setText(getString(R.string.lb, Integer.toString(Helper.kgToLb(mUserBio.muscleWeight))));
                                                    else muscleWeight_tv.setText(getString(R.string.kg, data.value));
                                                }
                                                data2.ownerId = ownerID;
                                                DownloadTask.getInstance().getPropHistory(getActivity(), data2, new DownloadDataCallback() {
                                                    @Override
                                                    public void serverRequest_Callback(Object obj) {
                                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                                            if (obj instanceof ResponseData) {
                                                                mAdapter.setData(((ResponseData) obj).allProp);
                                                            } else Helper.showServerError(getActivity());
                                                        }
                                                    }
                                                });
                                            } else Helper.showServerError(getActivity());
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
        dialog.setTitle(title)
                .addContentView(addNew)
                .addContentView(recyclerView)
                .removeClickButton()
                .show();
    }

    /**
     * Builds the body-fat dialog with the same list-plus-add layout, using a plain percentage
     * wheel and no unit-system column items.
     */
    private void showBodyFat(int line, final List<WeightHistory> data) {
        BaseDialog dialog = new BaseDialog(getActivity());

        RecyclerView recyclerView = new RecyclerView(getActivity());
        MyLinearLayoutManager manager = new MyLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(false);
        // The line argument, 3 from the click handler, is forwarded to the adapter as its mode.
        mAdapter = new WeightHistoryAdapter(getActivity(), mUserBio.system, ownerID, data,line);
        mAdapter.setOnItemDeleteClickLitener(new WeightHistoryAdapter.OnItemDeleteClickLitener() {
            @Override
            public void onItemDelete(int result) {
                // After a history entry is deleted, the integer the adapter hands back becomes the
                // current body fat.
                mUserBio.bodyFat = result;
                bodyFat_tv.setText(result + "%");
            }
        });
        recyclerView.setAdapter(mAdapter);
        final int radio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TextView addNew = new TextView(getActivity());
        addNew.setTextColor(WheelConstants.DIALOG_WHEEL_COLOR);
        addNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addNew.setGravity(Gravity.CENTER);
        addNew.setPadding(radio, radio, radio, radio);
        addNew.setText(getString(R.string.add_new_body_fat));
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items1;
                String title;
                String unit;
                int selection;

                items1 = getResources().getStringArray(R.array.body_fat);
                title = getString(R.string.body_fat);
                unit = "%";
                // The index is body fat minus 1, floored at 0. So 20 selects index 19, and 0 or 1
                // both select index 0.
                selection = mUserBio.bodyFat - 1 > 0 ? mUserBio.bodyFat - 1 : 0;

                new HWWheelOneDataDialog(getActivity()).setTitle(title)
                        .setItems1(items1)
                        .setSelection1(selection)
                        .setWheelViewText(unit)
                        .setCount2Show(false)
                        .setOnDialogItemClickListener(new HWWheelOneDataDialog.OnDialogItemClickListener() {
                            @Override
                            public void onItemClick(int position, String result, String tag) {
                                UpdateUserDataObject data = new UpdateUserDataObject();
                                data.ownerId = ownerID;
                                data.key = "bodyFat";
                                // The picked text is sent as is, because body fat needs no unit
                                // conversion.
                                data.value = result;
                                // A pick equal to the stored body fat sends no request.
                                if (Integer.valueOf(data.value).intValue() == mUserBio.bodyFat)
                                    return;
                                DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object obj) {
                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                            if (obj instanceof ResponseData) {
                                                SendDataObject data2 = new SendDataObject();
                                                mUserBio.bodyFat = Integer.valueOf(data.value);
                                                data2.propName = "bodyFat";
                                                bodyFat_tv.setText(data.value + "%");
                                                data2.ownerId = ownerID;
                                                // Once the new value is accepted, the bodyFat
                                                // history is fetched again into mAdapter.
                                                DownloadTask.getInstance().getPropHistory(getActivity(), data2, new DownloadDataCallback() {
                                                    @Override
                                                    public void serverRequest_Callback(Object obj) {
                                                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                                            if (obj instanceof ResponseData) {
                                                                mAdapter.setData(((ResponseData) obj).allProp);
                                                            } else Helper.showServerError(getActivity());
                                                        }
                                                    }
                                                });
                                            } else Helper.showServerError(getActivity());
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
        dialog.setTitle(getString(R.string.body_fat))
                .addContentView(addNew)
                .addContentView(recyclerView)
                .removeClickButton()
                .show();
    }

    /**
     * Girth picker for the five Line values. British mode finds the index by matching
     * Helper.cmToIn of the stored girth against the array text. Metric mode uses girth minus 10,
     * so a 75 cm waist selects index 65.
     */
    private void showHeight(final Line line, final TextView textView) {
        String[] items1;
        String[] items2;
        String title = null;
        String unit = "";

        int selection1 = 0;

        if ("british_system".equals(mUserBio.system)) {
            items1 = getResources().getStringArray(R.array.british_system_line);
            items2 = new String[]{getString(R.string.british_system)};
            // Initial search text, which the switch overwrites for each of the five constants.
            String temp = "4\"";
            switch (line.getValue()) {
                case 0:
                    temp = Helper.cmToIn(mUserBio.bust);
                    title = getString(R.string.bust);
                    break;
                case 1:
                    temp = Helper.cmToIn(mUserBio.upperArm);
                    title = getString(R.string.upperArm);
                    break;
                case 2:
                    temp = Helper.cmToIn(mUserBio.waistLine);
                    title = getString(R.string.waistLine);
                    break;
                case 3:
                    temp = Helper.cmToIn(mUserBio.hips);
                    title = getString(R.string.hips);
                    break;
                case 4:
                    temp = Helper.cmToIn(mUserBio.thigh);
                    title = getString(R.string.thigh);
                    break;
            }
            // The last match wins, and no match leaves index 0.
            for (int i = 0, j = items1.length; i < j; i++)
                if (temp.equals(items1[i])) {
                    selection1 = i;
                }
        } else {
            items1 = getResources().getStringArray(R.array.metric_system_line);
            items2 = new String[]{getString(R.string.metric_system)};
            // Only the metric branch sets a unit label; the british wheel is shown with the empty
            // unit.
            unit = getString(R.string.cm, "");
            switch (line.getValue()) {
                case 0:
                    title = getString(R.string.bust);
                    selection1 = mUserBio.bust - 10;
                    break;
                case 1:
                    title = getString(R.string.upperArm);
                    selection1 = mUserBio.upperArm - 10;
                    break;
                case 2:
                    title = getString(R.string.waistLine);
                    selection1 = mUserBio.waistLine - 10;
                    break;
                case 3:
                    title = getString(R.string.hips);
                    selection1 = mUserBio.hips - 10;
                    break;
                case 4:
                    title = getString(R.string.thigh);
                    selection1 = mUserBio.thigh - 10;
                    break;
            }
        }
        new HWWheelOneDataDialog(getActivity()).setTitle(title)
                .setItems1(items1)
                .setSelection1(selection1)
                .setItems2(items2)
                .setWheelViewText(unit)
                .setSelection2(0)
                .setOnDialogItemClickListener(new HWWheelOneDataDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position, String result, String tag) {
                        UpdateUserDataObject data = new UpdateUserDataObject();
                        data.ownerId = ownerID;
                        // The enum constant name is sent as the key, so renaming a Line constant
                        // changes what the server receives.
                        data.key = line.name();
                        if ("british_system".equals(mUserBio.system))
                            data.value = Integer.toString((int) Helper.inToCm(result));
                        else data.value = result;
                        // Looks up the current value of the chosen girth so an unchanged pick
                        // returns before any request.
                        int checkvalue = 0;
                        switch (line.getValue()) {
                            case 0:
                                checkvalue = mUserBio.bust;
                                break;
                            case 1:
                                checkvalue = mUserBio.upperArm;
                                break;
                            case 2:
                                checkvalue = mUserBio.waistLine;
                                break;
                            case 3:
                                checkvalue = mUserBio.hips;
                                break;
                            case 4:
                                checkvalue = mUserBio.thigh;
                                break;
                        }
                        if (Integer.valueOf(data.value).intValue() == checkvalue) return;
                        // A final copy is needed because the anonymous callback below can only
                        // capture effectively final locals.
                        final int finalCheckvalue = checkvalue;
                        DownloadTask.getInstance().updateUserData(getActivity().getApplicationContext(), data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object obj) {
                                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                                    if (obj instanceof ResponseData) {
                                        // Writes the accepted value into the matching mUserBio
                                        // field, using the same getValue mapping as the lookup
                                        // above.
                                        switch (line.getValue()) {
                                            case 0:
                                                mUserBio.bust = Integer.valueOf(data.value);
                                                break;
                                            case 1:
                                                mUserBio.upperArm = Integer.valueOf(data.value);
                                                break;
                                            case 2:
                                                mUserBio.waistLine = Integer.valueOf(data.value);
                                                break;
                                            case 3:
                                                mUserBio.hips = Integer.valueOf(data.value);
                                                break;
                                            case 4:
                                                mUserBio.thigh = Integer.valueOf(data.value);
                                                break;
                                        }

                                        if ("british_system".equals(mUserBio.system)) {
                                            textView.setText(Helper.cmToIn(finalCheckvalue));
                                        } else textView.setText(getString(R.string.cm, data.value));
                                        // setData redraws every bio field and recomputes the
                                        // waist-hip ratio, which depends on the waistLine and hips
                                        // edited here.
                                        setData();
                                    } else Helper.showServerError(getActivity());
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Identifies the five girths. getValue drives the switches in showHeight(Line, TextView), and
     * name() is the update key sent to the server.
     */
    private enum Line {
        bust(0),
        upperArm(1),
        waistLine(2),
        hips(3),
        thigh(4);

        private int value;

        Line(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Adapter of the most recently opened history dialog. Each dialog method overwrites it, and
     * deferred refreshes call setData on whatever it holds when the response arrives.
     */
    private WeightHistoryAdapter mAdapter;

}
