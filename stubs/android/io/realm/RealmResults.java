/*
 * Stand-in of Realm's io.realm.RealmResults for this build. The Realm AAR loads Android native
 * code, which cannot run on this JVM. A read-only List over the stand-in Realm's in-memory store.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Each read runs the query again, so the results follow the store like the library's live
 * results. An iterator walks the matches as they were when it was made.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.evaluate().get(location);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.evaluate()).iterator();
    }

    /** Deletes every object of these results from the store, inside a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<E> matches = query.evaluate();
        for (E object : matches) {
            Realm.remove((RealmObject) object);
        }
        return !matches.isEmpty();
    }
}
