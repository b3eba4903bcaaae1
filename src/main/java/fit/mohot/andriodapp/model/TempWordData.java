package fit.mohot.andriodapp.model;

import io.realm.RealmObject;

/**
 * A template search word kept in Realm; tempPoint counts its uses. Queries name the fields
 * "tempName" and "tempPoint".
 */
public class TempWordData extends RealmObject {
    private String tempName;
    private int tempPoint;

    public String getName() {
        return tempName;
    }

    public void setName(String name) {
        this.tempName = name;
    }

    public int getPoint() {
        return tempPoint;
    }

    public void setPoint(int point) {
        this.tempPoint = point;
    }
}
