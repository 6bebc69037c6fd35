/*
 * A stand-in of Firebase Instance ID's InstanceIdResult (com.google.firebase:firebase-iid) for this
 * build; see FirebaseInstanceId. Only the token is read.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
