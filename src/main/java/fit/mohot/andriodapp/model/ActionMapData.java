package fit.mohot.andriodapp.model;

/**
 * Picture, English name and order of one action menu entry ("options" of the action menu).
 */
public class ActionMapData {
    public String enName;
    public String imageUrl;
    public int index;
}
