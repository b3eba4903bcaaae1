/*
 * Serializable model of one action group. ActionGroupAdapter shows its actionName and
 * actionNameEN, along with a summary built from _actionDataFN. The constructor creates only
 * _actionDataTG, as an empty list. _actionDataFN, both stat objects and tag stay null until they
 * are assigned.
 */
package fit.nornetro.androidapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionGroup implements Serializable {

    public boolean isSectionHeader;
    public boolean isPinned = false;

    public String id;
    public String workSheetId;
    public String ownerId;
    public String createDTUTC;
    public String createBy;
    public long modifyDTUTC;
    public long mid;
    public String actImageUrl;
    public String actVideoUrl;
    public int displayIndex;
    public int skill;
    public String actionName;
    public String actionNameEN;
    public String actionSummary;
    public String nornetroActionId;
    public double calCalorie;
    public String calUnit;
    public int calWeight;
    public int formulaCalorie;
    public int formulaWeight;
    public int ignoreCal;
    public Tag tag;
    public List<ActionData> _actionDataTG;
    public List<ActionData> _actionDataFN;
    public ActionStat _actionStatTG;
    public ActionStat _actionStatFN;
    public int finished;

    /**
     * Starts at 0 for every new instance.
     */
    public int agState = 0;

    public ActionGroup() {
        _actionDataTG = new ArrayList<>();
    }

}
