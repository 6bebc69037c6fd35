/*
 * Stand-in of Realm's io.realm.annotations.Ignore for this build. The Realm AAR loads Android
 * native code, which cannot run on this JVM. Marks a model field Realm does not persist; the
 * stand-in Realm keeps the model instances themselves, so nothing reads it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
