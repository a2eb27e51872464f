/*
 * Endpoint service for intents with the SEND_TO_CASINO action, plus helpers that send to it;
 * requests made here name the external endpoint's action as the reply address.
 */
package com.valtavik.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.provider.ProvidersManager;

public class CasinoProcessBroadcastReceiver extends ProcessBroadcastReceiver {
	public static final String ACTION = "com.valtavik.api.SEND_TO_CASINO";

	public static void request(@NonNull Context context, @NonNull String type, @Nullable String data, DataListener listener) {
		sendRequest(context, ACTION, ExternalProcessBroadcastReceiver.ACTION, type, data, listener);
	}

	public static void send(@NonNull Context context, @NonNull String type, @Nullable String data) {
		sendData(context, ACTION, type, data);
	}

	/**
	 * Static, so ProvidersManager.prepare runs only for the first instance created in this
	 * process, even if the system creates the service again later.
	 */
	private static boolean prepared;

	public CasinoProcessBroadcastReceiver() {
		super("CasinoProcessBroadcastReceiver");
		if (!prepared) {
			ProvidersManager.prepare();
		}
		prepared = true;
	}

	@NonNull
	@Override
	protected String getAction() {
		return ACTION;
	}
}
