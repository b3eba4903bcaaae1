package fit.mohot.andriodapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A curriculum (work sheet) with its action groups. Serializable, so everything it holds must be
 * serializable too.
 */
public class WorkSheet implements Serializable {

    public String id;
    public String ownerId;
    public UserData ownerData;
    public int ownerWeight;
    public String system;
    public String workSheetType;
    /**
     * Shown above workSheetType in the curriculum row.
     */
    public String scheduleAt;
    public String scheduleDate;
    public String coach;
    public List<UserData> coachData;
    public List<String> helpCoach;
    public int finished;
    public long modifyDTUTC;
    public String title;
    public String note;
    public String keyword;
    /**
     * A colour number as a string, e.g. "1".
     */
    public String color;
    public String createBy;
    public List<ActionGroup> actionGroups;
    public List<Tag> tags;
    public EngValData engVal;
    public String videoUrl;
    public String shareImageUrl;
    public Sponsor sponsor;
    public int commentCount;
    public int tumbUpCount;
    public List<String> tumbUpUserIds;
    public List<UserData> tumbUpUserData;
}
