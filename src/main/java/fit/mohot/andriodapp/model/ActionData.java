package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One set of an action. Each value keeps its unit as a separate string field beside it.
 */
public class ActionData implements Serializable {
    public long mid;
    public int id;
    public double load;
    public String loadUnit;
    public double operation;
    public String operationUnit;
    public double duration;
    public String durationUnit;
    public int restTime;
    public int calWeight;
    public double calCalorie;
    public int rpe;
    /**
     * Muscle name to its share in this action.
     */
    public Map<String, Integer> muscle;
    public String wtype;
}
