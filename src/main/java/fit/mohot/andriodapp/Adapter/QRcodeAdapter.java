/*
 * Backs a list of actions, where each row shows an image, the action's two names and an add
 * button. getView builds each row once and caches it by position in keepView instead of using
 * convertView. Tapping add builds a request that copies the action's settings, converting load
 * units to the user's measurement system, and sends it through DownloadTask against the worksheet
 * in curriculumData. A successful response is posted to the default EventBus, and the button label
 * counts how many times the action was added.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupCreateActions;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QRcodeAdapter  extends BaseAdapter {

    private Context context;
    private List<ActionObject> mData;
    private CurriculumData curriculumData;
    /**
     * Row views indexed by position. Gaps hold null until that row is first requested.
     */
    private List<View> keepView = new ArrayList<View>();

    public QRcodeAdapter(Context context, List<ActionObject> mData, CurriculumData curriculumData) {
        this.context = context;
        this.mData = mData;
        this.curriculumData = curriculumData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, matching getItemId.
        return true;
    }
    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {

        View view = null;
        // each row view is built once and kept for reuse
        if (keepView.size() < position + 1 || keepView.get(position) == null) {

            view = View.inflate(context, R.layout.item_history_action_list, null);
            // The holder is not stored as a view tag. The click listener and the response callback
            // reach it through this final local.
            final ViewHolder holder = new ViewHolder();

            holder.img = (SimpleDraweeView) view.findViewById(R.id.imageview);
            holder.add_action_bt = (Button) view.findViewById(R.id.add_action_bt);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.title_EN = (TextView) view.findViewById(R.id.title_EN);
            holder.star_iv = (ImageView) view.findViewById(R.id.star_iv);

            // The button is tagged with the action's nornetroActionId.
            holder.add_action_bt.setTag(mData.get(position).nornetroActionId);
            holder.add_action_bt.setVisibility(View.VISIBLE);
            String title = "";
            // Both names go into one text view separated by a line break, and title_EN is hidden.
            title = mData.get(position).actionName + "\n" + mData.get(position).actionNameEN;
            holder.img.setImageURI(mData.get(position).actImageUrl);
            holder.title_EN.setVisibility(View.GONE);
            holder.title.setText(title);
            holder.star_iv.setVisibility(View.GONE);

            holder.add_action_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button stays disabled until the server callback runs, so a second tap
                    // cannot send a duplicate request.
                    view.setEnabled(false);
                    ActionGroupCreateActions actionGroupCreateActions = new ActionGroupCreateActions();
                    // The worksheet id and owner come from curriculumData, and the creator is the
                    // logged-in user.
                    actionGroupCreateActions.workSheetId = curriculumData.workSheet.id;
                    actionGroupCreateActions.ownerId = curriculumData.workSheet.ownerId;
                    actionGroupCreateActions.createBy = NorneTroApplication.getUserData().userId;
                    actionGroupCreateActions.nornetroActionId = mData.get(position).nornetroActionId;
                    actionGroupCreateActions.actionDataFN = new ArrayList<>();
                    ActionData actionData = new ActionData();
                    ActionObject actionObject = mData.get(position);
                    // Operation and duration are copied only when their unit is non-empty.
                    // Otherwise the value 0 and an empty unit are sent.
                    if(!TextUtils.isEmpty(actionObject.operationUnit)) {
                        actionData.operation = actionObject.operation;
                        actionData.operationUnit = actionObject.operationUnit;
                    }else {
                        actionData.operation = 0.00;
                        actionData.operationUnit = "";
                    }
                    if(!TextUtils.isEmpty(actionObject.loadUnit)) {
                        // Weights end up in kg for metric users and in lb for others, and lengths
                        // in cm or inch the same way. For example, 10 lb for a metric user is sent
                        // as Helper.lbToKg(10) with unit kg. Units other than these four pass
                        // through unchanged.
                        if ( (actionObject.loadUnit.equals("kg") || actionObject.loadUnit.equals("lb"))&& Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("kg")) {
                            actionData.load = actionObject.load;
                            actionData.loadUnit = actionObject.loadUnit;
                        }else if ((actionObject.loadUnit.equals("kg") || actionObject.loadUnit.equals("lb")) && Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("lb")) {
                            actionData.load = Helper.lbToKg(actionObject.load);
                            actionData.loadUnit = "kg";

                        }else if ((actionObject.loadUnit.equals("kg") || actionObject.loadUnit.equals("lb")) && !Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("kg")) {
                            actionData.load = Helper.kgToLb(actionObject.load);
                            actionData.loadUnit = "lb";

                        }else if ((actionObject.loadUnit.equals("kg") || actionObject.loadUnit.equals("lb")) && !Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("lb")) {
                            actionData.load = actionObject.load;
                            actionData.loadUnit = actionObject.loadUnit;

                        }else if ((actionObject.loadUnit.equals("cm") || actionObject.loadUnit.equals("inch")) && Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("cm")) {
                            actionData.load = actionObject.load;
                            actionData.loadUnit = actionObject.loadUnit;

                        }else if ((actionObject.loadUnit.equals("cm") || actionObject.loadUnit.equals("inch")) && Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("inch")) {
                            actionData.load = Helper.inIntToCm(actionObject.load);
                            actionData.loadUnit = "cm";

                        }else if ((actionObject.loadUnit.equals("cm") || actionObject.loadUnit.equals("inch")) && !Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("cm")) {
                            actionData.load = Helper.cmToInInt(actionObject.load);
                            actionData.loadUnit = "inch";

                        }else if ((actionObject.loadUnit.equals("cm") || actionObject.loadUnit.equals("inch")) && !Helper.userSystemIsMetricSystem() && actionObject.loadUnit.equals("inch")) {
                            actionData.load = actionObject.load;
                            actionData.loadUnit = actionObject.loadUnit;

                        }else {
                            actionData.load = actionObject.load;
                            actionData.loadUnit = actionObject.loadUnit;
                        }
                    }
                    else {
                        actionData.load = 0.00;
                        actionData.loadUnit = "";
                    }
                    if(!TextUtils.isEmpty(actionObject.durationUnit)) {
                        actionData.duration = actionObject.duration;
                        actionData.durationUnit = actionObject.durationUnit;
                    }else {
                        actionData.duration = 0.00;
                        actionData.durationUnit = "";
                    }
                    actionData.restTime = actionObject.restTime;
                    // RPE is always sent as 1, while rest time, muscle and wtype are copied
                    // unchanged.
                    actionData.rpe = 1;
                    actionData.muscle = actionObject.muscle;
                    actionData.wtype = actionObject.wtype;

                    actionGroupCreateActions.actionDataFN.add(actionData);
                    // actionDataTG refers to the same list as actionDataFN, not a copy.
                    actionGroupCreateActions.actionDataTG = actionGroupCreateActions.actionDataFN;

                    // The callback receives a ResponseData on success; any other object is treated
                    // as a server error.
                    DownloadTask.getInstance().actionGroupCreateActions(context, actionGroupCreateActions, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object obj) {
                            if(obj instanceof ResponseData) {
                                ResponseData responseData = (ResponseData) obj;
                                ActionGroup actionGroup = responseData.actionGroup;
                                // Subscribers on the default EventBus receive the created
                                // ActionGroup.
                                EventBus.getDefault().post(actionGroup);
                                holder.add_action_bt.setEnabled(true);
                                // The label counts additions: the add string becomes +1, and +1
                                // becomes +2 by stripping the plus sign and parsing the rest. The
                                // label must be either the add string or +N, since any other text
                                // makes Integer.valueOf throw.
                                String oldTag = holder.add_action_bt.getText().toString();
                                if( oldTag.equals(context.getString(R.string.add)) ){
                                    holder.add_action_bt.setText("+1");
                                }else {
                                    int addOne = Integer.valueOf(oldTag.replace("+","")) +1;
                                    holder.add_action_bt.setText("+"+addOne);
                                }

                            }else {
                                Helper.showServerError(context);
                                holder.add_action_bt.setEnabled(true);
                            }
                        }


                    });

                }
            });
            // Pads the cache with nulls so set has a slot, e.g. requesting position 3 from an
            // empty cache adds four entries.
            while (keepView.size() < position + 1) {
                keepView.add(null);
            }
            keepView.set(position, view);
        }else {
            view = keepView.get(position);
        }

        return view;

    }
    /**
     * Plain holder for one row's views, used only while that row is being built.
     */
    private class ViewHolder{
        SimpleDraweeView img;
        Button add_action_bt;
        TextView title;
        TextView title_EN;
        ImageView star_iv;
    }
}
