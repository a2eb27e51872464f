/*
 * Turns incoming message parameters into a local notification. processMessage converts the map to
 * JSON and, only for casino notifications, starts this service with the JSON as a string extra.
 * onHandleIntent parses it back on the worker thread and builds a notification that opens the
 * launcher activity.
 */
package com.valtavik.api;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.service.NotificationBuilder;
import com.valtavik.utils.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CasinoPushService extends IntentService {

	public CasinoPushService() {
		super("CasinoPushService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("com.valtavik.DATA"));
			NotificationBuilder.buildNotification(this, json, getLaunchActivity(), null);
		} catch (JSONException e) {
			Log.e("Unity", "Can't parse notification data!");
		}
	}

	/**
	 * Resolves the launcher activity's class from the package's launch intent; null when there is
	 * no launch intent or the class cannot be loaded.
	 */
	private Class<? extends Activity> getLaunchActivity() {
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			Log.e("Unity", "Intent can't be null");
			return null;
		}
		ActivityInfo activityInfo = intent.resolveActivityInfo(pm, 0);
		try {
			return (Class<? extends Activity>) Class.forName(activityInfo.name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false for an empty map or a non-casino payload so the caller can handle the message
	 * elsewhere; true means the service was started.
	 */
	public static boolean processMessage(@NonNull Context context, @NonNull Map<String, String> params) {
		if (params.isEmpty()) {
			return false;
		}
		JSONObject data = JsonUtils.parseMap(params);
		if (!NotificationBuilder.isCasinoNotification(data)) {
			return false;
		}

		Intent intent = new Intent(context, CasinoPushService.class);
		intent.putExtra("com.valtavik.DATA", data.toString());
		context.startService(intent);
		return true;
	}
}
