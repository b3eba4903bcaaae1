package fit.mohot.andriodapp.model;

import java.io.Serializable;

/**
 * Filled by Gson through UserData.weightHistory and ResponseData.allProp; missing numbers stay 0.
 */
public class WeightHistory implements Serializable {
    public String id;
    public int weight;
    public int bodyFat;
    public int bodyFatWeight;
    public int muscleWeight;
    public long createDTUTC;
}
