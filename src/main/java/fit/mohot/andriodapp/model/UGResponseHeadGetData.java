package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * A U-Gym machine reply carrying recorded sets in Obj.
 */
public class UGResponseHeadGetData {
    public List<UGResponseHead.ErrPair> ErrPairs;
    public List<UGData> Obj;
}
