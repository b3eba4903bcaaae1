package fit.mohot.andriodapp.model;

import java.io.Serializable;

/**
 * A tag of action groups: a name and a colour. isAddTagToWorkSheep marks a tag picked for the
 * work sheet.
 */
public class Tag implements Serializable {
    public String tagName;
    public int tagColor;
    public boolean isAddTagToWorkSheep;
}
