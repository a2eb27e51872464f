/*
 * Receives Firebase Cloud Messaging traffic and hands it to the notification code. getToken posts
 * requestToken to the UI thread of the current Unity activity. requestToken checks for Google Play
 * services and then fetches the token asynchronously, and handleTokenTask reports the outcome
 * through NotificationUtilityBase as either a token or an error string. Tokens that Firebase
 * refreshes on its own arrive in onNewToken and take the same setToken path. Data messages are
 * turned into JSON and built into a notification that opens MainActivity.
 */
package com.valtavik.firebase;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.valtavik.service.NotificationBuilder;
import com.valtavik.service.NotificationUtilityBase;
import com.valtavik.service.StatisticsManager;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.JsonUtils;
import com.valtavik.utils.Log;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

public class FirebaseMessagingManager extends FirebaseMessagingService {

    /**
     * Every failure path, including an exception thrown by getResult, ends in setTokenError, so
     * each completed task yields exactly one of setToken or setTokenError.
     */
    private static void handleTokenTask(@NonNull Task<String> task) {
        try {
            if (!task.isSuccessful()) {
                NotificationUtilityBase.setTokenError("Fetching FCM registration token failed");
                return;
            }

            String token = task.getResult();
            if (token != null) {
                NotificationUtilityBase.setToken(token);
            } else {
                NotificationUtilityBase.setTokenError("FCM result is null");
            }
        } catch (Exception e) {
            NotificationUtilityBase.setTokenError(e.getMessage());
        }
    }

    private static void requestToken() {
        if (!HWUtils.areGooglePlayServicesAvailable()) {
            NotificationUtilityBase.setTokenError("There is no google play services.");
            return;
        }
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleTokenTask(task));
        } catch (Exception e) {
            NotificationUtilityBase.setTokenError(e.getMessage());
        }
    }

    public static void getToken() {
        UnityPlayer.currentActivity.runOnUiThread(() -> requestToken());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> remoteData = message.getData();
        // Messages that carry no data map are logged and ignored, so no notification is built for
        // them.
        if (remoteData.isEmpty()) {
            Log.d("Data is empty or null");
            return;
        }

        JSONObject data = JsonUtils.parseMap(remoteData);

        NotificationBuilder.buildNotification(getBaseContext(), data, MainActivity.class, StatisticsManager::LogPush);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.i("[FirebaseMessagingManager] 'onNewToken' invoked.");
        NotificationUtilityBase.setToken(token);
    }
}
