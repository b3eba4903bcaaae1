/*
 * An action placed on a work sheet: its names, picture, tag, calorie and weight figures, and its
 * sets, kept in the two lists _actionDataTG and _actionDataFN.
 */
package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so every object it holds, including Tag and ActionData, must be serializable too.
 */
public class ActionGroup implements Serializable {

    public boolean isPinned = false;

    public String id;
    public String workSheetId;
    public String ownerId;
    public long modifyDTUTC;
    public long mid;
    public String actImageUrl;
    public String actionName;
    public String actionNameEN;
    public String actionSummary;
    public String nornetroActionId;
    public double calCalorie;
    public int calWeight;
    public int formulaCalorie;
    public int formulaWeight;
    public int fav;
    public int aTag;
    public Tag tag;
    public List<ActionData> _actionDataTG;
    public List<ActionData> _actionDataFN;

    public int agState = 0;

    public ActionGroup() {
        // Only _actionDataTG starts as an empty list; _actionDataFN stays null until it is
        // assigned, so code that reads it must check for null.
        _actionDataTG = new ArrayList<>();
    }

}
