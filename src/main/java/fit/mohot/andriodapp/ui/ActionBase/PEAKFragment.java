/*
 * Finds the personal bests for one action by paging through the owner's whole history of it, then
 * shows them in rows built in code. onStart clears the bests and starts at the first page.
 * queryPage asks the server for a page and passes each set in each group to comparePeak, then
 * either asks for the next page or calls renderUI. The peak fields and skip are shared by these
 * steps, and the bests are complete only once the last, short page has been handled. The views
 * exist before renderUI runs because queries start in onStart, which comes after onCreateView.
 */
package fit.mohot.andriodapp.ui.ActionBase;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Personal-best tab of ActionHistoryActivity: over the owner's whole history of this action it
 * shows the heaviest set (with its reps), the most reps and the longest duration. Loads in lb
 * are compared as kg, but every value is shown in the unit it was recorded in.
 */
public class PEAKFragment extends Fragment {

    private ActionGroup actionGroup;
    /**
     * skip is the offset of the next page and grows by limit for each full page. limit is the page
     * size, read from resources in onCreate.
     */
    private int skip = 0, limit;

    /**
     * Created in onCreateView. All start hidden, and renderUI chooses which to show.
     */
    private TextView load_tv, operation_tv, duration_tv, no_data_tv;

    /**
     * The sets holding each best so far; null until one with that unit is seen.
     */
    private ActionData peakLoad, peakOperation, peakDuration;

    /**
     * "#.##" shows 12.5 as "12.5" and 10.0 as "10".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");

    /**
     * The group goes into the arguments as a Serializable, so it survives the fragment being
     * recreated. onCreate reads it back under the same key.
     */
    public static PEAKFragment newInstance(ActionGroup actionGroup) {
        PEAKFragment fragment = new PEAKFragment();
        Bundle args = new Bundle();
        args.putSerializable("ACTION_GROUP_DATA", actionGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getResources().getInteger(R.integer.limit);
        if (getArguments() != null) {
            actionGroup = (ActionGroup) getArguments().getSerializable("ACTION_GROUP_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code as a title and then four rows, in the order load, reps,
        // duration and no-data.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Helper.dp2px(16);
        layout.setPadding(padding, padding, padding, padding);

        TextView action_name_tv = new TextView(getContext());
        action_name_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        action_name_tv.setText(actionGroup.actionName);
        layout.addView(action_name_tv);

        load_tv = addRow(layout);
        operation_tv = addRow(layout);
        duration_tv = addRow(layout);
        no_data_tv = addRow(layout);
        no_data_tv.setText(getString(R.string.search_no_data));
        return layout;
    }

    /**
     * Each row starts GONE, so nothing shows until renderUI has the result.
     */
    private TextView addRow(LinearLayout layout) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(0, Helper.dp2px(8), 0, 0);
        textView.setVisibility(View.GONE);
        layout.addView(textView);
        return textView;
    }

    @Override
    public void onStart() {
        // The bests are worked out again from the first page on every start.
        skip = 0;
        peakLoad = null;
        peakOperation = null;
        peakDuration = null;
        queryPage();
        super.onStart();
    }

    /**
     * Asks for one page of history and folds it into the bests. A full page means there may be
     * more, so the next page is asked for; a short one ends the search and shows the result.
     */
    private void queryPage() {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.limit = limit;
        sendDataObject.skip = skip;
        sendDataObject.ownerId = actionGroup.ownerId;
        sendDataObject.nornetroActionId = actionGroup.nornetroActionId;
        // Asks by owner and action id, so only this owner's history of this one action is counted.
        DownloadTask.getInstance().getMyAGHistoryListOfNornetroId(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object o) {
                // The reply can arrive after the fragment has left its activity.
                if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                    return;
                }
                if (o instanceof ResponseData) {
                    List<ActionGroup> agData = ((ResponseData) o).agData;
                    // Every set in every group on the page is compared. Groups with no sets are
                    // skipped.
                    for (ActionGroup ag : agData) {
                        if (ag._actionDataFN != null) {
                            for (ActionData data : ag._actionDataFN) {
                                comparePeak(data);
                            }
                        }
                    }
                    // Example with limit 20: a page of 20 moves skip to 20 and asks again, and a
                    // following page of 7 ends the search and shows the bests. A history that is
                    // an exact multiple of limit costs one extra empty request.
                    if (agData.size() >= limit) {
                        skip += limit;
                        queryPage();
                    } else {
                        renderUI();
                    }
                } else {
                    // A reply that is not ResponseData stops the paging, and the bests found on
                    // earlier pages are not shown.
                    Helper.showServerError(getActivity().getApplicationContext());
                }
            }
        });
    }

    /**
     * A set counts toward a best only if it carries that unit. The comparisons are strict, so on a
     * tie the set seen first is kept. Reps and duration are compared as raw numbers, whatever
     * their unit.
     */
    private void comparePeak(ActionData data) {
        if (!TextUtils.isEmpty(data.loadUnit) && (peakLoad == null || toKg(data) > toKg(peakLoad))) {
            peakLoad = data;
        }
        if (!TextUtils.isEmpty(data.operationUnit) && (peakOperation == null || data.operation > peakOperation.operation)) {
            peakOperation = data;
        }
        if (!TextUtils.isEmpty(data.durationUnit) && (peakDuration == null || data.duration > peakDuration.duration)) {
            peakDuration = data;
        }
    }

    /**
     * Only the exact unit "lb" is converted; any other unit is taken as already in kg. So a 100 lb
     * set beats a 50 kg set only if lbToKg(100) is above 50.
     */
    private double toKg(ActionData data) {
        return "lb".equals(data.loadUnit) ? Helper.lbToKg(data.load) : data.load;
    }

    private void renderUI() {
        if (peakLoad != null) {
            // Example: a load of 80 kg with operation 8 and unit "reps" shows "80 kg × 8 reps".
            // The reps part is left out when the heaviest set has no operation unit.
            String text = df.format(peakLoad.load) + " " + peakLoad.loadUnit;
            if (!TextUtils.isEmpty(peakLoad.operationUnit)) {
                text += " × " + df.format(peakLoad.operation) + " " + peakLoad.operationUnit;
            }
            load_tv.setText(text);
            load_tv.setVisibility(View.VISIBLE);
        } else {
            load_tv.setVisibility(View.GONE);
        }
        if (peakOperation != null) {
            operation_tv.setText(df.format(peakOperation.operation) + " " + peakOperation.operationUnit);
            operation_tv.setVisibility(View.VISIBLE);
        } else {
            operation_tv.setVisibility(View.GONE);
        }
        if (peakDuration != null) {
            duration_tv.setText(getString(R.string.duration) + " " + df.format(peakDuration.duration) + " " + peakDuration.durationUnit);
            duration_tv.setVisibility(View.VISIBLE);
        } else {
            duration_tv.setVisibility(View.GONE);
        }
        // The no-data row shows only when no set had any of the three units.
        no_data_tv.setVisibility(peakLoad == null && peakOperation == null && peakDuration == null ? View.VISIBLE : View.GONE);
    }
}
