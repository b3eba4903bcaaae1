package fit.mohot.andriodapp.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import fit.mohot.andriodapp.ui.MyData.Upgrade.util.Purchase;

/**
 * Request body of the server calls, sent as JSON with Gson. Each request sets the fields it
 * needs; unset ones are left out.
 */
public class SendDataObject {

    // Who asks, and about whom
    public String ownerId;
    public String myOwnerId;
    public String createBy;
    public String modifyBy;
    public String otherOwnerId;
    public String buddyOwnerId;
    public String coachOwnerId;
    public String studentOwnerId;
    public String toOwnerId;
    public String[] toOwnerIds;
    public String rOwnerId;
    public String vOwnerId;
    public String coachId;
    public String studentId;
    public String myStudentId;
    public String myRecomamndCoachId;
    public String recommandId;
    public String relation;
    public String state;
    public String type;
    /**
     * The greeting typed in a request dialog. Callers give the EditText's text as it is, so it is
     * written to JSON as its string.
     */
    @JsonAdapter(CharSequenceAdapter.class)
    public CharSequence userMessage;

    // Account
    public String email;
    public String password;
    public String oldPassword;
    public String newPassword;
    public String openId;
    public List<String> openIds;
    public String oldToken;
    public String fcmToken;
    public String deviceType;
    public String userName;
    public int birthYear;
    public int language;
    public int lang;
    public String country;
    public double lat;
    public double lng;

    // Work sheets and action groups
    public String workSheetId;
    public String wsId;
    public String mworkSheetId;
    public String sworkSheetId;
    public List<String> workSheetIds;
    public WorkSheet workSheetData;
    public EngValData engVal;
    public String actionGroupId;
    public List<String> actionGroupIds;
    public List<ActionGroup> actionGroups;
    public List<String> updateIds;
    public String nornetroActionId;
    public String signId;
    public int synchEnable;
    public String tagName;
    public int tagColor;
    public List<Tag> tags;
    public String commentId;
    public String keyword;
    public String qrcode;
    public String fromDate;
    public String toDate;

    // Paging and search
    public String mode;
    public int skip;
    public int limit;
    public String searchString;

    // Reports and rank
    public int inday;
    public int day;
    public int month;
    public int year;
    public int weekNumber;

    // Body data and questionnaires
    public String propId;
    public String propName;
    public String qaType;
    public List<String> qaTypeData;

    // Purchases
    public Purchase receipt;
    public String signature;
    public String store;
    public String sn;

    /**
     * Writes any CharSequence (an Editable too) as its plain string.
     */
    static class CharSequenceAdapter extends TypeAdapter<CharSequence> {
        @Override
        public void write(JsonWriter out, CharSequence value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public CharSequence read(JsonReader in) throws IOException {
            return in.nextString();
        }
    }
}
