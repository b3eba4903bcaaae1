package fit.mohot.andriodapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Work done in one energy zone: the RPE values of its sets and their total time.
 */
public class AutoEngValueData {
    public List<Integer> rpeData = new ArrayList<>();
    public double totalTime;
}
