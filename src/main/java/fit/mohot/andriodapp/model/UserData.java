/*
 * Plain data holder for one user's profile, relation and setting fields, with no behaviour of its
 * own, so any field a reply leaves out keeps its Java default of 0, false or null. It is
 * Serializable because the Serializable WorkSheet and RankData hold it.
 */
package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it; field names must match the incoming keys.
 */
public class UserData implements Serializable {

    public int searchSetting = 0;
    public int rankSetting;

    public String id;
    public int userType;
    public String email;
    public String userName;
    public String userTitle;
    public String userDefineId;
    /**
     * m male
     * f female
     */
    public String gender;
    public String birthday;
    public int birthYear;
    public int height;
    public int weight;
    public String imageUrl;
    public String backgroundUrl;
    public List<String> qaData;
    public String intro;
    public String subType;
    public String ownerId;
    public long createDTUTC;
    public int state;
    public int wait;
    public int waitVS;
    public String willMergedTo;
    public int fav;
    public int cf;
    public int commentState;
    public int distance;
    public boolean isCheck;
    public String system;
    /**
     * Its WeightHistory entries are Serializable too, which the serialization of this class
     * requires.
     */
    public List<WeightHistory> weightHistory;

}
