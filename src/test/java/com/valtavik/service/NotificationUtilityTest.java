/*
 * Covers NotificationUtility and NotificationUtilityBase: delivery of tapped notifications to
 * MainActivity, recovery from unreadable click data, reporting of the permission answer, and
 * channel settings and cancellation. setUp empties the static store of clicked notifications and
 * installs click and permission listeners that append to calls. The tests then compare calls as
 * exact ordered lists.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valtavik.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // The store is static, so clicks left from earlier tests would otherwise appear here.
        NotificationUtilityBase.clickedNotifications.clear();
        NotificationUtility.listenNotificationClick(() -> calls.add("clicked"));
        NotificationUtilityBase.setPermissionListener(granted -> calls.add("granted " + granted));
    }

    /**
     * Posts through NotificationBuilder with the given id and channel and the title "Push n", then
     * returns the posted notification.
     */
    private Notification show(int pushId, String channelId) throws Exception {
        NotificationBuilder.buildNotification(context,
                new JSONObject().put("push_id", pushId).put("channel_id", channelId).put("title", "Push " + pushId),
                MainActivity.class, null);
        return shadowOf(manager).getNotification(pushId);
    }

    @Test
    public void clickBringsThePushToTheGameOnCreateAndOnNewIntent() throws Exception {
        // The saved intent of contentIntent is what tapping the notification would deliver to the
        // game.
        Intent click = shadowOf(show(7, "offers").contentIntent).getSavedIntent();

        // Creating the activity with the tap's intent fires the click listener once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, click).setup();
        assertEquals(List.of("clicked"), calls);
        JSONArray clicked = new JSONArray(NotificationUtility.getClickedNotifications());
        assertEquals("Push 7", clicked.getJSONObject(0).getString("title"));
        // Reading the clicks drains them: the first call returns the entry and the second returns
        // "[]".
        assertEquals("[]", NotificationUtility.getClickedNotifications());

        controller.newIntent(click);
        // Delivering the same tap again as a new intent counts as another click, while an intent
        // without push data fires nothing and adds nothing.
        controller.newIntent(new Intent(context, MainActivity.class));
        assertEquals(List.of("clicked", "clicked"), calls);
        assertEquals(1, new JSONArray(NotificationUtility.getClickedNotifications()).length());
    }

    @Test
    public void unreadableClickDoesNotBlockLaterClicks() {
        // Input that cannot be parsed as JSON leaves getClickedNotifications returning null rather
        // than "[]", and a later valid click is still stored exactly as given.
        NotificationUtilityBase.processClickedNotification("not json");

        assertNull(NotificationUtility.getClickedNotifications());
        NotificationUtilityBase.processClickedNotification("{\"title\":\"Later\"}");
        assertEquals("[{\"title\":\"Later\"}]", NotificationUtility.getClickedNotifications());
    }

    @Test
    public void permissionRequestReportsTheUsersAnswer() {
        // A running activity is set up first so the request has a host.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        NotificationUtility.requestPermission();
        // The grant is recorded before the result arrives, so the second request sees it already
        // granted and reports true again; the expected two entries mean each request reports
        // exactly once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        NotificationUtility.requestPermission();

        assertEquals(List.of("granted true", "granted true"), calls);
    }

    @Test
    public void settingsListTheChannelsAndNotificationsAreCancelled() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Three notifications on two channels give two channel entries, and the first entry's
        // importance is IMPORTANCE_HIGH.
        show(1, "offers");
        show(2, "offers");
        show(3, "news");

        JSONObject settings = new JSONObject(NotificationUtility.getNotificationSettings());
        assertEquals(true, settings.getBoolean("are_enabled"));
        assertEquals(2, settings.getJSONArray("channels").length());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, settings.getJSONArray("channels").getJSONObject(0).getInt("importance"));

        // Cancelling id 2 leaves the other two, and cancelAllNotifications removes every remaining
        // one.
        NotificationUtilityBase.cancelNotification(2, context);
        assertNull(shadowOf(manager).getNotification(2));
        assertEquals(2, shadowOf(manager).size());
        NotificationUtility.cancelAllNotifications();
        assertEquals(0, shadowOf(manager).size());
    }
}
