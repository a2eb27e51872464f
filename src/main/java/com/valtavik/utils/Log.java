package com.valtavik.utils;

/**
 * Logs under the "Unity" tag that the rest of the code uses.
 */
public final class Log {
    /**
     * ProvidersManager logs directly under the same tag, so all native logs can be filtered
     * together.
     */
    private static final String TAG = "Unity";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
