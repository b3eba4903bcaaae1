/*
 * Serializable record of one weight entry with body fat and muscle figures.
 */
package fit.nornetro.androidapp.model;

import java.io.Serializable;

public class WeightHistory implements Serializable{
    public String id;
    public String date;
    public int weight;
    public int bodyFat;
    public int bodyFatWeight;
    public int muscleWeight;
    public long createDTUTC;
}
