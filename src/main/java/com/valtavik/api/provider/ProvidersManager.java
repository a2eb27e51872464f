package com.valtavik.api.provider;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.CasinoProcessBroadcastReceiver;
import com.valtavik.api.ProcessBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The external side announces its providers; the casino side builds a provider of the named class
 * for each and keeps it under its name for the game.
 */
public final class ProvidersManager {
	/**
	 * The same key links the message registerExternal sends to the handler prepare installs, so
	 * both sides must use this constant.
	 */
	private static final String TYPE = "ProvidersManager.register";

	/**
	 * Guarded by its own lock: create writes under it and getProvider reads under it.
	 */
	private static final Map<String, Object> providersByName = new HashMap<>();

	public static void registerExternal(@NonNull Context context, @NonNull ProviderInfo info) {
		CasinoProcessBroadcastReceiver.send(context, TYPE, info.toJson().toString());
	}

	/**
	 * Called once in the casino process, before the first message is handled.
	 */
	public static void prepare() {
		ProcessBroadcastReceiver.register(TYPE, ProvidersManager::create);
	}

	/**
	 * Null until a provider with this name has been announced.
	 */
	@Nullable
	public static Object getProvider(String name) {
		synchronized (providersByName) {
			return providersByName.get(name);
		}
	}

	/**
	 * A parse that yields null is dropped silently. Bad JSON, or a class without a public String
	 * constructor, is only logged and nothing is stored. A later announcement under the same name
	 * replaces the earlier provider.
	 */
	private static void create(String data) {
		try {
			ProviderInfo info = ProviderInfo.parse(new JSONObject(data));
			if (info == null) {
				return;
			}
			// Provider classes take the social id in their public constructor.
			Object provider = info.getProviderClass().getConstructor(String.class).newInstance(info.getSocialId());
			synchronized (providersByName) {
				providersByName.put(info.getName(), provider);
			}
		} catch (JSONException | ReflectiveOperationException e) {
			e.printStackTrace();
			Log.e("Unity", "[Native] Can't create provider from data: " + data);
		}
	}
}
