// Stand-in for the Crashlytics callback type the Unity side implements for unhandled exceptions,
// which is not served here; the stand-in Crashlytics only keeps it, as it sends no reports.
package com.google.firebase.crashlytics;

public interface BeforeSendUnhandledExceptionCallback {
}
