/*
 * Sends a minimize message with no payload under the same key that
 * CasinoServiceAppLifecycleManager registers its handler on.
 */
package com.valtavik.api.appLifecycle;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.ExternalProcessBroadcastReceiver;

public class ServiceAppLifecycleProvider {
    public void minimize() {
        ExternalProcessBroadcastReceiver.send(MainActivity.current(), "ServiceLoginProvider.minimize", null);
    }
}
