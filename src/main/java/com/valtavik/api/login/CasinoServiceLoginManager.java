/*
 * Answers requests on the key "ServiceLoginProvider.login" by calling the registered
 * CasinoServiceLoginProvider and relaying its outcome as a JSON string.
 */
package com.valtavik.api.login;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valtavik.api.DataListener;
import com.valtavik.api.ProcessBroadcastReceiver;

public class CasinoServiceLoginManager {

    private static void replyLogin(CasinoServiceLoginProvider provider, String args, DataListener response) {
        // When no response listener is supplied, the provider still runs login but gets a null
        // listener, so nothing is relayed; args is never read.
        provider.login(response != null
                ? new LoginListener<DgvgLoginData>() {

            @Override
            public void cancel() {
                response.cancel();
            }

            @Override
            public void fail(String error) {
                response.fail(error);
            }

            @Override
            public void success(DgvgLoginData data) {
                // The relayed string carries the token and isSandbox keys.
                response.success(data.toJson());
            }
        }
                : null);
    }

    /**
     * The key must match the one ServiceLoginProvider.login uses.
     */
    public static void setLoginAuthDataProvider(@NonNull Context context, CasinoServiceLoginProvider provider) {
        ProcessBroadcastReceiver.registerResponse(context, "ServiceLoginProvider.login", (args, response) -> replyLogin(provider, args, response));
    }
}
