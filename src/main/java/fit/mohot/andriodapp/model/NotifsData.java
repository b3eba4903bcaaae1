/*
 * A notice as read from the server: type, title, body, creation time, the sender's id and user
 * data, and a Payload.
 */
package fit.mohot.andriodapp.model;

/**
 * A notice. payload carries what the notice's type refers to.
 */
public class NotifsData {
    public String type;
    public String title;
    public String body;
    public long createDTUTC;
    public String userIdFrom;
    public UserData userData;
    public Payload payload;

    /**
     * Fields a reply does not send stay null, or 0 for waitVS.
     */
    public static class Payload {
        public String scheduleDate;
        public String userName;
        public String shareImageUrl;
        public String workSheetId;
        public String coachId;
        public String url;
        public String market;
        public String recommandId;
        public String studentId;
        public String rStudentId;
        public String vStudentId;
        public int waitVS;
    }
}
