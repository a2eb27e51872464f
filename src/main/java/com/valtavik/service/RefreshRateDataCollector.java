/*
 * Builds a JSON description of the refresh rates of the display that shows the current activity's
 * window, and returns it as a string. The current rate and the supported-rates list are always
 * attempted. The alternative rates of the current mode are added only on Android 12+, and the
 * union of the rates across every supported mode only on Android 6+. On older versions those keys
 * are simply absent, so readers must treat them as optional.
 */
package com.valtavik.service;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.View;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json looks like:
 * {
 *  "native_current": 59.981,
 *  "native_alternatives": [90.0, 100],
 *  "native_supported": [59.981, 100],
 *  "native_all_modes": [59.981, 90, 100]
 * }
 *
 */
public class RefreshRateDataCollector {
	public static String getInfo() {
		Activity activity = MainActivity.current();
		View rootView = activity.getWindow().getDecorView();
		Display display = rootView.getDisplay();

		JSONObject nativeRateInfo = new JSONObject();
		// A JSONException stops filling at the key that failed, but keys already added are kept
		// and still returned.
		try {
			nativeRateInfo.put("native_current", display.getRefreshRate());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				nativeRateInfo.put("native_alternatives", new JSONArray(display.getMode().getAlternativeRefreshRates()));
			}
			nativeRateInfo.put("native_supported", new JSONArray(display.getSupportedRefreshRates()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Collect the refresh rates of every supported display mode
				Set<Float> allAvailableRates = new HashSet<>();
				for (Display.Mode mode : display.getSupportedModes()) {
					allAvailableRates.add(mode.getRefreshRate());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						for (float aRate : mode.getAlternativeRefreshRates()) {
							allAvailableRates.add(aRate);
						}
					}
				}
				nativeRateInfo.put("native_all_modes", new JSONArray(allAvailableRates));
			}
		} catch (JSONException e) {
			Log.e("Error in json format: " + e);
		}

		return nativeRateInfo.toString();
	}
}
