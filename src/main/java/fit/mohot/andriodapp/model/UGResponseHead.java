package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * A U-Gym machine reply. An ErrPairs entry with ErrCode other than 0 is an error.
 */
public class UGResponseHead {
    public List<ErrPair> ErrPairs;

    public static class ErrPair {
        public int ErrCode;
        public String ErrMsg;
    }
}
