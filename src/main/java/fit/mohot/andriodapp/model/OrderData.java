package fit.mohot.andriodapp.model;

/**
 * A bought class package: classes and amount bought and left.
 */
public class OrderData {
    public String productName;
    public UserData userData;
    public int classNo;
    public int leftClassNo;
    public double total;
    public double leftAmount;
    /**
     * Seconds since the epoch.
     */
    public long orderDTUTC;
}
