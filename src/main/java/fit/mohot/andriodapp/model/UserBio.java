package fit.mohot.andriodapp.model;

/**
 * Body measurements. system tells the unit system they are in.
 */
public class UserBio {
    public String system;
    public int bodyFat;
    public int bodyFatWeight;
    public int muscleWeight;
    public int bust;
    public int waistLine;
    public int hips;
    public int upperArm;
    public int thigh;
}
