/*
 * Copies the push's data fields into AppConfig's static category, artist and album fields and then
 * posts one notification. The fields are written when the push arrives, not when it is tapped, so
 * a later push replaces the target of an earlier one. On Android 8 and later the channel is
 * created on every message; the system ignores creating a channel that already exists.
 */
package com.lanvolia.romantic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvolia.utils.AppConfig;

import java.util.Map;

/**
 * Receives pushes. A push names the category, artist or album the app opens on ("0" = none) and
 * is shown as a notification whose tap starts the splash screen, which routes to that list.
 */
public class PushService extends FirebaseMessagingService {
    /**
     * Must match the id given to the builder, or the notification has no channel on Android 8 and
     * later.
     */
    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Missing keys fall back to "0" for ids and "" for names, so these fields never hold null.
        AppConfig.categoryId = value(data, "category_id", "0");
        AppConfig.categoryName = value(data, "category_name", "");
        AppConfig.artistId = value(data, "artist_id", "0");
        AppConfig.artistName = value(data, "artist_name", "");
        AppConfig.albumId = value(data, "album_id", "0");
        AppConfig.albumName = value(data, "album_name", "");

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("ispushnoti", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras;
        // a mutability flag is required when targeting Android 12 and later.
        PendingIntent tap = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 1 makes each push replace the previous notification instead of adding
        // another.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.placeholder_song)
                .setContentTitle(value(data, "title", ""))
                .setContentText(value(data, "message", ""))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Only an absent key gets the fallback; a present but empty value is returned as it is.
     */
    private static String value(Map<String, String> data, String key, String none) {
        String value = data.get(key);
        return value == null ? none : value;
    }
}
