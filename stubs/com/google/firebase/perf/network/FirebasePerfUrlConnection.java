// Stand-in for Firebase Performance's FirebasePerfUrlConnection (Firebase is not served): nothing
// is measured, the connection given is handed back.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
