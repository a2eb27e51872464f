/*
 * Static wrapper around Firebase Crashlytics for reports coming from Unity. init must be called
 * first: it stores the shared instance, enables collection and installs the callback, and
 * setUserId, logWithTime and logException do nothing before that. logException rebuilds a managed
 * stack trace from parallel arrays into a LoggedException, so the report shows the frames the
 * caller supplied. crash throws on a background thread to test crash reporting.
 */
package com.valtavik.firebase;

import android.os.AsyncTask;
import android.view.KeyCharacterMap;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.BeforeSendUnhandledExceptionCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsService {

    /**
     * The message becomes "type: message", and getStackTrace returns the supplied frames instead
     * of those captured where the object was constructed.
     */
    public static class LoggedException extends Exception {
        private final StackTraceElement[] stackTrace;

        public LoggedException(String exceptionClass, String message, StackTraceElement[] elements) {
            super(exceptionClass + ": " + message);
            stackTrace = elements;
        }

        @Override
        @NonNull
        public StackTraceElement[] getStackTrace() {
            return stackTrace;
        }
    }

    /**
     * Throws from doInBackground, so calling crash produces an uncaught exception off the main
     * thread.
     */
    private static class CrashTestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            throw new KeyCharacterMap.UnavailableException("Test exception.");
        }
    }

    private static FirebaseCrashlytics crashlytics;

    public static void init(BeforeSendUnhandledExceptionCallback callback) {
        crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.setBeforeUnhandledCallback(callback);
    }

    public static void crash() {
        new CrashTestTask().execute();
    }

    public static void setUserId(String userId) {
        if (crashlytics != null) {
            crashlytics.setUserId(userId);
        }
    }

    public static void logWithTime(long time, String message) {
        if (crashlytics != null) {
            crashlytics.logWithTimeUnchecked(time, message);
        }
    }

    public static void logException(String type,
                                    String message,
                                    String[] classNames,
                                    String[] methodNames,
                                    String[] fileNames,
                                    int[] lineNumbers,
                                    boolean fatal) {
        if (crashlytics == null) {
            return;
        }
        // Only indexes present in all four arrays become frames. For example, 3 class names with 2
        // line numbers give 2 frames, and the extra entries are dropped.
        int len = Math.min(Math.min(classNames.length, methodNames.length), Math.min(fileNames.length, lineNumbers.length));
        StackTraceElement[] elements = new StackTraceElement[len];
        for (int i = 0; i < len; ++i) {
            elements[i] = new StackTraceElement(classNames[i], methodNames[i], fileNames[i], lineNumbers[i]);
        }
        LoggedException e = new LoggedException(type, message, elements);
        if (fatal) {
            crashlytics.recordFatalException(e);
        } else {
            crashlytics.recordException(e);
        }
    }
}
