/*
 * Initializes Firebase when the main activity reports its creation. It then turns off the
 * performance library's screen recording by using reflection to write false into a private field
 * of the AppStateMonitor singleton. A failure in the reflection step is logged and does not stop
 * start-up.
 */
package com.valtavik.firebase;

import android.content.Context;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;
import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.application.AppStateMonitor;

import java.lang.reflect.Field;

public class FirebaseLauncher implements MainActivity.CreateListener {

    @Override
    public void onCreate(Context context) {
        FirebaseApp.initializeApp(context);

        try {
            AppStateMonitor appStateMonitor = AppStateMonitor.getInstance();

            // The field name has to match the library's declared field exactly; if it does not,
            // getDeclaredField throws and control goes to the catch.
            Field screenRecordingField = appStateMonitor.getClass().getDeclaredField("screenPerformanceRecordingSupported");
            screenRecordingField.setAccessible(true);
            screenRecordingField.set(appStateMonitor, Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Failed to disable default Firebase screen tracking.");
        }
    }
}
