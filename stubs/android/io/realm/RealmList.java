/*
 * Stand-in of Realm's io.realm.RealmList for this build. The Realm AAR loads Android native code,
 * which cannot run on this JVM. The app only builds lists of new model objects to hand to
 * Realm.copyToRealm, so a plain ArrayList does.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
