package fit.nornetro.androidapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * In CurrculumAdapter, finished == 1 shows the finished bar, and color names a classColor
 * resource suffix; other codes keep the layout's background.
 */
public class WorkSheet implements Serializable {

    public String id;
    public String ownerId;
    public UserData ownerData;
    public int synchEnable;
    public String workSheetType;
    /**
     * Shown above workSheetType in the curriculum row.
     */
    public String scheduleAt;
    public String scheduleDate;
    public String coach;
    public List<UserData> coachData;
    public List<String> helpCoach;
    //到期提醒
    public String notifyBefore;
    /**
     * 1:簽到  0:等待點點~~~
     */
    public int finished;
    public long modifyDTUTC;
    public String title;
    public String note;
    public String color; //A-Z 1-6 :: classColorA1
    public int ownerWeight;
    public String signedBy;
    public String createBy;
    public List<ActionGroup> actionGroups;
    public List<Tag> tags;
    public int commentCount;
}
