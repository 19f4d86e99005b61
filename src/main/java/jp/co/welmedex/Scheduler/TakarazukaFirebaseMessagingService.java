/*
 * Turns incoming Firebase Cloud Messaging messages into a display call and a status-bar
 * notification that opens TopActivity. The text comes from the notification body if a notification
 * part exists, otherwise from the "message" data entry, and defaults to empty. Each posted
 * notification uses the static counter as its ID, so new notifications add to earlier ones instead
 * of replacing them. When the token changes, the new token is saved and then registered or
 * unregistered with the server depending on purchase state.
 */
package jp.co.welmedex.Scheduler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class TakarazukaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so every service instance in the process shares it. It starts again at 0 when the
     * process restarts, so IDs can repeat across restarts.
     */
    public static int mNotificationID = 0;

    @Override
    public void onMessageReceived(RemoteMessage message){
        super.onMessageReceived(message);

        String data = "";
        // A notification part takes precedence. The data map is read only when there is no
        // notification part.
        if(message.getNotification() != null) {
            if(message.getNotification().getBody() != null) {
                data = message.getNotification().getBody();
            }
        } else if(message.getData().size()> 0) {
            if(message.getData().containsKey("message")) {
                data = message.getData().get("message");
            }
        }

        CommonUtilities.displayMessage(this, data);
        generateNotification(data);
    }

    private void generateNotification(String data) {
        Intent intent = new Intent(this, TopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        long when = System.currentTimeMillis();
        String title = getString(R.string.app_name);

        try {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                            .setSmallIcon(R.drawable.a_icon);
            builder.setContentTitle(title);
            builder.setContentText(data);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.a_icon);
            builder.setWhen(when);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification on an unregistered channel is not shown, so the channel
            // is created right before notify. Creating an existing channel again does not make a
            // duplicate.
            createNotificationChannelIfNeeded();
            notificationManager.notify(mNotificationID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The counter advances even when posting threw. At Integer.MAX_VALUE it wraps to 0 instead
        // of overflowing to a negative value.
        if(mNotificationID == Integer.MAX_VALUE) {
            mNotificationID = 0;

        } else {
            mNotificationID++;
        }
    }

    private void createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("Refreshed token: %s", refreshedToken);
        String token = PreferenceManager.sharedManager().getFCMToken();

        // The stored token is assumed to be non-null. Server calls happen only when the token
        // actually changed. Purchasing users are registered, and others are unregistered unless
        // subscription slot 0 or 1 equals 1.
        if (!token.equals(refreshedToken)) {
            PreferenceManager.sharedManager().setFCMToken(refreshedToken);

            if (DataManager.sharedInstance().isPurchase(this.getApplicationContext())) {
                ServerUtilities.register(this.getApplicationContext(), refreshedToken);

            } else if (!((PreferenceManager.sharedManager().getPurchaseSubscript(0) == 1)
                    || (PreferenceManager.sharedManager().getPurchaseSubscript(1) == 1))) {

                ServerUtilities.unregister(this.getApplicationContext(), refreshedToken);
            }
        }
    }
}
