// Stand-in for Firebase Crashlytics, which is not served here: it sends nothing and logs what it
// receives, recorded exceptions with their message and stack frames.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * The flag is only logged and not kept, so later calls log whatever the setting.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled);
    }

    public void setBeforeUnhandledCallback(BeforeSendUnhandledExceptionCallback callback) {
        Log.i(TAG, "setBeforeUnhandledCallback " + callback);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public void logWithTimeUnchecked(long time, String message) {
        Log.i(TAG, "log " + time + " " + message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException " + describe(throwable));
    }

    public void recordFatalException(Throwable throwable) {
        Log.e(TAG, "recordFatalException " + describe(throwable));
    }

    /**
     * Prints only the throwable's own frames; causes and suppressed exceptions are left out.
     */
    private static String describe(Throwable throwable) {
        StringBuilder text = new StringBuilder(throwable.toString());
        for (StackTraceElement element : throwable.getStackTrace()) {
            text.append("\n\tat ").append(element);
        }
        return text.toString();
    }
}
