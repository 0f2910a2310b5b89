// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging), which is not served here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service a push arrives at. Nothing here receives pushes: delivering a message is a call to
 * onMessageReceived, which the push service makes.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each message delivered to the app. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
