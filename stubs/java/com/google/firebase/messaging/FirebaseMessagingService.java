// Stand-in for the push service's com.google.firebase.messaging.FirebaseMessagingService:
// a plain Service; a push is a RemoteMessage handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each push message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
