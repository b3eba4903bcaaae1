/*
 * Holds the workout's action groups, each with its own list of actions, in a static list that
 * every instance shares, and serves them by index to an expandable list UI. resetData takes the
 * list and the owner's weight from a CurriculumData, numbers the groups and actions, and computes
 * each action's weight and calorie figures through MyMath. reSumData and resetSum repeat that
 * calculation with a given or a stored weight. Each pass rolls action values into group totals,
 * then into one overall count and sum that goes to the OnSumDataListener. The listener must
 * already be set when resetData runs for its totals to be reported.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.util.MyMath;
import fit.mohot.andriodapp.util.OnSumDataListener;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.ArrayList;
import java.util.List;

public class ActionDataProvider {

    /**
     * Notified after moveGroupItem has actually reordered the list; not called when the two
     * positions are equal.
     */
    public interface OnGroupItemMoveListener {
        void onMove();
    }

    private OnGroupItemMoveListener onGroupItemMoveListener;
    private OnSumDataListener onSumDataListener;
    /**
     * Static, so every instance and getCurriculumData see the same list; after resetData it is the
     * very list object held by the CurriculumData's work sheet, so edits here show up there.
     */
    @AutoRestore
    public static List<ActionGroup> mData;
    /**
     * Body weight used by resetSum; only resetData sets it, and reSumData leaves it unchanged.
     */
    @AutoRestore
    int userWeight;

    public ActionDataProvider() {
    }


    public int getGroupCount() {
        // Zero while no data has been loaded.
        return (mData != null) ? mData.size() : 0;
    }


    /**
     * Expects loaded data and a valid group index; a group whose action list is null counts as
     * having no children.
     */
    public int getChildCount(final int groupPosition) {
        return (mData.get(groupPosition)._actionDataFN != null) ? mData.get(groupPosition)._actionDataFN.size() : 0;
    }


    public ActionGroup getGroupItem(final int groupPosition) {
        // Goes through getGroupCount, so with no data loaded every position is rejected.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return mData.get(groupPosition);
    }

    public ActionData getChildItem(final int groupPosition, final int childPosition) {
        return mData.get(groupPosition)._actionDataFN.get(childPosition);
    }


    /**
     * Remove-then-insert means toGroupPosition indexes the shortened list: moving 0 to 2 in [A, B,
     * C] gives [B, C], then [B, C, A].
     */
    public void moveGroupItem(final int fromGroupPosition, final int toGroupPosition) {
        // Equal positions return early, so the listener is not notified.
        if (fromGroupPosition == toGroupPosition) {
            return;
        }

        final ActionGroup group = mData.remove(fromGroupPosition);

        mData.add(toGroupPosition, group);
        if (onGroupItemMoveListener != null)
            onGroupItemMoveListener.onMove();

    }


    public void moveChildItem(final int fromGroupPosition, final int fromChildPosition, final int toGroupPosition, final int toChildPosition) {
    }

    public void removeGroupItem(final int groupPosition) {
        mData.remove(groupPosition);

    }

    public long undoLastRemoval() {
        return 0L;
    }

    public void addChildItem(final int groupPosition, final ActionData childItem) {
        // Builds a fresh ActionData with id 0 instead of inserting childItem, so the caller's
        // object is not placed in the list; computed calorie and weight fields are not copied, and
        // group totals are not refreshed here.
        ActionData data = new ActionData();
        data.id = 0;
        data.operation = childItem.operation;
        data.load = childItem.load;
        data.duration = childItem.duration;
        data.restTime = childItem.restTime;
        data.rpe = childItem.rpe;
        data.operationUnit = childItem.operationUnit;
        data.loadUnit = childItem.loadUnit;
        data.durationUnit = childItem.durationUnit;
        data.muscle = childItem.muscle;
        data.wtype = childItem.wtype;
        // The mid comes from the current child count, so it names the next slot: adding to group 1
        // that holds 3 actions gives 2 * 1000 + 3 = 2003.
        data.mid = makeChildID(groupPosition, mData.get(groupPosition)._actionDataFN.size());
        mData.get(groupPosition)._actionDataFN.add(mData.get(groupPosition)._actionDataFN.size(), data);
    }

    public void resetData(CurriculumData data) {
        userWeight = data.workSheet.ownerWeight;
        mData = data.workSheet.actionGroups;
        if (mData != null) {
            double sumCalorie = 0;
            int sumWeight = 0;
            int aCount = 0;
            for (int i = 0; i < mData.size(); i++) {
                // Group ids are 1-based positions, matching makeGroupID.
                mData.get(i).mid = i + 1;
                // Groups with agState 1 are left out entirely: their actions are neither
                // renumbered nor recalculated, their stored totals are not cleared, and they are
                // not counted in aCount or the sums.
                if (mData.get(i).agState != 1) {
                    // Totals are cleared first because the loop below adds into them.
                    mData.get(i).calCalorie = 0;
                    mData.get(i).calWeight = 0;
                    for (int j = 0; j < mData.get(i)._actionDataFN.size(); j++) {
                        // Action ids follow makeChildID, e.g. group index 0, action 4 gives 1004.
                        mData.get(i)._actionDataFN.get(j).mid = makeChildID(i, j);
                        mData.get(i)._actionDataFN.get(j).calWeight = MyMath.getInstance().getWeightData(mData.get(i).formulaWeight, mData.get(i)._actionDataFN.get(j).duration, mData.get(i)._actionDataFN.get(j).load, userWeight, mData.get(i)._actionDataFN.get(j).operation, mData.get(i)._actionDataFN.get(j).loadUnit);
                        mData.get(i)._actionDataFN.get(j).calCalorie = MyMath.getInstance().getCalData(mData.get(i).formulaCalorie, mData.get(i)._actionDataFN.get(j).duration, mData.get(i)._actionDataFN.get(j).load, mData.get(i)._actionDataFN.get(j).operation, mData.get(i)._actionDataFN.get(j).rpe, userWeight);
                        mData.get(i).calCalorie += mData.get(i)._actionDataFN.get(j).calCalorie;
                        mData.get(i).calWeight += mData.get(i)._actionDataFN.get(j).calWeight;
                    }
                    aCount += 1;
                    sumCalorie += mData.get(i).calCalorie;
                    sumWeight += mData.get(i).calWeight;
                }
            }
            // Fires once per call, after all groups have been summed.
            if (onSumDataListener != null)
                onSumDataListener.onSum(aCount, sumCalorie, sumWeight);
        } else {
            // A null work-sheet list is replaced by an empty list so later calls see size zero; no
            // totals are reported in this case.
            mData = new ArrayList<>();

        }
    }


    /**
     * Returns the shared list itself, so a caller that changes it changes this provider's data.
     */
    public static List<ActionGroup> getCurriculumData() {
        return mData;
    }


    // Child ids are grouped in blocks of 1000 per (1-based) group
    public long makeChildID(final int groupID, final int childID) {
        // For example, group index 1 and child 7 give 2 * 1000 + 7 = 2007.
        return (groupID + 1) * 1000 + childID;
    }

    /**
     * 1-based, the same value resetData writes into each group's mid.
     */
    public long makeGroupID(final int groupID) {
        return groupID + 1;
    }


    /**
     * Same pass as resetData but with the given body weight, without renumbering and without
     * storing the weight, so a later resetSum goes back to the weight from resetData.
     */
    public void reSumData(int body_weight) {
        if (mData != null) {
            double sumCalorie = 0;
            int sumWeight = 0;
            int aCount = 0;
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).agState != 1) {
                    mData.get(i).calCalorie = 0;
                    mData.get(i).calWeight = 0;
                    for (int j = 0; j < mData.get(i)._actionDataFN.size(); j++) {
                        mData.get(i)._actionDataFN.get(j).calWeight = MyMath.getInstance().getWeightData(mData.get(i).formulaWeight,
                                mData.get(i)._actionDataFN.get(j).duration, mData.get(i)._actionDataFN.get(j).load,
                                body_weight, mData.get(i)._actionDataFN.get(j).operation, mData.get(i)._actionDataFN.get(j).loadUnit);
                        mData.get(i)._actionDataFN.get(j).calCalorie = MyMath.getInstance().getCalData(mData.get(i).formulaCalorie,
                                mData.get(i)._actionDataFN.get(j).duration, mData.get(i)._actionDataFN.get(j).load,
                                mData.get(i)._actionDataFN.get(j).operation, mData.get(i)._actionDataFN.get(j).rpe, body_weight);
                        mData.get(i).calCalorie += mData.get(i)._actionDataFN.get(j).calCalorie;
                        mData.get(i).calWeight += mData.get(i)._actionDataFN.get(j).calWeight;
                    }
                    aCount += 1;
                    sumCalorie += mData.get(i).calCalorie;
                    sumWeight += mData.get(i).calWeight;
                }
            }
            if (onSumDataListener != null)
                onSumDataListener.onSum(aCount, sumCalorie, sumWeight);
        } else {
            // Unlike resetSum, a missing list is replaced with an empty one.
            mData = new ArrayList<>();

        }
    }


    public void setOnGroupItemMoveListener(OnGroupItemMoveListener onGroupItemMoveListener) {
        this.onGroupItemMoveListener = onGroupItemMoveListener;
    }

    public void removeChildItem(int groupPosition, int childPosition) {
    }

    public void setOnSumDataListener(OnSumDataListener onSumDataListener) {
        this.onSumDataListener = onSumDataListener;
    }

    /**
     * Recalculates with the weight stored by resetData; a null list is left as it is and nothing
     * is reported.
     */
    public void resetSum() {
        if (mData != null) {
            double sumCalorie = 0;
            int sumWeight = 0;
            int aCount = 0;
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).agState != 1) {
                    mData.get(i).calCalorie = 0;
                    mData.get(i).calWeight = 0;
                    for (int j = 0; j < mData.get(i)._actionDataFN.size(); j++) {
                        mData.get(i)._actionDataFN.get(j).calWeight = MyMath.getInstance().getWeightData(mData.get(i).formulaWeight, mData.get(i)._actionDataFN.get(j).duration, mData.get(i)._actionDataFN.get(j).load, userWeight, mData.get(i)._actionDataFN.get(j).operation, mData.get(i)._actionDataFN.get(j).loadUnit);
                        mData.get(i)._actionDataFN.get(j).calCalorie = MyMath.getInstance().getCalData(mData.get(i).formulaCalorie, mData.get(i)._actionDataFN.get(j).duration, mData.get(i)._actionDataFN.get(j).load, mData.get(i)._actionDataFN.get(j).operation, mData.get(i)._actionDataFN.get(j).rpe, userWeight);
                        mData.get(i).calCalorie += mData.get(i)._actionDataFN.get(j).calCalorie;
                        mData.get(i).calWeight += mData.get(i)._actionDataFN.get(j).calWeight;
                    }
                    aCount += 1;
                    sumCalorie += mData.get(i).calCalorie;
                    sumWeight += mData.get(i).calWeight;
                }
            }
            if (onSumDataListener != null)
                onSumDataListener.onSum(aCount, sumCalorie, sumWeight);
        }
    }
}
