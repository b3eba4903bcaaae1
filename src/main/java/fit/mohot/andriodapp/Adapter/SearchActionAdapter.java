/*
 * A ListView adapter for action search results. Each row shows an image, a name, an English name
 * when the language setting allows, and an add button. Tapping add disables the button and fetches
 * the full action by nornetroActionId. It then builds one ActionData, with units converted to the
 * user's system, into an ActionGroupCreateActions for the curriculum's worksheet and sends the
 * create request. A returned ActionGroup is posted on the default EventBus. Every outcome of the
 * two chained requests re-enables the button, and each success advances its text from the add
 * label to "+1", "+2", and so on.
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
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchActionAdapter extends BaseAdapter {

    private CurriculumData curriculumData;
    private List<ActionObject> mData;

    private Context context;

    private List<View> keepView = new ArrayList<>();

    public SearchActionAdapter(Context context, List<ActionObject> mData, CurriculumData curriculumData) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每次都创建新的条目视图
        View itemView = View.inflate(context, R.layout.item_history_action_list, null);
        // The holder exists only for this call and is not stored as a tag; the click callbacks
        // reach the button through it.
        final ViewHolder holder = new ViewHolder();
        holder.img = itemView.findViewById(R.id.imageview);
        holder.add_action_bt = itemView.findViewById(R.id.add_action_bt);
        holder.title = itemView.findViewById(R.id.title);
        holder.title_EN = itemView.findViewById(R.id.title_EN);
        holder.star_iv = itemView.findViewById(R.id.star_iv);

        holder.add_action_bt.setTag(mData.get(position).nornetroActionId);
        holder.add_action_bt.setVisibility(View.VISIBLE);

        String nameString=mData.get(position).actionName;

        holder.img.setImageURI(mData.get(position).actImageUrl);

        // The English name appears only when Helper.getLanguageType() returns 2 and the action has
        // a non-empty actionNameEN; otherwise it is hidden so it takes no space.
        if (Helper.getLanguageType()==2&&!TextUtils.isEmpty(mData.get(position).actionNameEN)){
            holder.title_EN.setVisibility(View.VISIBLE);
            holder.title_EN.setText(mData.get(position).actionNameEN);
        }else {
            holder.title_EN.setVisibility(View.GONE);
        }

        holder.title.setText(nameString);

        // The star is always hidden in search results.
        holder.star_iv.setVisibility(View.GONE);

        // The counter text lives only in this row view, and getView builds a new view from the
        // layout each call. A redrawn row therefore starts again from the layout's button text.
        holder.add_action_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加动作到Worksheet

                view.setEnabled(false);

                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.nornetroActionId = mData.get(position).nornetroActionId;

                // First request: loads the complete action record. Any result that is not a
                // ResponseData counts as a failure.
                DownloadTask.getInstance().getNornetroActionData(context, sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {
                        if (object instanceof ResponseData) {
                            ActionGroupCreateActions actionGroupCreateActions = new ActionGroupCreateActions();

                            // The worksheet id and owner come from the curriculum passed to the
                            // constructor, so curriculumData.workSheet must be set.
                            actionGroupCreateActions.workSheetId = curriculumData.workSheet.id;
                            actionGroupCreateActions.ownerId = curriculumData.workSheet.ownerId;
                            actionGroupCreateActions.createBy = NorneTroApplication.getUserData().userId;
                            actionGroupCreateActions.nornetroActionId = mData.get(position).nornetroActionId;

                            actionGroupCreateActions.actionDataFN = new ArrayList<>();
                            ActionData addActionData = new ActionData();

                            ActionObject actionObject = ((ResponseData) object).action;

                            // An operation value is copied only together with a non-empty unit;
                            // otherwise both are reset to 0.0 and "". Duration follows the same
                            // rule below.
                            if (!TextUtils.isEmpty(actionObject.operationUnit)) {
                                addActionData.operation = actionObject.operation;
                                addActionData.operationUnit = actionObject.operationUnit;
                            } else {
                                addActionData.operation = 0.0;
                                addActionData.operationUnit = "";
                            }

                            //这里做了单位转换
                            if (!TextUtils.isEmpty(actionObject.loadUnit)) {
                                // Weight units are brought to the user's system, e.g. a metric
                                // user with a "lb" load gets Helper.lbToKg(load) and "kg", while a
                                // "kg" load is kept as is.
                                if (actionObject.loadUnit.equals("kg") || actionObject.loadUnit.equals("lb")) {
                                    if (Helper.userSystemIsMetricSystem()) {
                                        if (actionObject.loadUnit.equals("kg")) {
                                            addActionData.load = actionObject.load;
                                            addActionData.loadUnit = actionObject.loadUnit;
                                        } else {
                                            addActionData.load = Helper.lbToKg(actionObject.load);
                                            addActionData.loadUnit = "kg";
                                        }
                                    } else {
                                        if (actionObject.loadUnit.equals("kg")) {
                                            addActionData.load = Helper.kgToLb(actionObject.load);
                                            addActionData.loadUnit = "lb";
                                        } else {
                                            addActionData.load = actionObject.load;
                                            addActionData.loadUnit = actionObject.loadUnit;
                                        }
                                    }
                                } else if (actionObject.loadUnit.equals("cm") || actionObject.loadUnit.equals("inch")) {
                                    if (Helper.userSystemIsMetricSystem()) {
                                        if (actionObject.loadUnit.equals("cm")) {
                                            addActionData.load = actionObject.load;
                                            addActionData.loadUnit = actionObject.loadUnit;
                                        } else {
                                            addActionData.load = Helper.inIntToCm(actionObject.load);
                                            addActionData.loadUnit = "cm";
                                        }
                                    } else {
                                        if (actionObject.loadUnit.equals("cm")) {
                                            addActionData.load = Helper.cmToInInt(actionObject.load);
                                            addActionData.loadUnit = "inch";
                                        } else {
                                            addActionData.load = actionObject.load;
                                            addActionData.loadUnit = actionObject.loadUnit;
                                        }
                                    }
                                } else {
                                    // Any other unit is passed through unchanged.
                                    addActionData.load = actionObject.load;
                                    addActionData.loadUnit = actionObject.loadUnit;
                                }
                            } else {
                                addActionData.load = 0.0;
                                addActionData.loadUnit = "";
                            }

                            if (!TextUtils.isEmpty(actionObject.durationUnit)) {
                                addActionData.duration = actionObject.duration;
                                addActionData.durationUnit = actionObject.durationUnit;
                            } else {
                                addActionData.duration = 0.0;
                                addActionData.durationUnit = "";
                            }

                            addActionData.restTime = actionObject.restTime;

                            // Every added action starts with an rpe of 1, whatever the server
                            // returned.
                            addActionData.rpe = 1;

                            addActionData.muscle = actionObject.muscle;

                            addActionData.wtype = actionObject.wtype;

                            actionGroupCreateActions.actionDataFN.add(addActionData);

                            // Both fields point at the same list object, so a change made through
                            // one shows in the other.
                            actionGroupCreateActions.actionDataTG = actionGroupCreateActions.actionDataFN;

                            // Second request: creates the action group on the server, using the
                            // ActionData built above.
                            DownloadTask.getInstance().actionGroupCreateActions(context, actionGroupCreateActions, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object object) {
                                    if (object instanceof ResponseData) {
                                        ActionGroup actionGroup = ((ResponseData) object).actionGroup;

                                        // Other components receive the new group through the
                                        // EventBus; this adapter does not keep it.
                                        EventBus.getDefault().post(actionGroup);

                                        holder.add_action_bt.setEnabled(true);

                                        // The counter relies on the button text being either the
                                        // add string or "+n". For example, "+1" is stripped to
                                        // "1", parsed, and incremented, and the button then shows
                                        // "+2".
                                        String add_action_bt = holder.add_action_bt.getText().toString();

                                        if (add_action_bt.equals(context.getString(R.string.add))) {
                                            holder.add_action_bt.setText("+1");
                                        } else {
                                            int i = Integer.valueOf(add_action_bt.replace("+", ""));
                                            i++;
                                            holder.add_action_bt.setText("+" + i);
                                        }
                                    } else {
                                        // On a failed create, an error is shown and the button is
                                        // re-enabled so the user can retry.
                                        Helper.showServerError(context);
                                        holder.add_action_bt.setEnabled(true);
                                    }
                                }
                            });
                        } else {
                            // On a failed fetch, the second request is skipped and the button is
                            // re-enabled.
                            Helper.showServerError(context);
                            holder.add_action_bt.setEnabled(true);
                        }
                    }
                });
            }
        });

        return itemView;
    }

    /**
     * 重置数据并且刷新当前列表。
     *
     * @param actionObjects 新的数据
     */
    public void resetData(List<ActionObject> actionObjects) {
        // Replaces the list reference, so getCount and later getView calls read the new data.
        this.mData = actionObjects;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Holds the views found in getView for one row.
     */
    private class ViewHolder {
        SimpleDraweeView img;
        Button add_action_bt;
        TextView title;
        TextView title_EN;
        ImageView star_iv;
    }
}
