// Stand-in for the SMS gateway that carries the one-time code: no text message can be sent from
// here, so the message is logged and shown as a local notification on this device instead.
package smsgateway;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class SmsSender {
    private static final String CHANNEL_ID = "sms";

    public static void send(Context context, String phone, String message) {
        Log.i("SmsSender", "To " + phone + ": " + message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SMS", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("SMS to +91" + phone)
                .setContentText(message)
                .setSmallIcon(android.R.drawable.sym_action_email)
                .setAutoCancel(true);
        manager.notify(2, notification.build());
    }
}
