/*
 * Feeds data-only messages to the push service and reads the notification each one posts. It then
 * follows that notification's tap intent through the splash screen to the activity the splash
 * starts next. The helper returns that intent so the test can check which list it opens and the
 * extras it carries, including the isPush flag.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lanvolia.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push is shown as a notification whose tap opens, through the splash, the list it names. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    // Delivers the message, taps the notification it posts and returns what the splash opens.
    private Intent deliverAndTap(PushService service, Map<String, String> data, String title) throws Exception {
        // The message is built from the data map alone; idle() then runs the work the service left
        // on the main looper, before the notification manager is read.
        service.onMessageReceived(new RemoteMessage(data));
        AppRun.idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is read on every call, so on the second delivery the empty title is expected at
        // that index.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        AppRun.idle();
        return AppRun.nextActivity(splash);
    }

    @Test
    public void pushOpensTheListItNames() throws Exception {
        // With first launch turned off, the splash takes its later-launch path instead of the
        // first-launch server check.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setFirstLaunch(false);
        PushService service = Robolectric.setupService(PushService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Party time");
        data.put("message", "New songs to dance to");
        data.put("category_id", "2");
        data.put("category_name", "Party");
        Intent next = deliverAndTap(service, data, "Party time");
        assertEquals(SongByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Categories", next.getStringExtra("type"));
        assertEquals("2", next.getStringExtra("id"));
        assertEquals("Party", next.getStringExtra("name"));
        assertTrue(next.getBooleanExtra("isPush", false));

        // Only an album id is sent, so there is no title and the notification title is expected to
        // be empty; the splash maps the id to the Albums type with id 3.
        next = deliverAndTap(service, Collections.singletonMap("album_id", "3"), "");
        assertEquals("Albums", next.getStringExtra("type"));
        assertEquals("3", next.getStringExtra("id"));
    }
}
