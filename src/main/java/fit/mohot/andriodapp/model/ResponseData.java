package fit.mohot.andriodapp.model;

import java.util.List;
import java.util.Map;

/**
 * The response object of every server reply; each request fills the fields it answers with. It is
 * also the signed-in user's data the app keeps (userId, userName, token, subType, ...).
 */
public class ResponseData {

    /**
     * Set when the server refuses the request; the senders then hand this to the callback.
     */
    public ErrorObject err;

    // The user
    public String userId;
    public String id;
    public String userName;
    public String userTitle;
    public String userDefineId;
    public String email;
    public String gender;
    public String imageUrl;
    public String backgroundUrl;
    public String subType;
    public String system;
    public int userType;
    public int height;
    public int weight;
    // Read by the watch from the user data the phone sends it.
    public int birthYear;
    public String openId;
    public String token;
    public String userBindGym;
    public List<String> userPurchase;
    public UserData userData;
    public UserBio userBio;
    public List<WeightHistory> allProp;
    public List<String> relation;
    public boolean studentState;

    // App start
    public String androidVersion;
    public int force;
    public int clearCache;
    public Map<String, List<Sponsor>> sponsorMap;
    /**
     * nornetroActionId to the link its action opens.
     */
    public Map<String, ActionToUrl> actiontourl;

    // Counts
    public int notifCounts;
    public int comment;
    public int wsdone;
    public int announce;
    public int wsOwn;
    public int wsCoach;
    public int stCount;
    public int total;
    public int status;

    // Work sheets and actions
    public WorkSheet workSheet;
    public List<WorkSheet> workSheets;
    public Map<String, List<WorkSheet>> groupWS;
    public List<String> existDate;
    public ActionGroup actionGroup;
    public List<ActionGroup> agData;
    public Map<String, ActionData> mhData;
    public ActionObject action;
    public List<ActionObject> actions;
    public String type;
    public String summary;
    public Sponsor sponsor;
    public List<Tag> tags;
    public List<CommentData> comments;
    public List<UserData> tumbUpUserData;

    // People
    public List<UserData> allMyCoach;
    public List<UserData> allMyBuddy;
    public List<UserData> allMyRStudent;
    public List<UserData> allMyVStudent;
    public List<Coach> coachs;
    public List<Coach> students;
    public List<UserData> userList;
    public List<UserData> near;
    public List<UserData> ff;
    public List<UserData> recommend;

    // Notices, news, rank, orders
    public List<NotifsData> notifs;
    public List<WallData> walls;
    public List<RankData> byWeight;
    public List<RankData> byCal;
    public List<RankData> byWeightBoy;
    public List<RankData> byWeightGirl;
    public List<RankData> byCalBoy;
    public List<RankData> byCalGirl;
    public RankData myRankByWeight;
    public RankData myRankByCal;
    public List<OrderData> orders;

    public static class ActionToUrl {
        public String android;
    }
}
