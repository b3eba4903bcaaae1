package fit.mohot.andriodapp.model;

import io.realm.RealmObject;

/**
 * A tag word kept in Realm; point counts its uses. Queries name the fields "name" and "point".
 */
public class WordData extends RealmObject {
    private String name;
    private int point;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
