/*
 * Stand-in of firebase-messaging's com.google.firebase.messaging.FirebaseMessagingService for this
 * build: firebase-messaging is served by no registry this build reaches. A plain Service; a run
 * hands it messages and tokens by calling onMessageReceived and onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
