/*
 * Routes every message under the key "ServiceLoginProvider.minimize" to the given provider's
 * minimize method, ignoring the message arguments.
 */
package com.valtavik.api.appLifecycle;

import com.valtavik.api.ProcessBroadcastReceiver;

public class CasinoServiceAppLifecycleManager {
    private static void invokeMinimize(CasinoServiceAppLifecycleProvider provider, String args) {
        provider.minimize();
    }

    public static void setMinimizeProvider(CasinoServiceAppLifecycleProvider provider) {
        ProcessBroadcastReceiver.register("ServiceLoginProvider.minimize", args -> invokeMinimize(provider, args));
    }
}
