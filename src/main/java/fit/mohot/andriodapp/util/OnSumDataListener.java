package fit.mohot.andriodapp.util;

/**
 * Totals of the action groups a data provider holds: group count, calories and weight.
 */
public interface OnSumDataListener {
    void onSum(int count, double cal, int weight);
}
