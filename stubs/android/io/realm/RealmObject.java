/*
 * Stand-in of Realm's io.realm.RealmObject for this build. The Realm AAR loads Android native
 * code, which cannot run on this JVM. Base class of the app's models; the stand-in Realm stores
 * the model instances themselves.
 */
package io.realm;

public abstract class RealmObject {
    /** True while the object is in the stand-in Realm's store. */
    boolean managed;

    public RealmObject() {
    }

    /**
     * Removes this object from the store, inside the write transaction of this thread's Realm.
     */
    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm realm = Realm.current();
        if (realm == null) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        realm.checkInTransaction();
        Realm.remove(this);
    }
}
