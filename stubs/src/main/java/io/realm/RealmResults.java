// Stand-in for Realm (io.realm) used by MergeTemplateFragment, ChangeActionTagActivity, TagEditActivity
// and TemplateActivity; not the real library.
// The objects a query found, as a list (a snapshot of the store when the query ran; the objects
// themselves are the stored ones). sort gives a new, sorted list.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Class<E> clazz, List<E> items) {
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /** Sorted by the first field, ties by the second. */
    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    private RealmResults<E> sort(final String[] names, final Sort[] orders) {
        for (String name : names) field(clazz, name);
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                for (int i = 0; i < names.length; i++) {
                    Object va = value(a, names[i]);
                    Object vb = value(b, names[i]);
                    int c;
                    if (va == null || vb == null) c = va == null ? (vb == null ? 0 : -1) : 1;
                    else c = ((Comparable) va).compareTo(vb);
                    if (c != 0) return orders[i] == Sort.DESCENDING ? -c : c;
                }
                return 0;
            }
        });
        return new RealmResults<>(clazz, sorted);
    }

    /** The field of that name in the class or its superclasses; an unknown name is an error, as in a real schema. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getName());
    }

    static Object value(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
