/*
 * Runs at process start-up to initialize the AndroidNetworking library with the application
 * Context and, on API 26 and above, to register the notification channel that push messages post
 * to.
 */
package com.lanveno.eventlover;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.androidnetworking.AndroidNetworking;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidNetworking.initialize(getApplicationContext());

        // MyMessagingService posts on this channel; from API 26 a notification needs its channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel id on later launches does not add a second channel.
            NotificationChannel channel = new NotificationChannel("MyNotifications", "MyNotifications", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

    }

}
