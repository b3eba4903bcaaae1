/*
 * Sorts the work sheet's action groups into sections for a sectioned list: a first section for
 * untagged groups, one section per usable tag, and a last section for groups whose agState is 1.
 * The sections live in a static list that all instances share. resetData builds the sections,
 * assigns ids and computes weight and calorie totals per action, per group and per section via
 * MyMath, then reports the grand totals to the OnSumDataListener; reSumData repeats the
 * calculation for another body weight. moveChildItem moves a group between sections, updates its
 * tag or state, and tells the hosting ActionGroupActivity.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.model.TagActionList;
import fit.mohot.andriodapp.util.MyMath;
import fit.mohot.andriodapp.util.OnSumDataListener;

import java.util.ArrayList;
import java.util.List;

public class ActionDataProviderForSection {
    /**
     * Owner weight from the last resetData, reused when a group leaves the last section.
     */
    private int userWeight;
    private OnSumDataListener onSumDataListener;
    /**
     * Created once; resetData clears it in place rather than replacing it, so references taken
     * earlier stay in step with it.
     */
    public static List<TagActionList> mData = new ArrayList<>();

    public ActionDataProviderForSection() {
    }


    public int getGroupCount() {
        return (mData != null) ? mData.size() : 0;
    }


    public int getChildCount(final int groupPosition) {
        // A section whose group list is null counts as empty; the section index must be valid.
        return (mData.get(groupPosition).mActionGroups != null) ? mData.get(groupPosition).mActionGroups.size() : 0;
    }


    public TagActionList getGroupItem(final int groupPosition) {
        // Rejects indexes outside the current section list with a message naming the position.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return mData.get(groupPosition);
    }

    public ActionGroup getChildItem(final int groupPosition, final int childPosition) {
        return mData.get(groupPosition).mActionGroups.get(childPosition);
    }


    public void moveGroupItem(final int fromGroupPosition, final int toGroupPosition) {
        // No check for equal positions and no listener: removal shifts later sections, so
        // toGroupPosition indexes the shortened list, e.g. moving 0 to 2 in [A, B, C] yields [B,
        // C, A].
        final TagActionList group = mData.remove(fromGroupPosition);

        mData.add(toGroupPosition, group);
    }


    /**
     * context must be the ActionGroupActivity hosting the list, since each branch casts it to that
     * type.
     */
    public void moveChildItem(Context context, final int fromGroupPosition, final int fromChildPosition, final int toGroupPosition, final int toChildPosition) {
        // Only moves across sections are handled; a move inside one section returns without
        // changing the order.
        if (fromGroupPosition == toGroupPosition) {
            return;
        }
        ActionGroup group = mData.get(fromGroupPosition).mActionGroups.remove(fromChildPosition);
        // Moving into the last section, marked by agState 1, gives the group that state; its tag
        // is left unchanged.
        if (mData.get(toGroupPosition).agState == 1) {
            group.agState = 1;
            mData.get(toGroupPosition).mActionGroups.add(toChildPosition, group);
            // Section totals are rebuilt from each group's stored totals, so the moved group
            // brings its current totals into the target section; no recalculation or listener call
            // happens in this branch.
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).calCalorie = 0;
                mData.get(i).calWeight = 0;
                for (ActionGroup ag : mData.get(i).mActionGroups) {
                    mData.get(i).calCalorie += ag.calCalorie;
                    mData.get(i).calWeight += ag.calWeight;
                }
            }
            ((ActionGroupActivity) context).changeAGStage(group);

        } else if (mData.get(fromGroupPosition).agState == 1) {
            // Leaving the last section returns the group to state 0 and gives it the target
            // section's tag by writing into the group's existing tag object.
            group.agState = 0;
            group.tag.tagName = mData.get(toGroupPosition).tagName;
            group.tag.tagColor = mData.get(toGroupPosition).tagColor;
            mData.get(toGroupPosition).mActionGroups.add(toChildPosition, group);
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).calCalorie = 0;
                mData.get(i).calWeight = 0;
                for (ActionGroup ag : mData.get(i).mActionGroups) {
                    mData.get(i).calCalorie += ag.calCalorie;
                    mData.get(i).calWeight += ag.calWeight;
                }
            }
            // A full recalculation follows because the group is counted again now; it also sends
            // the new totals to the sum listener.
            reSumData(userWeight);
            ((ActionGroupActivity) context).changeActionGroupTagAndAGStage(group.tag, group.id, group);
        } else {
            // Between ordinary sections only the tag changes; the group's state and totals stay
            // valid, so the stored totals are simply regrouped.
            group.tag.tagName = mData.get(toGroupPosition).tagName;
            group.tag.tagColor = mData.get(toGroupPosition).tagColor;
            mData.get(toGroupPosition).mActionGroups.add(toChildPosition, group);
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).calCalorie = 0;
                mData.get(i).calWeight = 0;
                for (ActionGroup ag : mData.get(i).mActionGroups) {
                    mData.get(i).calCalorie += ag.calCalorie;
                    mData.get(i).calWeight += ag.calWeight;
                }
            }
            ((ActionGroupActivity) context).changeActionGroupTag(group.tag, group.id);
        }
    }

    public void removeGroupItem(final int groupPosition) {
        mData.remove(groupPosition);

    }


    /**
     * Each call starts from an empty section list and rebuilds it from the work sheet; a null
     * group list leaves no sections at all and reports nothing.
     */
    public void resetData(CurriculumData data) {
        userWeight = data.workSheet.ownerWeight;
        mData.clear();
        List<ActionGroup> mActionGroups = data.workSheet.actionGroups;
        if (mActionGroups == null)
            return;
        // First section holds groups without a tag
        TagActionList FREE = new TagActionList();
        // Colour 0 is what the matching loop below uses to send untagged groups here.
        FREE.agState = 0;
        FREE.tagColor = 0;
        FREE.tagName = null;
        FREE.mActionGroups = new ArrayList<>();
        mData.add(FREE);

        Gson gson = new Gson();
        // The Gson round trip turns the work sheet's tags into a new list of Tag objects; a null
        // tag list serializes to null and comes back as null.
        List<Tag> tags = gson.fromJson(gson.toJson(data.workSheet.tags), new TypeToken<ArrayList<Tag>>() {
        }.getType());
        // The placeholder has colour 0 and no name, so the filter below skips it, and only the
        // first and last sections are created.
        if (tags == null || tags.size() == 0) {
            tags = new ArrayList<>();
            Tag tag = new Tag();
            tag.tagName = null;
            tag.tagColor = 0;
            tags.add(tag);
        }
        for (Tag tag : tags) {
            // Only tags with both a non-zero colour and a non-empty name become sections, in the
            // order they appear.
            if (tag.tagColor != 0 && !TextUtils.isEmpty(tag.tagName)) {
                TagActionList t = new TagActionList();
                t.agState = 0;
                t.tagColor = tag.tagColor;
                t.tagName = tag.tagName;
                t.mActionGroups = new ArrayList<>();
                mData.add(t);
            }
        }
        // Last section holds groups with agState 1
        TagActionList cooldown = new TagActionList();
        // agState 1 is the flag that identifies this section; moveChildItem checks it on the
        // target section.
        cooldown.agState = 1;
        cooldown.tagName = null;
        cooldown.mActionGroups = new ArrayList<>();
        mData.add(cooldown);

        // Groups keep their work-sheet order inside each section.
        for (ActionGroup ag : mActionGroups) {
            if (ag.agState == 1) {
                // Within resetData the last section is always the agState 1 one, so these groups
                // go straight there.
                ActionDataProviderForSection.mData.get(ActionDataProviderForSection.mData.size() - 1).mActionGroups.add(ag);
                continue;
            }
            for (TagActionList group : ActionDataProviderForSection.mData) {
                // The first match wins: a group with tag colour 0 lands in the first section,
                // whose colour is 0; otherwise colour and name must both match. A group whose tag
                // matches no section is not added anywhere.
                if ((ag.tag.tagColor == 0 && group.tagColor == 0) || (ag.tag.tagColor == group.tagColor && ag.tag.tagName.equals(group.tagName))) {
                    group.mActionGroups.add(ag);
                    break;
                }
            }
        }
        double sumCalorie = 0;
        int sumWeight = 0;
        int aCount = 0;
        for (int i = 0; i < ActionDataProviderForSection.mData.size(); i++) {
            ActionDataProviderForSection.mData.get(i).calCalorie = 0;
            ActionDataProviderForSection.mData.get(i).calWeight = 0;
            // Section ids are 1-based positions, as makeGroupID gives.
            mData.get(i).mid = i + 1;
            for (int gCount = 0; gCount < ActionDataProviderForSection.mData.get(i).mActionGroups.size(); gCount++) {
                // Every group's totals are zeroed first, so groups with agState 1 end with zero
                // totals and are left out of aCount.
                mData.get(i).mActionGroups.get(gCount).calCalorie = 0;
                mData.get(i).mActionGroups.get(gCount).calWeight = 0;
                if (mData.get(i).mActionGroups.get(gCount).agState != 1) {
                    aCount += 1;
                    for (ActionData a : mData.get(i).mActionGroups.get(gCount)._actionDataFN) {
                        a.calWeight = MyMath.getInstance().getWeightData(mData.get(i).mActionGroups.get(gCount).formulaWeight, a.duration,
                                a.load, userWeight, a.operation, a.loadUnit);
                        a.calCalorie = MyMath.getInstance().getCalData(mData.get(i).mActionGroups.get(gCount).formulaCalorie,
                                a.duration, a.load, a.operation, a.rpe, userWeight);
                        mData.get(i).mActionGroups.get(gCount).calCalorie += a.calCalorie;
                        mData.get(i).mActionGroups.get(gCount).calWeight += a.calWeight;
                    }
                    ActionDataProviderForSection.mData.get(i).calCalorie = ActionDataProviderForSection.mData.get(i).calCalorie + mData.get(i).mActionGroups.get(gCount).calCalorie;
                    ActionDataProviderForSection.mData.get(i).calWeight = ActionDataProviderForSection.mData.get(i).calWeight + mData.get(i).mActionGroups.get(gCount).calWeight;
                    // Only counted groups get a new id, e.g. section 0, group 2 gives 1002; groups
                    // with agState 1 keep their earlier mid.
                    mData.get(i).mActionGroups.get(gCount).mid = makeChildID(i, gCount);
                }
            }
            sumCalorie += mData.get(i).calCalorie;
            sumWeight += mData.get(i).calWeight;
        }
        if (onSumDataListener != null)
            onSumDataListener.onSum(aCount, sumCalorie, sumWeight);
    }


    /**
     * Same calculation as the end of resetData but with the given weight; ids are kept and
     * userWeight is not changed.
     */
    public void reSumData(int body_weight) {
        double sumCalorie = 0;
        int sumWeight = 0;
        int aCount = 0;

        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).calCalorie = 0;
            mData.get(i).calWeight = 0;
            for (int gCount = 0; gCount < mData.get(i).mActionGroups.size(); gCount++) {
                mData.get(i).mActionGroups.get(gCount).calCalorie = 0;
                mData.get(i).mActionGroups.get(gCount).calWeight = 0;
                if (mData.get(i).mActionGroups.get(gCount).agState != 1) {
                    aCount += 1;
                    for (ActionData a : mData.get(i).mActionGroups.get(gCount)._actionDataFN) {
                        a.calWeight = MyMath.getInstance().getWeightData(mData.get(i).mActionGroups.get(gCount).formulaWeight, a.duration,
                                a.load, body_weight, a.operation, a.loadUnit);
                        a.calCalorie = MyMath.getInstance().getCalData(mData.get(i).mActionGroups.get(gCount).formulaCalorie,
                                a.duration, a.load, a.operation, a.rpe, body_weight);
                        mData.get(i).mActionGroups.get(gCount).calCalorie += a.calCalorie;
                        mData.get(i).mActionGroups.get(gCount).calWeight += a.calWeight;
                    }
                    mData.get(i).calCalorie = mData.get(i).calCalorie + mData.get(i).mActionGroups.get(gCount).calCalorie;
                    mData.get(i).calWeight = mData.get(i).calWeight + mData.get(i).mActionGroups.get(gCount).calWeight;
                }
            }
            sumCalorie += mData.get(i).calCalorie;
            sumWeight += mData.get(i).calWeight;
        }
        // Reports once, after every section has been summed.
        if (onSumDataListener != null)
            onSumDataListener.onSum(aCount, sumCalorie, sumWeight);
    }


    // Child ids are grouped in blocks of 1000 per (1-based) section
    public long makeChildID(final int groupID, final int childID) {
        // For example, section 2, group 0 gives 3 * 1000 + 0 = 3000.
        return (groupID + 1) * 1000 + childID;
    }

    /**
     * Matches the 1-based section mid set by resetData.
     */
    public long makeGroupID(final int groupID) {
        return groupID + 1;
    }

    public void setOnSumDataListener(OnSumDataListener onSumDataListener) {
        this.onSumDataListener = onSumDataListener;
    }
}
