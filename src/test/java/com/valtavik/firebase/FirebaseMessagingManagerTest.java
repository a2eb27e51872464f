/*
 * Tests FirebaseMessagingManager: a data message becomes a notification on its channel plus a push
 * event sent to a local StatisticsServer, a message without data shows nothing, and token requests
 * report either an error or the token to the registered NotificationsTokenListener.
 * StatisticsManager's static state is reset and a fresh server started before each test, and the
 * server is stopped after it.
 */
package com.valtavik.firebase;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valtavik.activities.MainActivity;
import com.valtavik.host.StatisticsServer;
import com.valtavik.service.NotificationUtilityBase;
import com.valtavik.service.NotificationsTokenListener;
import com.valtavik.service.StatisticsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        // StatisticsManager keeps its initialized flag and queued messages in static fields, so
        // both are reset to let each test start uninitialized.
        ReflectionHelpers.setStaticField(StatisticsManager.class, "initialized", false);
        ReflectionHelpers.<List<?>>getStaticField(StatisticsManager.class, "pendingMessages").clear();
        // An installed app is always signed; UDID reads the signatures for each statistics event.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        // Receives statistics events sent during the test; stopped in tearDown so the next test
        // can bind port 8089 again.
        server = new StatisticsServer(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void push(Intent intent) throws InterruptedException {
        // The service is created and started as the platform would start it; the loop then waits
        // up to 3000 rounds of 10 ms for it to stop itself, taken as the sign the message was
        // handled.
        FirebaseMessagingManager service = Robolectric.buildService(FirebaseMessagingManager.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 3000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void dataPushShowsItsNotificationAndLogsThePushEvent() throws Exception {
        // These extras are the message's data; push_id 42 is the id the notification is looked up
        // under.
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("push_id", "42")
                .putExtra("channel_id", "bonus")
                .putExtra("title", "Daily bonus")
                .putExtra("subtitle", "Collect your chips"));

        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("bonus", notification.getChannelId());
        assertEquals("Daily bonus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Collect your chips", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel named by channel_id is created with the raw notification_chips sound.
        assertTrue(manager.getNotificationChannel("bonus").getSound().toString().endsWith("/raw/notification_chips"));

        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
        // The click intent opens MainActivity and carries the push data as JSON under
        // NOTIFICATION_EXTRA.
        assertEquals("Daily bonus", new JSONObject(click.getStringExtra(NotificationUtilityBase.NOTIFICATION_EXTRA)).getString("title"));

        // The push event reaches the server asynchronously, so it is polled for up to 30 seconds,
        // then checked for its event type and push_id.
        JSONObject event = new JSONObject(server.events.poll(30, SECONDS));
        assertEquals(2304, event.getInt("event_type"));
        assertEquals("42", event.getJSONObject("params").getString("push_id"));
    }

    @Test
    public void pushWithoutDataShowsNothing() throws Exception {
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT));

        // With no extras there is nothing to show, so no notification is posted.
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Makes Play services report as available; only the test configured with it takes the path
     * that asks Firebase for a token.
     */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class ShadowPlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    private List<String> listenForToken() {
        List<String> received = new ArrayList<>();
        // Records each callback as "token <value>" or "error <text>" in arrival order.
        NotificationUtilityBase.setTokenListener(new NotificationsTokenListener() {
            @Override
            public void receivedToken(String token) {
                received.add("token " + token);
            }

            @Override
            public void receivedError(String error) {
                received.add("error " + error);
            }
        });
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return received;
    }

    @Test
    public void withoutPlayServicesTheTokenRequestFailsAndANewTokenStillArrives() {
        List<String> received = listenForToken();

        FirebaseMessagingManager.getToken();
        // Runs the work getToken posted to the main looper, so its result is recorded before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
        // onNewToken still reaches the listener after the failed request, so the error is first
        // and the token second.
        Robolectric.buildService(FirebaseMessagingManager.class).create().get().onNewToken("fresh-token");

        assertEquals("error There is no google play services.", received.get(0));
        assertEquals("token fresh-token", received.get(1));
    }

    @Test
    @Config(shadows = ShadowPlayServicesPresent.class)
    public void withPlayServicesTheTokenReachesTheListener() {
        List<String> received = listenForToken();

        FirebaseMessagingManager.getToken();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token is read from FirebaseMessaging in the same environment, and exactly
        // one callback must have arrived.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(List.of("token " + token), received);
    }
}
