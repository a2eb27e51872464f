// Stand-in for the Tapjoy offers SDK, which is not served here: connect succeeds for any SDK key,
// and placements serve one plain placeholder content each (see TJPlacement).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    private static boolean connected;

    public static void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity);
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i(TAG, "connect " + sdkKey + " " + flags);
        // Answers synchronously for any non-empty key; Tapjoy connects asynchronously.
        connected = context != null && !TextUtils.isEmpty(sdkKey);
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.i(TAG, "setDebugEnabled " + enabled);
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID " + userId);
    }
}
