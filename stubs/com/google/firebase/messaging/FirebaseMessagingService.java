/*
 * Stand-in for FCM's FirebaseMessagingService: the Service base class whose onNewToken the FCM
 * host calls when it issues a new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
