/*
 * Always reports itself as supported, and requests login with no payload on the key
 * CasinoServiceLoginManager answers, passing the caller's DataListener along with the request.
 */
package com.valtavik.api.login;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.DataListener;
import com.valtavik.api.ExternalProcessBroadcastReceiver;

public class ServiceLoginProvider implements LoginProvider {

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void login(DataListener listener) {
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), "ServiceLoginProvider.login", null, listener);
    }
}
