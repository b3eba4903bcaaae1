/*
 * Serializable holder of numeric load, operation and duration values with their unit strings, plus
 * rest time, calorie fields and rpe; it has no behaviour.
 */
package fit.nornetro.androidapp.model;

import java.io.Serializable;

public class ActionData implements Serializable {
    public long mid;
    public int id;
    public int load;
    public double operation;
    public String operationUnit;
    public int duration;
    public String durationUnit;
    public String loadUnit;
    public int restTime;
    public int calWeight;
    public double calCalorie;
    public int rpe;
}
