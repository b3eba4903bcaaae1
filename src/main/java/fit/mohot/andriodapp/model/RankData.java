package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the rank list: the user, the weight w and calories c, and the ranks by weight (rank1)
 * and by calories (rank2), overall and among boys (B) or girls (G).
 */
public class RankData implements Serializable {
    public UserData userData;
    public double w;
    public double c;
    public int rank1;
    public int rank2;
    public int rank1B;
    public int rank2B;
    public int rank1G;
    public int rank2G;
    public List<String> workSheetId;
}
