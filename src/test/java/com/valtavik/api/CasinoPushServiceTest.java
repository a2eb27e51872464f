/*
 * Checks that CasinoPushService accepts only message data carrying a push_id, and that accepted
 * data is posted as a notification by the service it starts. The first test takes the start intent
 * from the application's started-service queue, runs the service with it, and checks the
 * notification's title and click target; the second checks that refused data starts nothing.
 */
package com.valtavik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valtavik.activities.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CasinoPushServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void casinoPushIsShownByTheServiceWithTheLauncherActivity() throws Exception {
        assertTrue(CasinoPushService.processMessage(context, Map.of("push_id", "9", "title", "Free spins")));

        Intent started = application.getNextStartedService();
        Robolectric.buildService(CasinoPushService.class, started).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Polls every 10 ms for up to 3000 rounds, about 30 seconds, allowing for the notification
        // to be posted after startCommand returns; it is looked up under 9, the push_id sent.
        for (int i = 0; i < 3000 && shadowOf(manager).getNotification(9) == null; i++) {
            Thread.sleep(10);
        }

        Notification notification = shadowOf(manager).getNotification(9);
        assertEquals("Free spins", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
    }

    @Test
    public void emptyOrForeignDataIsLeftToOthers() {
        // Neither map has a push_id, so both are refused and the started-service queue stays
        // empty.
        assertFalse(CasinoPushService.processMessage(context, Map.of()));
        assertFalse(CasinoPushService.processMessage(context, Map.of("title", "Someone else's push")));

        assertNull(application.getNextStartedService());
    }
}
