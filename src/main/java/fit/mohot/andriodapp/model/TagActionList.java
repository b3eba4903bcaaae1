package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * A tag section of the action list: the tag, its action groups and their totals.
 */
public class TagActionList {
    public long mid;
    public String tagName;
    public int tagColor;
    public int agState;
    public int calWeight;
    public double calCalorie;
    public List<ActionGroup> mActionGroups;
}
