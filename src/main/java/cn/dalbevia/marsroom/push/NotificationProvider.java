package cn.dalbevia.marsroom.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.dalbevia.marsroom.R;

/**
 * Sets up the app's notification channel and posts the push messages on it.
 */
public enum NotificationProvider {
    INSTANCE;

    /** The channel every push message is posted on. */
    private static final String CASSETTE_CHANNEL = "cassette_channel";

    /**
     * Creates the notification channel (Android 8 and later; earlier versions have none).
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CASSETTE_CHANNEL,
                    context.getString(R.string.notification_channel_cassette), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts a notification that opens {@code intent} when tapped and then goes away. A later post
     * with the same id replaces it.
     */
    public void postNotification(Context context, String channelId, String title, String text, PendingIntent intent, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
