package fit.mohot.andriodapp.IntentObject;

import java.io.Serializable;

import fit.mohot.andriodapp.model.ActionData;

/**
 * One set (actionData) of an action group being edited, with its place in the list.
 */
public class EditActionData implements Serializable {
    public ActionData actionData;
    public int groupPosition;
    public int childPosition;
    public int touchIndex;
    public boolean isdelete;
    public boolean isLastItem;
    public boolean isStart;
}
