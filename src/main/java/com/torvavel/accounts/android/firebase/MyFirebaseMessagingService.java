/*
 * Receives push messages and shows one system notification for each; tapping it opens
 * AcceptRequestActivity. When the data payload carries a parent_id, that id and the parent_name
 * are saved to preferences first. onMessageReceived then picks the text: the notification part's
 * body if the message has one, otherwise the data "message" value. It passes that text to
 * processStartNotification.
 */
package com.torvavel.accounts.android.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.customer.AcceptRequestActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvavel.accounts.android.util.PreferenceClass;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // the link request names the parent that AcceptRequestActivity shows and answers
        if (data.get("parent_id") != null) {
            // A non-numeric parent_id makes parseInt throw, which ends this call before any
            // notification is built.
            PreferenceClass.setIntegerPreference(this, "PARENTID", Integer.parseInt(data.get("parent_id")));
            // parent_name is stored as received and is null if the payload omits that key.
            PreferenceClass.setStringPreference(this, "PARENTNAME", data.get("parent_name"));
        }

        Log.e("FROM",remoteMessage.getFrom());
        processStartNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : data.get("message"));

    }

    /**
     * The notification is posted with the fixed id 0, so each new message replaces the one still
     * on screen rather than stacking beside it.
     */
    public void processStartNotification(String message) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo);

        Intent intent = new Intent(this,AcceptRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and request code 0 is the same for
        // every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,	PendingIntent.FLAG_ONE_SHOT);

        // Auto-cancel removes the notification when it is tapped, and DEFAULT_VIBRATE uses the
        // system vibration pattern.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.logo).setContentTitle(getString(R.string.app_name))
                .setContentText(message).setAutoCancel(true)
                .setContentIntent(pendingIntent).setLargeIcon(icon)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        // Notification Manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // to display notification
        notificationManager.notify(0, mBuilder.build());

    }

}
