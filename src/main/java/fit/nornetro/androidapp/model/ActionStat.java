/*
 * Serializable holder of minimum and maximum values for operation, load and duration, each with a
 * unit string, plus a rest total.
 */
package fit.nornetro.androidapp.model;

import java.io.Serializable;

public class ActionStat implements Serializable{
    public int operationMin;
    public int operationMax;
    public String operationUnit;
    public int loadMin;
    public int loadMax;
    public String loadUnit;
    public int durationMin;
    public int durationMax;
    public String durationUnit;
    public int restTotal;

}
