/*
 * Static state shared by the notification helpers that links native notification events to
 * callbacks on the Unity side. Clicks are queued as JSON strings by processClickedNotification and
 * drained in one batch by getClickedNotifications. The click listener is only pinged, so the
 * receiver must pull the queue itself. Token and permission results pass through setToken,
 * setTokenError and setPermissionStatus to the one registered listener of each kind.
 */
package com.valtavik.service;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtilityBase {
    public static final String NOTIFICATION_EXTRA = "notificationData";

    /**
     * Holds raw click payloads in arrival order until getClickedNotifications drains them.
     */
    static List<String> clickedNotifications = new LinkedList<>();
    static NotificationsTokenListener tokenListener;
    static NotificationsPermissionListener permissionListener;
    protected static NotificationClickListener clickListener;

    /**
     * A failure is logged under the "Unity" tag and not thrown, so callers cannot tell whether the
     * cancel took effect.
     */
    public static void cancelNotification(int id, @NonNull Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        } catch (Exception ex) {
            Log.e("Unity","Error cancelling existing notification: " + ex);
        }
    }

    /**
     * Returns all queued clicks as one JSON array and empties the queue. If any entry is not valid
     * JSON, returns null and empties the queue all the same, so that entry does not hold up later
     * clicks.
     */
    public static String getClickedNotifications() {
        try {
            JSONArray array = new JSONArray();
            for (String notificationJson: clickedNotifications) {
                // Each entry is parsed so the output is an array of objects rather than of
                // strings; for example, a queue holding {"a":1} yields [{"a":1}].
                JSONObject object = new JSONObject(notificationJson);
                array.put(object);
            }
            clickedNotifications.clear();
            return array.toString();
        } catch (JSONException ex) {
            Log.e("Unity","Failed to build notifications array JSON: " + ex);
            clickedNotifications.clear();
        }

        return null;
    }

    public static void processClickedNotification(String notificationJson) {
        // The entry is queued before the listener fires, so a listener that pulls at once already
        // sees it.
        clickedNotifications.add(notificationJson);
        if (clickListener != null) {
            clickListener.notificationsClicked();
        }
    }

    public static void setPermissionListener(NotificationsPermissionListener listener) {
        permissionListener = listener;
    }

    public static void setPermissionStatus(boolean granted) {
        Log.i("Unity", "[NotificationUtilityBase] Set permission status: " + granted);
        // With no listener set, the result is only logged; it is not stored for a listener
        // registered later.
        if (permissionListener != null) {
            permissionListener.permissionStatusResolved(granted);
        }
    }

    public static void setToken(String token) {
        Log.i("Unity", "[NotificationUtilityBase] Set token");
        // The token is not logged; like the other results, it is dropped when no listener is set.
        if (tokenListener != null) {
            tokenListener.receivedToken(token);
        }
    }

    public static void setTokenError(String message) {
        Log.i("Unity", "[NotificationUtilityBase] Set token error: " + message);
        if (tokenListener != null) {
            tokenListener.receivedError(message);
        }
    }

    public static void setTokenListener(NotificationsTokenListener listener) {
        tokenListener = listener;
    }
}
