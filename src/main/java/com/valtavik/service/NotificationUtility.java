/*
 * Static helpers that expose Android notification state and the notification permission to the
 * Unity side. cancelAllNotifications clears every notification the app has posted, through the
 * current Unity activity. getNotificationSettings reports the app-wide enabled flag and
 * importance, plus one entry per channel on Android 8.0+, as a JSON string.
 * listenNotificationClick stores the click listener in the base class, where it is used.
 * requestPermission resolves the POST_NOTIFICATIONS permission and passes the result to
 * setPermissionStatus in the base class, which forwards it to any registered permission listener.
 */
package com.valtavik.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;
import com.valtavik.utils.PermissionManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtility extends NotificationUtilityBase {
    public static void cancelAllNotifications() {
        try {
            NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception exception) {
            // Any failure, including a missing current activity, is only logged, so the caller
            // gets no signal that nothing was cancelled.
            Log.e("Error cancelling all notifications");
        }
    }

    public static String getNotificationSettings() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainActivity.current());

        JSONObject result = new JSONObject();

        // If a put throws, filling stops at that key but the keys already added stay, so the
        // caller may receive a partial object; in every case it gets at least "{}".
        try {
            // Push notifications enabled
            result.put(
                "are_enabled",
                notificationManager.areNotificationsEnabled()
            );

            // Importance
            result.put(
                "importance",
                notificationManager.getImportance()
            );

            // Android 8.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONArray channels = new JSONArray();
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                for (NotificationChannel channel : notificationChannels) {
                    JSONObject jsonChannel = new JSONObject();
                    jsonChannel.put("channel_id", channel.getId());
                    // checking for notifications enabled
                    boolean channelEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                    jsonChannel.put("is_enabled", channelEnabled);
                    jsonChannel.put("importance", channel.getImportance());
                    jsonChannel.put("should_vibrate", channel.shouldVibrate());
                    channels.put(jsonChannel);
                }
                result.put("channels", channels);
            }
        } catch (JSONException exception) {
            Log.e("[NotificationUtility] Failed build json of notification settings. Error: " + exception.getMessage());
        }

        return result.toString();
    }

    /**
     * This keeps one listener only, replacing any earlier one; passing null stops click pings.
     */
    public static void listenNotificationClick(NotificationClickListener clickListener) {
        NotificationUtilityBase.clickListener = clickListener;
    }

    public static void requestPermission() {
        // Before Android 13, POST_NOTIFICATIONS is not a runtime permission, so the result is
        // reported as granted at once, on the calling thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // it's too old android to request permission limitation
            setPermissionStatus(true);
            return;
        }

        // The cast expects the current Unity activity to be a MainActivity; the result arrives
        // later, through the listener callback.
        MainActivity activity = (MainActivity)UnityPlayer.currentActivity;
        activity.getPermissionManager().requestPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionManager.PermissionListener() {
            @Override
            public void onSuccess(boolean isGranted) {
                setPermissionStatus(isGranted);
            }
        });
    }
}
