// Stand-in for Firebase Performance's app state monitor, which is not served here: it only holds
// the screen trace switch that the game turns off by reflection.
package com.google.firebase.perf.application;

public class AppStateMonitor {
    private static AppStateMonitor instance;
    private boolean screenPerformanceRecordingSupported = true;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }
}
