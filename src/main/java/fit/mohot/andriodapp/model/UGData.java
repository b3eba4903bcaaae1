package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * A set recorded by the U-Gym machine. Field names follow the machine's JSON. SetInfoList holds
 * the sets of a multi-set record.
 */
public class UGData {
    public double Weight;
    public double TotalReps;
    /**
     * "yyyy-MM-dd'T'HH:mm:ss"
     */
    public String StartTime;
    /**
     * "yyyy-MM-dd'T'HH:mm:ss"
     */
    public String EndTime;
    public List<UGData> SetInfoList;
}
