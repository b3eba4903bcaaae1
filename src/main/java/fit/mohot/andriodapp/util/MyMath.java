/*
 * Computes workout statistics for reports from model objects: energy values from numbered weight
 * and aerobic formulas, chart totals split by muscle, by movement type and by a six-way tag, week
 * and month grouping of date-keyed workout lists, intensity bands, and a level from two scores.
 * Callers reach the methods through the single instance from getInstance. Apart from that instance
 * the class has no fields, so each call works only on its arguments; autoEngValue and
 * autoEngValueNoShow add into the array the caller passes and then return it. The chart methods
 * key their totals by localized resource text or by raw category keys, so the category names
 * carried in the data must match those keys. parseReportData and parseReportData4Week return lists
 * of the same date-keyed entry type that getPieActionData and getPieAtagActionData take.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.text.TextUtils;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.AutoEngValueData;
import fit.mohot.andriodapp.model.LevelData;
import fit.mohot.andriodapp.model.ReportActionData;
import fit.mohot.andriodapp.model.WorkSheet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only the shared instance, so the methods keep no state of their own between calls and need
 * no reset.
 */
public class MyMath {
    /**
     * Set lazily by getInstance and never cleared once set.
     */
    private static MyMath instance;

    /**
     * Lazily builds the shared instance. The outer null check skips locking once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static MyMath getInstance() {
        if (instance == null) {
            synchronized (MyMath.class) {
                if (instance == null) {
                    instance = new MyMath();
                }
            }
        }
        return instance;
    }

    /**
     * 计算重量训练消耗
     */
    public int getWeightData(int weightCalculaFormulas, double time, double rpe, int bodyWeight, double cont, String unit) {
        // A zero count is treated as one, so formulas that multiply by cont don't collapse to
        // zero; negative counts pass through unchanged.
        if (cont == 0) {
            cont = 1;
        }
        // unit must be non-null because equals is called on it. Only rpe is converted, "lb"
        // through Helper.lbToKg and "inch" through Helper.inIntToCm. bodyWeight is used as given,
        // and any other unit leaves rpe unchanged.
        if (unit.equals("lb")) {
            rpe = Helper.lbToKg(rpe);
        } else if (unit.equals("inch")) {
            rpe = Helper.inIntToCm(rpe);
        }
        // Each case returns a truncated int. Wherever bodyWeight is scaled, the multiply and
        // divide run on ints before rpe is added, so the bodyWeight share is floored first. For
        // case 2 with rpe 20, bodyWeight 75 and cont 10: 75*40/100 = 30, then (20+30)*10 = 500.
        // Case 3 with the same inputs: 75*40/500 = 6, then 20+6 = 26, with no cont factor.
        switch (weightCalculaFormulas) {
            case 1:
                return (int) (rpe * cont);
            case 2:
                return (int) ((rpe + bodyWeight * 40 / 100) * cont);
            // Odd cases 3 to 15 add the bodyWeight share to rpe once and leave out cont, while
            // each even case beside them multiplies a similar sum by cont. Pairs 2/3 and 4/5 also
            // differ in divisor (100 against 500), but from 6/7 onward both members of a pair use
            // 500.
            case 3:
                return (int) (rpe + bodyWeight * 40 / 500);
            case 4:
                return (int) ((rpe + bodyWeight * 88 / 100) * cont);
            case 5:
                return (int) (rpe + bodyWeight * 88 / 500);
            case 6:
                return (int) ((rpe + bodyWeight * 45 / 500) * cont);
            case 7:
                return (int) (rpe + bodyWeight * 45 / 500);
            case 8:
                return (int) ((rpe + bodyWeight * 65 / 500) * cont);
            case 9:
                return (int) (rpe + bodyWeight * 65 / 500);
            case 10:
                return (int) ((rpe + bodyWeight * 85 / 500) * cont);
            case 11:
                return (int) (rpe + bodyWeight * 85 / 500);
            case 12:
                return (int) ((rpe + bodyWeight * 35 / 500) * cont);
            case 13:
                return (int) (rpe + bodyWeight * 35 / 500);
            case 14:
                return (int) ((rpe + bodyWeight * 50 / 500) * cont);
            case 15:
                return (int) (rpe + bodyWeight * 50 / 500);
            // Cases 16 to 18 ignore bodyWeight. Case 17 uses time instead of cont, and case 18
            // ignores rpe as well, so time 60 gives 60*5/2 = 150.
            case 16:
                return (int) (rpe * cont * 2);
            case 17:
                return (int) ((time * rpe / 2));
            case 18:
                return (int) ((time * 5 / 2));
            case 19:
                return (int) ((rpe + bodyWeight * 55 / 500) * cont);
            case 20:
                return (int) ((rpe + bodyWeight * 88 / 500) * cont);
            case 21:
                return (int) ((rpe + bodyWeight * 10 / 500) * cont);
            // bodyWeight / 5 is integer division, so bodyWeight 73 adds 14; with rpe 20 and cont 3
            // the result is (20+14)*3 = 102.
            case 22:
                return (int) (((rpe + bodyWeight / 5)) * cont);
            // The cast applies to bodyWeight*cont before dividing, so the divide by 3 is on ints:
            // bodyWeight 70 and cont 10 give 700/3 = 233.
            case 23:
                return (int) (bodyWeight * cont) / 3;
            case 24:
                return (int) ((rpe + bodyWeight * 85 / 100) * cont);
            case 25:
                return (int) (bodyWeight * 40 / 100 * cont);
            case 26:
                return (int) rpe;
            // rpe is subtracted from bodyWeight here. When it equals or exceeds bodyWeight the
            // result is clamped to 0 instead of going negative; bodyWeight 70, rpe 20 and cont 5
            // give (70-20)*5 = 250.
            case 27:
                return (bodyWeight - rpe) > 0 ? (int) ((bodyWeight - rpe) * cont) : 0;
            case 28:
                return (int) (bodyWeight * cont / 4);
            // As in case 23, the cast happens before halving, so rpe 15 and cont 3 give 45/2 = 22.
            case 29:
                return (int) (rpe * cont) / 2;
            case 30:
                return (int) ((rpe + bodyWeight * 20 / 100) * cont);
            case 31:
                return (int) ((rpe + bodyWeight * 30 / 100) * cont);
            case 32:
                return (int) ((rpe + bodyWeight * 60 / 100) * cont);
            case 33:
                return (int) ((rpe + bodyWeight * 70 / 100) * cont);
            // A formula number with no case yields 0 instead of an error.
            default:
                return 0;
        }
    }

    /**
     * 计算有氧训练消耗
     */

    public double getCalData(int aerobicCalculaFormulas, double time, double rpe, double ratio, int speed, int indedx) {
        // Zero ratio and zero time are both replaced by 1, so the multiplying formulas never
        // return 0 just because one of these was unset. Negative values are kept.
        if (ratio == 0) {
            ratio = 1;
        }
        if (time == 0) {
            time = 1;
        }

        // Apart from formulas 1 and 5, every formula reads an entry chosen by speed from type1_met
        // or type2_met and divides it by 10. speed must be a valid index into that array, or the
        // lookup throws ArrayIndexOutOfBoundsException. Formula numbers without a case fall out of
        // the switch and return 0.
        switch (aerobicCalculaFormulas) {
            case 1:
                // Formula 1 passes rpe to getRunData as incline, ratio as speed and indedx as the
                // final multiplier.
                return getRunData(time, rpe, ratio, indedx);

            case 2:
            case 3:
            case 4:
                // Formulas 2, 3 and 4 share one expression with time divided by 60. Formula 13 is
                // the same expression with time divided by 3600, so for equal inputs its result is
                // 60 times smaller.
                return time / 60 * Helper.getIntegerArray(R.array.type1_met)[speed] / 10 * indedx;
            case 5:
                // Uses neither a table nor speed: time 1800 and indedx 70 give 1800*2*70/3600 =
                // 70.0.
                return time * 2 * indedx / 3600;
            case 6:
                // Formulas 6, 8, 9 and 12 ignore time and scale by ratio instead, differing only
                // in the factor 4.0, 3.0, 2.0 or 5.0. The double literal makes the division by 10
                // happen in floating point, so the table value is not truncated.
                return Helper.getIntegerArray(R.array.type2_met)[speed] * 4.0 / 10 * indedx * ratio / 3600;
            case 7:
                return time * Helper.getIntegerArray(R.array.type2_met)[speed] / 10 * indedx / 3600;
            case 8:
                return Helper.getIntegerArray(R.array.type2_met)[speed] * 3.0 / 10 * indedx * ratio / 3600;
            case 9:
                return Helper.getIntegerArray(R.array.type2_met)[speed] * 2.0 / 10 * indedx * ratio / 3600;
            case 10:
                return time * 1.5 * Helper.getIntegerArray(R.array.type2_met)[speed] / 10 * indedx / 3600;
            case 11:
                // time is halved, and the result is then scaled by rpe / (indedx / 2). indedx / 2
                // is integer division, so indedx 75 divides rpe by 37.
                return time / 2 * 1.5 * Helper.getIntegerArray(R.array.type2_met)[speed] / 10 * indedx / 3600 * (rpe / (indedx / 2));
            case 12:
                return Helper.getIntegerArray(R.array.type2_met)[speed] * 5.0 / 10 * indedx * ratio / 3600;
            case 13:
                return time / 3600 * Helper.getIntegerArray(R.array.type1_met)[speed] / 10 * indedx;
        }

        return 0;
    }

    /**
     * 饼状图getData
     */
    public Map<String, Integer> getpieCharMuscleData(Context mContext, List<ActionGroup> actionGroups) {
        // Seeds all nine muscle categories with 0 under their localized labels, so every category
        // appears even when nothing is added to it. The additions below look labels up in this map
        // and rely on the key already being present.
        Map<String, Integer> muscle = new HashMap<>();
        muscle.put(mContext.getString(R.string.chest), 0);
        muscle.put(mContext.getString(R.string.shoulder), 0);
        muscle.put(mContext.getString(R.string.back), 0);
        muscle.put(mContext.getString(R.string.hipleg), 0);
        muscle.put(mContext.getString(R.string.core), 0);
        muscle.put(mContext.getString(R.string.rotation), 0);
        muscle.put(mContext.getString(R.string.calf), 0);
        muscle.put(mContext.getString(R.string.arm), 0);
        muscle.put(mContext.getString(R.string.other), 0);
        // Null or empty input returns the seeded map of zeros.
        if (actionGroups == null || actionGroups.size() == 0) {
            return muscle;
        }
        for (ActionGroup actionGroup : actionGroups) {
            // Groups with agState 1 are left out of the totals.
            if (actionGroup.agState == 1) {
                continue;
            }
            // Only the first entry of _actionDataFN decides the split. When it has no muscle map
            // at all, the full calWeight goes to the other category, but only if calWeight is
            // positive. A group whose muscle map is present but empty, or whose action list is
            // null or empty, adds nothing.
            if (actionGroup._actionDataFN == null || actionGroup._actionDataFN.size() <= 0 || actionGroup._actionDataFN.get(0).muscle == null || actionGroup._actionDataFN.get(0).muscle.size() <= 0) {
                if (actionGroup._actionDataFN != null && actionGroup._actionDataFN.size() > 0 && actionGroup._actionDataFN.get(0).muscle == null && actionGroup.calWeight > 0) {
                    //                    没有肌肉分布时全部算到other上面
                    muscle.put(mContext.getString(R.string.other), muscle.get(mContext.getString(R.string.other)) + actionGroup.calWeight);
                }


            } else {
                // Each muscle entry holds a percentage of calWeight. Its key is a string resource
                // name, which is resolved to the localized label used by the seeded keys. The
                // share is computed in int arithmetic before 0.5 is added: calWeight 250 at 33
                // percent gives 8250/100 = 82, then 82.5, which casts to 82.
                int wPercent = actionGroup.calWeight;
                for (Map.Entry<String, Integer> entry : actionGroup._actionDataFN.get(0).muscle.entrySet()) {
                    try {
                        String type = mContext.getString(mContext.getResources().getIdentifier(entry.getKey(), "string", mContext.getPackageName()));
                        muscle.put(type, muscle.get(type) + (int) (wPercent * entry.getValue() / 100 + 0.5));
                    } catch (Exception e) {
                        Helper.log("MAP KEY == " + entry.getKey());
                    }

                }
            }
        }
        return muscle;
    }

    /**
     * Follows the pattern of getpieCharMuscleData with seventeen movement-type categories and no
     * per-entry split. Each counted group adds its whole calWeight to the one category named by
     * the first action's wtype.
     */
    public Map<String, Integer> getpieCharWTypeData(Context mContext, List<ActionGroup> actionGroups) {
        Map<String, Integer> muscle = new HashMap<>();
        muscle.put(mContext.getString(R.string.Upress), 0);
        muscle.put(mContext.getString(R.string.Upull), 0);
        muscle.put(mContext.getString(R.string.Hpress), 0);
        muscle.put(mContext.getString(R.string.Hpull), 0);
        muscle.put(mContext.getString(R.string.Vpress), 0);
        muscle.put(mContext.getString(R.string.Vpull), 0);
        muscle.put(mContext.getString(R.string.Lpress), 0);
        muscle.put(mContext.getString(R.string.Lpull), 0);
        muscle.put(mContext.getString(R.string.CoreAE), 0);
        muscle.put(mContext.getString(R.string.CoreInit), 0);
        muscle.put(mContext.getString(R.string.UpperLSJ), 0);
        muscle.put(mContext.getString(R.string.LowerLSJ), 0);
        muscle.put(mContext.getString(R.string.Plyometric), 0);
        muscle.put(mContext.getString(R.string.PowerTrn), 0);
        muscle.put(mContext.getString(R.string.Walk), 0);
        muscle.put(mContext.getString(R.string.Getup), 0);
        muscle.put(mContext.getString(R.string.mt_other), 0);
        if (actionGroups == null || actionGroups.size() == 0) {
            return muscle;
        }
        for (ActionGroup actionGroup : actionGroups) {
            if (actionGroup.agState == 1) {
                continue;
            }
            if (actionGroup._actionDataFN == null || actionGroup._actionDataFN.size() <= 0 || TextUtils.isEmpty(actionGroup._actionDataFN.get(0).wtype)) {

                // A null or empty wtype sends a positive calWeight to mt_other; a null or empty
                // action list adds nothing.
                if (actionGroup._actionDataFN != null && actionGroup._actionDataFN.size() > 0 && TextUtils.isEmpty(actionGroup._actionDataFN.get(0).wtype) && actionGroup.calWeight > 0) {
                    //                  other类型的消耗
                    muscle.put(mContext.getString(R.string.mt_other), muscle.get(mContext.getString(R.string.mt_other)) + actionGroup.calWeight);
                }


            } else {
                // Unlike the muscle version, this lookup has no try. A wtype that names no string
                // resource, or whose label is not a seeded key, throws out of the method.
                int dval = actionGroup.calWeight;
                String wType = mContext.getString(mContext.getResources().getIdentifier(actionGroup._actionDataFN.get(0).wtype, "string", mContext.getPackageName()));
                muscle.put(wType, muscle.get(wType) + dval);
            }
        }
        return muscle;
    }


    /**
     * Totals calWeight per tag, keyed by the first six a_tab_name labels, so that array needs at
     * least six entries.
     */
    public Map<String, Integer> getpieCharAtagData(Context mContext, List<ActionGroup> actionGroups) {
        Map<String, Integer> muscle = new HashMap<>();
        muscle.put(Helper.getStringArray(R.array.a_tab_name)[0], 0);
        muscle.put(Helper.getStringArray(R.array.a_tab_name)[1], 0);
        muscle.put(Helper.getStringArray(R.array.a_tab_name)[2], 0);
        muscle.put(Helper.getStringArray(R.array.a_tab_name)[3], 0);
        muscle.put(Helper.getStringArray(R.array.a_tab_name)[4], 0);
        muscle.put(Helper.getStringArray(R.array.a_tab_name)[5], 0);
        if (actionGroups == null || actionGroups.size() == 0) {
            return muscle;
        }
        for (ActionGroup actionGroup : actionGroups) {
            if (actionGroup.agState == 1) {
                continue;
            }
            // Groups with no actions, or with calWeight of zero or less, are skipped before the
            // tag is read.
            if (actionGroup._actionDataFN == null || actionGroup._actionDataFN.size() <= 0 || !(actionGroup.calWeight > 0)) {
                continue;
            }
            // Each case adds to the label whose index equals aTag; an aTag outside 0 to 5 is
            // ignored instead of throwing.
            switch (actionGroup.aTag) {
                case 5:
                    muscle.put(Helper.getStringArray(R.array.a_tab_name)[5], muscle.get(Helper.getStringArray(R.array.a_tab_name)[5]) + actionGroup.calWeight);
                    break;
                case 4:
                    muscle.put(Helper.getStringArray(R.array.a_tab_name)[4], muscle.get(Helper.getStringArray(R.array.a_tab_name)[4]) + actionGroup.calWeight);
                    break;
                case 3:
                    muscle.put(Helper.getStringArray(R.array.a_tab_name)[3], muscle.get(Helper.getStringArray(R.array.a_tab_name)[3]) + actionGroup.calWeight);
                    break;
                case 2:
                    muscle.put(Helper.getStringArray(R.array.a_tab_name)[2], muscle.get(Helper.getStringArray(R.array.a_tab_name)[2]) + actionGroup.calWeight);
                    break;
                case 1:
                    muscle.put(Helper.getStringArray(R.array.a_tab_name)[1], muscle.get(Helper.getStringArray(R.array.a_tab_name)[1]) + actionGroup.calWeight);
                    break;
                case 0:
                    muscle.put(Helper.getStringArray(R.array.a_tab_name)[0], muscle.get(Helper.getStringArray(R.array.a_tab_name)[0]) + actionGroup.calWeight);
                    break;
                default:
                    break;
            }

        }
        return muscle;
    }


    /**
     * Builds per-category maps of ReportActionData keyed by nornetroActionId. Muscle and wtype
     * buckets use the raw keys from the data, while aTag buckets use the localized a_tab_name
     * texts. Every muscle key and every non-blank wtype must be one of the keys put here;
     * otherwise _result.get returns null and the chained call throws.
     */
    public Map<String, Map<String, ReportActionData>> getPieActionData(List<Map.Entry<String, List<WorkSheet>>> lists) {
        // One map holds three families of buckets side by side: nine muscle keys, seventeen wtype
        // keys and the six a_tab_name labels. Inside a bucket, entries are keyed by
        // nornetroActionId, so repeats of the same action across days merge into one
        // ReportActionData.
        Map<String, Map<String, ReportActionData>> _result = new HashMap<>();
        _result.put("chest", new HashMap<String, ReportActionData>());
        _result.put("shoulder", new HashMap<String, ReportActionData>());
        _result.put("back", new HashMap<String, ReportActionData>());
        _result.put("hipleg", new HashMap<String, ReportActionData>());
        _result.put("core", new HashMap<String, ReportActionData>());
        _result.put("rotation", new HashMap<String, ReportActionData>());
        _result.put("calf", new HashMap<String, ReportActionData>());
        _result.put("arm", new HashMap<String, ReportActionData>());
        _result.put("other", new HashMap<String, ReportActionData>());

        _result.put("Upress", new HashMap<String, ReportActionData>());
        _result.put("Upull", new HashMap<String, ReportActionData>());
        _result.put("Hpress", new HashMap<String, ReportActionData>());

        _result.put("Hpull", new HashMap<String, ReportActionData>());
        _result.put("Vpress", new HashMap<String, ReportActionData>());
        _result.put("Vpull", new HashMap<String, ReportActionData>());
        _result.put("Lpress", new HashMap<String, ReportActionData>());
        _result.put("Lpull", new HashMap<String, ReportActionData>());
        _result.put("CoreAE", new HashMap<String, ReportActionData>());
        _result.put("CoreInit", new HashMap<String, ReportActionData>());
        _result.put("UpperLSJ", new HashMap<String, ReportActionData>());
        _result.put("LowerLSJ", new HashMap<String, ReportActionData>());
        _result.put("Plyometric", new HashMap<String, ReportActionData>());
        _result.put("PowerTrn", new HashMap<String, ReportActionData>());
        _result.put("Walk", new HashMap<String, ReportActionData>());
        _result.put("Getup", new HashMap<String, ReportActionData>());
        _result.put("mt_other", new HashMap<String, ReportActionData>());

        _result.put(Helper.getStringArray(R.array.a_tab_name)[0], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[1], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[2], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[3], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[4], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[5], new HashMap<String, ReportActionData>());
        // lists itself must be non-null. Entries with null or empty worksheet lists, and
        // worksheets without actionGroups, are skipped.
        for (Map.Entry<String, List<WorkSheet>> workSheetList : lists) {
            if (workSheetList.getValue() != null && workSheetList.getValue().size() > 0) {
                //                开始遍历对象
                for (WorkSheet workSheet : workSheetList.getValue()) {
                    if (workSheet.actionGroups == null) {
                        continue;
                    }
                    for (ActionGroup actionGroup : workSheet.actionGroups) {
                        // The tag bucket is updated for every group, including those with agState
                        // 1, and aTag must be a valid index into a_tab_name. When an entry for the
                        // id exists, its calWeight grows in place; otherwise a new one copies the
                        // group's display fields. So the name, image, owner and _actionDataFN kept
                        // for an id come from the first group seen with it.
                        if(_result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).get(actionGroup.nornetroActionId)!=null && _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).containsKey(actionGroup.nornetroActionId)){
                            ReportActionData nshData = _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).get(actionGroup.nornetroActionId);
                            nshData.calWeight += actionGroup.calWeight;
                            _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).put(actionGroup.nornetroActionId, nshData);
                        }else{
                            ReportActionData nshData = new ReportActionData();
                            nshData.actImageUrl = actionGroup.actImageUrl;
                            nshData.actionName = actionGroup.actionName;
                            nshData.actionNameEN = actionGroup.actionNameEN;
                            nshData.nornetroActionId = actionGroup.nornetroActionId;
                            nshData.calWeight += actionGroup.calWeight;
                            nshData.ownerId = actionGroup.ownerId;
                            nshData._actionDataFN = actionGroup._actionDataFN;
                            _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).put(actionGroup.nornetroActionId, nshData);
                        }
                        // Only groups whose agState is not 1 reach a wtype bucket; the tag and
                        // muscle buckets count them regardless.
                        if(actionGroup.agState != 1){
                            // A blank wtype files the group under mt_other with its full
                            // calWeight.
                            if (!TextUtils.isEmpty(actionGroup._actionDataFN.get(0).wtype)) {
                                if(_result.get(actionGroup._actionDataFN.get(0).wtype).get(actionGroup.nornetroActionId)!=null && _result.get(actionGroup._actionDataFN.get(0).wtype).containsKey(actionGroup.nornetroActionId)){
                                    ReportActionData nshData = _result.get(actionGroup._actionDataFN.get(0).wtype).get(actionGroup.nornetroActionId);
                                    nshData.calWeight += actionGroup.calWeight;
                                    _result.get(actionGroup._actionDataFN.get(0).wtype).put(actionGroup.nornetroActionId, nshData);
                                }else{
                                    ReportActionData nshData = new ReportActionData();
                                    nshData.actImageUrl = actionGroup.actImageUrl;
                                    nshData.actionName = actionGroup.actionName;
                                    nshData.actionNameEN = actionGroup.actionNameEN;
                                    nshData.nornetroActionId = actionGroup.nornetroActionId;
                                    nshData.calWeight += actionGroup.calWeight;
                                    nshData.ownerId = actionGroup.ownerId;
                                    nshData._actionDataFN = actionGroup._actionDataFN;
                                    _result.get(actionGroup._actionDataFN.get(0).wtype).put(actionGroup.nornetroActionId, nshData);
                                }
                            } else {
                                if(_result.get("mt_other").get(actionGroup.nornetroActionId)!=null && _result.get("mt_other").containsKey(actionGroup.nornetroActionId)){
                                    ReportActionData nshData = _result.get("mt_other").get(actionGroup.nornetroActionId);
                                    nshData.calWeight += actionGroup.calWeight;
                                    _result.get("mt_other").put(actionGroup.nornetroActionId, nshData);

                                }else{
                                    ReportActionData nshData = new ReportActionData();
                                    nshData.actImageUrl = actionGroup.actImageUrl;
                                    nshData.actionName = actionGroup.actionName;
                                    nshData.actionNameEN = actionGroup.actionNameEN;
                                    nshData.nornetroActionId = actionGroup.nornetroActionId;
                                    nshData.calWeight += actionGroup.calWeight;
                                    nshData.ownerId = actionGroup.ownerId;
                                    nshData._actionDataFN = actionGroup._actionDataFN;
                                    _result.get("mt_other").put(actionGroup.nornetroActionId, nshData);
                                }
                            }
                        }
                        // The first action's muscle map is read for every group, so every group
                        // needs a non-empty _actionDataFN. Each muscle key gets its share with the
                        // same int-then-round arithmetic as getpieCharMuscleData, so calWeight 200
                        // at 45 percent adds 90. Unlike that method, an empty map also sends the
                        // full calWeight to the raw other key.
                        if(actionGroup._actionDataFN.get(0).muscle != null && actionGroup._actionDataFN.get(0).muscle.size() >0){
                            for (Map.Entry<String, Integer> entry : actionGroup._actionDataFN.get(0).muscle.entrySet()) {
                                if(_result.get(entry.getKey()).get(actionGroup.nornetroActionId)!=null && _result.get(entry.getKey()).containsKey(actionGroup.nornetroActionId)){
                                    ReportActionData nshData = _result.get(entry.getKey()).get(actionGroup.nornetroActionId);
                                    nshData.calWeight += (int)(actionGroup.calWeight * entry.getValue() / 100 + 0.5);
                                    _result.get(entry.getKey()).put(actionGroup.nornetroActionId, nshData);
                                }else{
                                    ReportActionData nshData = new ReportActionData();
                                    nshData.actImageUrl = actionGroup.actImageUrl;
                                    nshData.actionName = actionGroup.actionName;

                                    nshData.actionNameEN = actionGroup.actionNameEN;
                                    nshData.nornetroActionId = actionGroup.nornetroActionId;
                                    nshData.calWeight += (int)(actionGroup.calWeight * entry.getValue() / 100 + 0.5);
                                    nshData.ownerId = actionGroup.ownerId;
                                    nshData._actionDataFN = actionGroup._actionDataFN;
                                    _result.get(entry.getKey()).put(actionGroup.nornetroActionId, nshData);
                                }
                            }
                        }else{
                            if(_result.get("other").get(actionGroup.nornetroActionId)!=null && _result.get("other").containsKey(actionGroup.nornetroActionId)){
                                ReportActionData nshData = _result.get("other").get(actionGroup.nornetroActionId);
                                nshData.calWeight += actionGroup.calWeight;
                                _result.get("other").put(actionGroup.nornetroActionId, nshData);
                            }else {
                                ReportActionData nshData = new ReportActionData();
                                nshData.actImageUrl = actionGroup.actImageUrl;
                                nshData.actionName = actionGroup.actionName;
                                nshData.actionNameEN = actionGroup.actionNameEN;
                                nshData.nornetroActionId = actionGroup.nornetroActionId;
                                nshData.calWeight += actionGroup.calWeight;
                                nshData.ownerId = actionGroup.ownerId;
                                nshData._actionDataFN = actionGroup._actionDataFN;
                                _result.get("other").put(actionGroup.nornetroActionId, nshData);
                            }
                        }
                    }
                }
            }
        }
        return _result;
    }

    /**
     * Performs the same bucketing as getPieActionData over one flat list of worksheets instead of
     * date-keyed lists. The list must be non-null; worksheets without actionGroups are skipped.
     */
    public Map<String, Map<String, ReportActionData>> getPieActionDataByOneDay(List<WorkSheet> workSheet)  {
        Map<String, Map<String, ReportActionData>> _result = new HashMap<>();
        _result.put("chest", new HashMap<String, ReportActionData>());
        _result.put("shoulder", new HashMap<String, ReportActionData>());
        _result.put("back", new HashMap<String, ReportActionData>());
        _result.put("hipleg", new HashMap<String, ReportActionData>());
        _result.put("core", new HashMap<String, ReportActionData>());
        _result.put("rotation", new HashMap<String, ReportActionData>());
        _result.put("calf", new HashMap<String, ReportActionData>());
        _result.put("arm", new HashMap<String, ReportActionData>());
        _result.put("other", new HashMap<String, ReportActionData>());

        _result.put("Upress", new HashMap<String, ReportActionData>());
        _result.put("Upull", new HashMap<String, ReportActionData>());
        _result.put("Hpress", new HashMap<String, ReportActionData>());

        _result.put("Hpull", new HashMap<String, ReportActionData>());
        _result.put("Vpress", new HashMap<String, ReportActionData>());
        _result.put("Vpull", new HashMap<String, ReportActionData>());
        _result.put("Lpress", new HashMap<String, ReportActionData>());
        _result.put("Lpull", new HashMap<String, ReportActionData>());
        _result.put("CoreAE", new HashMap<String, ReportActionData>());
        _result.put("CoreInit", new HashMap<String, ReportActionData>());
        _result.put("UpperLSJ", new HashMap<String, ReportActionData>());
        _result.put("LowerLSJ", new HashMap<String, ReportActionData>());
        _result.put("Plyometric", new HashMap<String, ReportActionData>());
        _result.put("PowerTrn", new HashMap<String, ReportActionData>());
        _result.put("Walk", new HashMap<String, ReportActionData>());
        _result.put("Getup", new HashMap<String, ReportActionData>());
        _result.put("mt_other", new HashMap<String, ReportActionData>());

        _result.put(Helper.getStringArray(R.array.a_tab_name)[0], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[1], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[2], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[3], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[4], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[5], new HashMap<String, ReportActionData>());
        for (WorkSheet ws : workSheet) {
            if (ws.actionGroups == null) {
                continue;
            }
            for (ActionGroup actionGroup : ws.actionGroups) {
                // Every group reaches its tag bucket whatever its agState. A repeated
                // nornetroActionId adds to the entry created by the first group with that id.
                if(_result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).get(actionGroup.nornetroActionId)!=null && _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).containsKey(actionGroup.nornetroActionId)){
                    ReportActionData nshData = _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).get(actionGroup.nornetroActionId);
                    nshData.calWeight += actionGroup.calWeight;
                    _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).put(actionGroup.nornetroActionId, nshData);
                }else{
                    ReportActionData nshData = new ReportActionData();
                    nshData.actImageUrl = actionGroup.actImageUrl;
                    nshData.actionName = actionGroup.actionName;
                    nshData.actionNameEN = actionGroup.actionNameEN;
                    nshData.nornetroActionId = actionGroup.nornetroActionId;
                    nshData.calWeight += actionGroup.calWeight;
                    nshData.ownerId = actionGroup.ownerId;
                    nshData._actionDataFN = actionGroup._actionDataFN;
                    _result.get(Helper.getStringArray(R.array.a_tab_name)[actionGroup.aTag]).put(actionGroup.nornetroActionId, nshData);
                }
                // agState 1 keeps a group out of the wtype buckets only; a blank wtype goes to
                // mt_other.
                if(actionGroup.agState != 1){
                    if (!TextUtils.isEmpty(actionGroup._actionDataFN.get(0).wtype)) {
                        if(_result.get(actionGroup._actionDataFN.get(0).wtype).get(actionGroup.nornetroActionId)!=null && _result.get(actionGroup._actionDataFN.get(0).wtype).containsKey(actionGroup.nornetroActionId)){
                            ReportActionData nshData = _result.get(actionGroup._actionDataFN.get(0).wtype).get(actionGroup.nornetroActionId);
                            nshData.calWeight += actionGroup.calWeight;
                            _result.get(actionGroup._actionDataFN.get(0).wtype).put(actionGroup.nornetroActionId, nshData);
                        }else{
                            ReportActionData nshData = new ReportActionData();
                            nshData.actImageUrl = actionGroup.actImageUrl;
                            nshData.actionName = actionGroup.actionName;
                            nshData.actionNameEN = actionGroup.actionNameEN;
                            nshData.nornetroActionId = actionGroup.nornetroActionId;
                            nshData.calWeight += actionGroup.calWeight;
                            nshData.ownerId = actionGroup.ownerId;
                            nshData._actionDataFN = actionGroup._actionDataFN;
                            _result.get(actionGroup._actionDataFN.get(0).wtype).put(actionGroup.nornetroActionId, nshData);
                        }
                    } else {
                        if(_result.get("mt_other").get(actionGroup.nornetroActionId)!=null && _result.get("mt_other").containsKey(actionGroup.nornetroActionId)){
                            ReportActionData nshData = _result.get("mt_other").get(actionGroup.nornetroActionId);
                            nshData.calWeight += actionGroup.calWeight;
                            _result.get("mt_other").put(actionGroup.nornetroActionId, nshData);

                        }else{
                            ReportActionData nshData = new ReportActionData();
                            nshData.actImageUrl = actionGroup.actImageUrl;
                            nshData.actionName = actionGroup.actionName;
                            nshData.actionNameEN = actionGroup.actionNameEN;
                            nshData.nornetroActionId = actionGroup.nornetroActionId;
                            nshData.calWeight += actionGroup.calWeight;
                            nshData.ownerId = actionGroup.ownerId;
                            nshData._actionDataFN = actionGroup._actionDataFN;
                            _result.get("mt_other").put(actionGroup.nornetroActionId, nshData);
                        }
                    }
                }
                // Muscle shares use the same int-then-round arithmetic. An absent or empty muscle
                // map sends the full calWeight to other.
                if(actionGroup._actionDataFN.get(0).muscle != null && actionGroup._actionDataFN.get(0).muscle.size() >0){
                    for (Map.Entry<String, Integer> entry : actionGroup._actionDataFN.get(0).muscle.entrySet()) {
                        if(_result.get(entry.getKey()).get(actionGroup.nornetroActionId)!=null && _result.get(entry.getKey()).containsKey(actionGroup.nornetroActionId)){
                            ReportActionData nshData = _result.get(entry.getKey()).get(actionGroup.nornetroActionId);
                            nshData.calWeight += (int)(actionGroup.calWeight * entry.getValue() / 100 + 0.5);
                            _result.get(entry.getKey()).put(actionGroup.nornetroActionId, nshData);
                        }else{
                            ReportActionData nshData = new ReportActionData();
                            nshData.actImageUrl = actionGroup.actImageUrl;
                            nshData.actionName = actionGroup.actionName;
                            nshData.actionNameEN = actionGroup.actionNameEN;
                            nshData.nornetroActionId = actionGroup.nornetroActionId;
                            nshData.calWeight += (int)(actionGroup.calWeight * entry.getValue() / 100 + 0.5);
                            nshData.ownerId = actionGroup.ownerId;
                            nshData._actionDataFN = actionGroup._actionDataFN;
                            _result.get(entry.getKey()).put(actionGroup.nornetroActionId, nshData);
                        }
                    }
                }else{
                    if(_result.get("other").get(actionGroup.nornetroActionId)!=null && _result.get("other").containsKey(actionGroup.nornetroActionId)){
                        ReportActionData nshData = _result.get("other").get(actionGroup.nornetroActionId);
                        nshData.calWeight += actionGroup.calWeight;
                        _result.get("other").put(actionGroup.nornetroActionId, nshData);
                    }else {
                        ReportActionData nshData = new ReportActionData();
                        nshData.actImageUrl = actionGroup.actImageUrl;
                        nshData.actionName = actionGroup.actionName;
                        nshData.actionNameEN = actionGroup.actionNameEN;
                        nshData.nornetroActionId = actionGroup.nornetroActionId;
                        nshData.calWeight += actionGroup.calWeight;
                        nshData.ownerId = actionGroup.ownerId;
                        nshData._actionDataFN = actionGroup._actionDataFN;
                        _result.get("other").put(actionGroup.nornetroActionId, nshData);
                    }
                }
            }
        }
        return _result;
    }

    public Map<String, Map<String, ReportActionData>> getPieAtagActionData(List<Map.Entry<String, List<WorkSheet>>> lists) {
        Map<String, Map<String, ReportActionData>> _result = new HashMap<>();
        // Builds only the six tag buckets keyed by a_tab_name labels, so the array needs at least
        // six entries.
        _result.put(Helper.getStringArray(R.array.a_tab_name)[0], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[1], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[2], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[3], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[4], new HashMap<String, ReportActionData>());
        _result.put(Helper.getStringArray(R.array.a_tab_name)[5], new HashMap<String, ReportActionData>());

        // Skips null or empty worksheet lists and worksheets with no actionGroups; lists itself
        // must be non-null.
        for (Map.Entry<String, List<WorkSheet>> workSheetList : lists) {
            if (workSheetList.getValue() != null && workSheetList.getValue().size() > 0) {
                //开始遍历对象
                for (WorkSheet workSheet : workSheetList.getValue()) {
                    if (workSheet.actionGroups == null) {
                        continue;
                    }
                    for (ActionGroup actionGroup : workSheet.actionGroups) {
                        // A new entry replaces any earlier one with the same nornetroActionId.
                        // calWeight therefore holds only the last group's value, not a sum as in
                        // getPieActionData.
                        if (actionGroup.agState != 1) {
                            // Groups with agState 1 never get here, so unlike getPieActionData
                            // this tag view leaves them out entirely.
                            ReportActionData nshData = new ReportActionData();
                            nshData.actImageUrl = actionGroup.actImageUrl;
                            nshData.actionName = actionGroup.actionName;
                            nshData.actionNameEN = actionGroup.actionNameEN;

                            nshData.nornetroActionId = actionGroup.nornetroActionId;
                            nshData.calWeight += actionGroup.calWeight;
                            nshData.ownerId = actionGroup.ownerId;
                            nshData._actionDataFN = actionGroup._actionDataFN;
                            // aTag picks the bucket by the same index into a_tab_name. A value
                            // outside 0 to 5 matches no case, so the new entry is built and then
                            // dropped.
                            switch (actionGroup.aTag) {
                                case 5:
                                    _result.get(Helper.getStringArray(R.array.a_tab_name)[5]).put(actionGroup.nornetroActionId, nshData);
                                    break;
                                case 4:
                                    _result.get(Helper.getStringArray(R.array.a_tab_name)[4]).put(actionGroup.nornetroActionId, nshData);
                                    break;
                                case 3:
                                    _result.get(Helper.getStringArray(R.array.a_tab_name)[3]).put(actionGroup.nornetroActionId, nshData);
                                    break;
                                case 2:
                                    _result.get(Helper.getStringArray(R.array.a_tab_name)[2]).put(actionGroup.nornetroActionId, nshData);
                                    break;
                                case 1:
                                    _result.get(Helper.getStringArray(R.array.a_tab_name)[1]).put(actionGroup.nornetroActionId, nshData);
                                    break;
                                case 0:
                                    _result.get(Helper.getStringArray(R.array.a_tab_name)[0]).put(actionGroup.nornetroActionId, nshData);
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return _result;
    }

    //    计算当前训练的iie值
    public AutoEngValueData[] autoEngValue(ActionData actionData, AutoEngValueData[] autoEngValueData) {
        // iie is the doubled rpe, so only rpe values 1 to 5 land on a banded case below. Any other
        // rpe, 0 included, leaves the group in band 0. time is built in seconds from duration or
        // operation, depending on the units.
        int iie = 0;
        double time = 0;
        String operUnit = actionData.operationUnit;
        String timeUnit = actionData.durationUnit;
        iie = actionData.rpe * 2;
        if (!TextUtils.isEmpty(operUnit)) {
            // For level or speed work, durationUnit must be non-null, and only min or second set a
            // time. Any other duration unit leaves time at 0.
            if (operUnit.equals("level") || operUnit.equals("speed")) {
                if (timeUnit.equals("min")) {
                    time = actionData.duration * 60;
                } else if (timeUnit.equals("second")) {
                    time = actionData.duration;
                }
            } else {
                // For other operation units, an empty duration unit leaves time at 0. When the
                // duration unit is neither min nor second, time comes from operation: taken as is
                // when loadUnit and durationUnit are both cm, otherwise three per operation, so 12
                // gives 36. loadUnit must be non-null on that path.
                if (!TextUtils.isEmpty(timeUnit)) {
                    if (timeUnit.equals("min")) {
                        time = actionData.duration * 60;
                    } else if (timeUnit.equals("second")) {
                        time = actionData.duration;
                    } else {
                        if (actionData.loadUnit.equals("cm") && timeUnit.equals("cm")) {
                            time = actionData.operation;
                        } else {
                            time = actionData.operation * 3;
                        }
                    }
                }
            }

        } else {
            // With no operation unit, durationUnit must be non-null. A duration unit of m gives a
            // fixed 20 whatever the duration, and any other unit leaves time at 0.
            if (timeUnit.equals("second")) {
                time = actionData.duration;
            } else if (timeUnit.equals("min")) {
                time = actionData.duration * 60;
            } else if (timeUnit.equals("m")) {
                time = 20;
            }
        }
        // 不在任何区间时归入第0档
        int level = 0;
        // Each iie has its own cut points, and the upper edges of bands 1 to 3 fall as iie rises.
        // For iie 6, 60 seconds lies in 48 to 168 and gives band 3. The ranges use whole-number
        // edges, so with iie 2 a time of 10.5 matches none of them.
        switch (iie) {
            case 2:
                if (time <= 10) {
                    level = 0;
                } else if (time >= 11 && time <= 22) {
                    level = 1;
                } else if (time >= 23 && time <= 83) {
                    level = 2;
                } else if (time >= 84 && time <= 204) {
                    level = 3;
                } else if (time > 204) {
                    level = 4;
                }
                break;
            case 4:
                if (time <= 10) {
                    level = 0;
                } else if (time >= 11 && time <= 20) {
                    level = 1;
                } else if (time >= 21 && time <= 59) {
                    level = 2;
                } else if (time >= 60 && time <= 180) {
                    level = 3;
                } else if (time > 180) {
                    level = 4;
                }
                break;
            case 6:
                if (time <= 10) {
                    level = 0;
                } else if (time >= 11 && time <= 18) {
                    level = 1;
                } else if (time >= 19 && time <= 47) {
                    level = 2;
                } else if (time >= 48 && time <= 168) {
                    level = 3;
                } else if (time > 168) {
                    level = 4;
                }
                break;
            case 8:
                if (time <= 10) {
                    level = 0;
                } else if (time >= 11 && time <= 16) {
                    level = 1;
                } else if (time >= 17 && time <= 35) {
                    level = 2;
                } else if (time >= 36 && time <= 156) {
                    level = 3;
                } else if (time > 156) {
                    level = 4;
                }
                break;
            case 10:
                if (time <= 10) {
                    level = 0;
                } else if (time >= 11 && time <= 14) {
                    level = 1;
                } else if (time >= 15 && time <= 23) {
                    level = 2;
                } else if (time >= 24 && time <= 144) {
                    level = 3;
                } else if (time > 144) {
                    level = 4;
                }
                break;
        }
        // autoEngValueData needs at least five entries with non-null rpeData, because band 4 is
        // the highest index used. The band's totalTime grows in minutes, so 60 seconds adds 1.0.
        autoEngValueData[level].rpeData.add(iie);
        autoEngValueData[level].totalTime += time / 60;

        return autoEngValueData;
    }


    /**
     * 获得不展示的该iie的总时间
     */
    public AutoEngValueData[] autoEngValueNoShow(ActionData actionData, AutoEngValueData[] autoEngValueData, int i) {
        int iie = 0;
        double time = 0;
        String operUnit = actionData.operationUnit;
        String timeUnit = actionData.durationUnit;
        // Unlike autoEngValue, iie comes from a fixed table instead of doubling. rpe values 1 to 5
        // map to 2, 5, 8, 9 and 10; 0 and any other value map to 0.
        switch (actionData.rpe) {
            case 0:
                iie = 0;
                break;
            case 1:
                iie = 2;
                break;
            case 2:
                iie = 5;
                break;
            case 3:
                iie = 8;
                break;
            case 4:
                iie = 9;
                break;
            case 5:
                iie = 10;
                break;
            default:
                iie = 0;
        }
        if (!TextUtils.isEmpty(operUnit)) {
            if (operUnit.equals("level") || operUnit.equals("speed")) {
                if (timeUnit.equals("min")) {
                    time = actionData.duration * 60;
                } else if (timeUnit.equals("second")) {
                    time = actionData.duration;
                }
            } else {
                // For other operation units, time is duration times operation when duration is in
                // min or second, so duration 30 in seconds with operation 4 gives 120. Any other
                // duration unit takes operation as is when loadUnit and durationUnit are both cm
                // or both inch, and three per operation otherwise. An empty duration unit also
                // gives three per operation.
                if (!TextUtils.isEmpty(timeUnit)) {
                    if (timeUnit.equals("min")) {
                        time = actionData.duration * 60 * actionData.operation;

                    } else if (timeUnit.equals("second")) {
                        time = actionData.duration * actionData.operation;
                    } else {
                        if (actionData.loadUnit.equals("cm") && timeUnit.equals("cm")) {
                            time = actionData.operation;
                        } else if (actionData.loadUnit.equals("inch") && timeUnit.equals("inch")) {
                            time = actionData.operation;
                        } else {
                            time = actionData.operation * 3;
                        }
                    }
                } else {
                    time = actionData.operation * 3;
                }
            }

        } else {
            if (timeUnit.equals("second")) {
                time = actionData.duration;
            } else if (timeUnit.equals("min")) {
                time = actionData.duration * 60;
            } else if (timeUnit.equals("m")) {
                // A duration unit of m divides duration by 1.5 instead of using the fixed 20 from
                // autoEngValue, so duration 300 gives 200.
                time = actionData.duration / 1.5;
            }
        }
        // The caller picks slot i instead of a computed band, and totalTime grows by raw seconds,
        // whereas autoEngValue adds minutes. i must be a valid index, and that slot's rpeData must
        // be non-null.
        autoEngValueData[i].rpeData.add(iie);
        autoEngValueData[i].totalTime += time;
        return autoEngValueData;
    }

    //    计算数组中的平均值
    public int avgIntList(List<Integer> values) {

        // An empty list returns 1, not 0. values must be non-null and hold no null elements.
        int sum = 0;
        if (values.size() == 0) {
            return 1;
        }
        for (Integer value : values) {
            sum += value;
        }
        // sum / values.size() is integer division done before Math.round, so the mean is
        // truncated: [1, 2] gives 3/2 = 1.
        return Math.round(sum / values.size());
    }

    /**
     * 按周和按月分组报表数据
     */
    public ArrayList[] parseReportData(List<Map.Entry<String, List<WorkSheet>>> data) {
        // Each key is parsed as yyyy-MM-dd. A key that does not parse leaves keyDate null, and
        // mCalendar.setTime then throws.
        final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        // Index 0 receives the week groups and index 1 the month groups. The input is read in
        // order, and the first key of each run becomes the start of its group, so the groups
        // follow the order of the input.
        ArrayList[] _result = new ArrayList[2];
        Calendar mCalendar = (Calendar) Calendar.getInstance().clone(); //日历
        Map<String, List<WorkSheet>> resultDay = new HashMap<>();
        Map<String, List<WorkSheet>> resultMonth = new HashMap<>();
        List<WorkSheet> resultDayTmp = new ArrayList<>();
        List<WorkSheet> resultMonthTmp = new ArrayList<>();
        int countDayOfWeek = 0;
        String dayOfWeekStart = null;
        String monthOfYearStart = null;
        // An empty data list skips the loop and returns two empty lists.
        for (int i = 0; i < data.size(); i++) {
            StringBuilder keyFormat = new StringBuilder(data.get(i).getKey());

            // dayOfWeekStart is cleared after each week is stored, so the next entry opens a new
            // week key.
            if (TextUtils.isEmpty(dayOfWeekStart)) {
                dayOfWeekStart = keyFormat.toString();
            }
            // The month key is the yyyy-MM prefix of the first key; a key shorter than seven
            // characters makes substring throw.
            if (TextUtils.isEmpty(monthOfYearStart)) {
                monthOfYearStart = keyFormat.toString().substring(0, 7);
            }
            Date keyDate = null;
            try {
                keyDate = dfDate.parse(data.get(i).getKey());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Each entry's value must be non-null, because addAll is called on it.
            resultDayTmp.addAll(data.get(i).getValue());
            countDayOfWeek++;
            mCalendar.setTime(keyDate);
            // A week closes on a Friday entry or on the last entry. Its key is start~end, or only
            // the one date when the week holds a single entry, as when a run opens on a Friday.
            // Storing into a HashMap means a repeated week key replaces the earlier list.
            if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY || i == data.size() - 1) {
                StringBuilder weekKey = new StringBuilder(dayOfWeekStart);
                if (countDayOfWeek != 1) {
                    weekKey.append("~").append(data.get(i).getKey());
                }
                resultDay.put(weekKey.toString(), resultDayTmp);
                resultDayTmp = new ArrayList<>();
                countDayOfWeek = 0;
                dayOfWeekStart = null;
            }
            // On a month change, the days gathered so far are stored under the previous month. The
            // current day is added afterwards, so it opens the new month's list. On the last entry
            // the list holding that day is stored, so it is not lost when the loop ends.
            if (!monthOfYearStart.equals(data.get(i).getKey().substring(0, 7))) {
                resultMonth.put(monthOfYearStart, resultMonthTmp);

                resultMonthTmp = new ArrayList<>();
                monthOfYearStart = keyFormat.toString().substring(0, 7);
            }
            resultMonthTmp.addAll(data.get(i).getValue());
            if (i == data.size() - 1) {
                resultMonth.put(monthOfYearStart, resultMonthTmp);
            }
        }

        // Neither HashMap keeps insertion order, so the entries are sorted by key string.
        // Zero-padded yyyy-MM-dd and yyyy-MM keys sort lexically in date order, and week keys sort
        // by their start date.
        ArrayList<Map.Entry<String, List<WorkSheet>>> foodSourceWeekList = new ArrayList<>(resultDay.entrySet());

        ArrayList<Map.Entry<String, List<WorkSheet>>> foodSourceMonthList = new ArrayList<>(resultMonth.entrySet());


        Collections.sort(foodSourceWeekList, new Comparator<Map.Entry<String, List<WorkSheet>>>() {
            public int compare(Map.Entry<String, List<WorkSheet>> o1, Map.Entry<String, List<WorkSheet>> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }

        });

        Collections.sort(foodSourceMonthList, new Comparator<Map.Entry<String, List<WorkSheet>>>() {
            public int compare(Map.Entry<String, List<WorkSheet>> o1, Map.Entry<String, List<WorkSheet>> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }

        });
        _result[0] = foodSourceWeekList;
        _result[1] = foodSourceMonthList;
        return _result;
    }


    /**
     * 每7天分为一组
     */
    public List<Map.Entry<String, List<WorkSheet>>> parseReportData4Week(List<Map.Entry<String, List<WorkSheet>>> data) {
        // Groups by position instead of by calendar: indices 0 to 6 form the first group, 7 to 13
        // the next, and a shorter final group takes what remains. Ten entries therefore give
        // groups of seven and three.
        Map<String, List<WorkSheet>> resultDay = new HashMap<>();
        List<WorkSheet> resultDayTmp = new ArrayList<>();
        String dayOfWeekStart = null;
        for (int i = 0; i < data.size(); i++) {
            StringBuilder keyFormat = new StringBuilder(data.get(i).getKey());

            if (TextUtils.isEmpty(dayOfWeekStart)) {
                dayOfWeekStart = keyFormat.toString();
            }

            resultDayTmp.addAll(data.get(i).getValue());

            if (i % 7 == 6 || i == data.size() - 1) {
                // Every key has the form first~last, even a one-entry final group, which repeats
                // its key on both sides. No date parsing happens here, so the keys need not be
                // valid dates.
                resultDay.put(dayOfWeekStart + "~" + data.get(i).getKey(), resultDayTmp);
                resultDayTmp = new ArrayList<>();
                dayOfWeekStart = null;
            }

        }

        // Sorted by key string because the HashMap has no order; keys that begin with yyyy-MM-dd
        // dates come out in date order.
        ArrayList<Map.Entry<String, List<WorkSheet>>> foodSourceWeekList = new ArrayList<>(resultDay.entrySet());


        Collections.sort(foodSourceWeekList, new Comparator<Map.Entry<String, List<WorkSheet>>>() {
            public int compare(Map.Entry<String, List<WorkSheet>> o1, Map.Entry<String, List<WorkSheet>> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }

        });
        return foodSourceWeekList;
    }


    public LevelData getLevelData(int STRENGTH, int ENDURANCE) {
        LevelData levelData = new LevelData();
        int MAXLEVEL = 100;

        // Each STRENGTH point counts 937 and each ENDURANCE point counts 93.
        int exp = 937 * STRENGTH + 93 * ENDURANCE;

        // The level is the first i whose cube exceeds exp; ex is the progress past the previous
        // cube, and maxEx is the gap between the two cubes. STRENGTH 1 with ENDURANCE 0 gives exp
        // 937: 9^3 = 729 and 10^3 = 1000, so lv 10, ex 208, maxEx 271. exp 0 gives lv 1, ex 0,
        // maxEx 1, and a negative exp gives lv 1 with a negative ex.
        for (int i = 1; i <= MAXLEVEL; i++) {
            int nowLevelExp = (int) Math.pow(i, 3);
            if (nowLevelExp > exp) {
                int lastLevelExp = (int) Math.pow(i - 1, 3);
                levelData.ex = exp - lastLevelExp;
                levelData.maxEx = nowLevelExp - lastLevelExp;
                levelData.lv = i;
                break;
            } else {
                // Reached only when exp is at least 100^3 = 1,000,000. The level is capped at 100,
                // and ex and maxEx are both set to 100, so they are equal.
                if (i == MAXLEVEL) {
                    levelData.ex = MAXLEVEL;
                    levelData.maxEx = MAXLEVEL;
                    levelData.lv = MAXLEVEL;
                    break;
                }
            }
        }
        return levelData;
    }

    /**
     * Private and called only by formula 1 of getCalData. The result is time/60 times (3.5 +
     * 0.2*speed + 0.009*incline*speed), times cont; the incline-zero branch gives the same value
     * the general expression would. With time 600, speed 10 and cont 70, flat ground gives
     * 10*5.5*70 = 3850. Incline 5 adds 5*0.9/100*10 = 0.45, giving 10*5.95*70 = 4165.
     */
    private double getRunData(double time, double incline, double speed, int cont) {
        double result;
        if (incline == 0) {
            result = time / 60 * (3.5 + 0.2 * speed);
        } else {
            result = time / 60 * (3.5 + 0.2 * speed + incline * 0.9 / 100 * speed);
        }
        return result * cont;
    }

    //	计算iei
    public float getEngValue(double time, int rpe) {
        // Multiplies in double and narrows to float, so time 30.0 with rpe 4 gives 120.0f. Neither
        // input is clamped.
        float result = (float) (time * rpe);
        return result;
    }
}
