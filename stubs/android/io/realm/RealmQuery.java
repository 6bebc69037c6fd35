/*
 * Stand-in of Realm's io.realm.RealmQuery for this build. The Realm AAR loads Android native code,
 * which cannot run on this JVM. Conditions compare the model class's fields by reflection against
 * the stand-in Realm's in-memory store.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields;
    private final List<Object> values;

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, clazz, new ArrayList<Field>(), new ArrayList<Object>());
    }

    private RealmQuery(Realm realm, Class<E> clazz, List<Field> fields, List<Object> values) {
        this.realm = realm;
        this.clazz = clazz;
        this.fields = fields;
        this.values = values;
    }

    /** Adds a condition to this query: the field must equal the value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(field(fieldName));
        values.add(value);
        return this;
    }

    /**
     * Results that follow the store: each read runs the conditions given so far again, so records
     * stored or deleted later show up there.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, new RealmQuery<>(realm, clazz, new ArrayList<>(fields), new ArrayList<>(values)));
    }

    /** The stored objects of the class that meet every condition, in stored order. */
    List<E> evaluate() {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : Realm.stored(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                try {
                    match = Objects.equals(fields.get(i).get(object), values.get(i));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (match) {
                matches.add(clazz.cast(object));
            }
        }
        return matches;
    }

    private Field field(String fieldName) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
    }
}
