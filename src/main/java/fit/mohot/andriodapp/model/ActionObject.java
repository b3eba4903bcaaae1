/*
 * One catalogue action with its id, list position, image and video links and names.
 */
package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.Map;

/**
 * An action of the catalogue with its default set values.
 */
public class ActionObject implements Serializable {
    public String nornetroActionId;
    public int index;
    public String actImageUrl;
    public String actVideoUrl;
    public String actionName;
    public String actionNameEN;
    public double load;
    public String loadUnit;
    public double operation;
    public String operationUnit;
    public double duration;
    public String durationUnit;
    public int restTime;
    /**
     * Muscle name to its share, the same shape as in ActionData.
     */
    public Map<String, Integer> muscle;
    public String wtype;
}
