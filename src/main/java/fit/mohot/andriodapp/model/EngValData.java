package fit.mohot.andriodapp.model;

import java.io.Serializable;

/**
 * Energy zones 0 to 5 of a work sheet: engNR is the zone's RPE, engNT its time.
 */
public class EngValData implements Serializable {
    public int eng0R;
    public double eng0T;
    public int eng1R;
    public double eng1T;
    public int eng2R;
    public double eng2T;
    public int eng3R;
    public double eng3T;
    public int eng4R;
    public double eng4T;
    public int eng5R;
    public double eng5T;
}
