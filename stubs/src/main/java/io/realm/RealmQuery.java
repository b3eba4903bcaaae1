// Stand-in for Realm (io.realm) used by MergeTemplateFragment, ChangeActionTagActivity, TagEditActivity
// and TemplateActivity; not the real library.
// Conditions on the objects of one class; findAll gives those matching all of them.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Keeps the objects whose field (by name) equals value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        RealmResults.field(clazz, fieldName);
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        for (E o : realm.objects(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = Objects.equals(RealmResults.value(o, fields.get(i)), values.get(i));
            }
            if (match) out.add(o);
        }
        return new RealmResults<>(clazz, out);
    }
}
