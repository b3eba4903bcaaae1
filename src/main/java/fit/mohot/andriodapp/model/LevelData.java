package fit.mohot.andriodapp.model;

/**
 * A user's level: lv, experience ex within it, and maxEx needed for the next one.
 */
public class LevelData {
    public int lv;
    public int ex;
    public int maxEx;
}
