package fit.mohot.andriodapp.model;

import java.io.Serializable;

/**
 * Picture, English name and order of one action menu entry ("options" of the action menu).
 */
public class ActionMapData implements Serializable {
    public String enName;
    public String imageUrl;
    public int index;
}
