/*
 * Mirror of the casino endpoint: handles SEND_FROM_CASINO intents, and requests sent through these
 * helpers get their replies at the casino endpoint's action.
 */
package com.valtavik.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExternalProcessBroadcastReceiver extends ProcessBroadcastReceiver {
	public static final String ACTION = "com.valtavik.api.SEND_FROM_CASINO";

	public static void request(@NonNull Context context, @NonNull String type, @Nullable String data, DataListener listener) {
		sendRequest(context, ACTION, CasinoProcessBroadcastReceiver.ACTION, type, data, listener);
	}

	public static void send(@NonNull Context context, @NonNull String type, @Nullable String data) {
		sendData(context, ACTION, type, data);
	}

	public ExternalProcessBroadcastReceiver() {
		super("ExternalProcessBroadcastReceiver");
	}

	@NonNull
	@Override
	protected String getAction() {
		return ACTION;
	}
}
