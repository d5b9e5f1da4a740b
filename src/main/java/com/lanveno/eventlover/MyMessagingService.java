/*
 * Turns each received Firebase message into a local notification built from the message's
 * notification title and body, posted on the "MyNotifications" channel.
 */
package com.lanveno.eventlover;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());

    }

    public void showNotification(String title, String message){

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "MyNotifications")
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setAutoCancel(true)
                .setContentText(message);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        // With the fixed id 1, each new notification replaces the one still shown instead of
        // stacking, and setAutoCancel removes it when tapped.
        notificationManagerCompat.notify(1,notification.build());

    }

}
