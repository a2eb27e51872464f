package com.valtavik.utils;

import android.graphics.Color;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Null-safe reads from push data: a null object or an absent key gives the default, and text values
 * are coerced as FCM sends every value as a string.
 */
public final class JsonUtils {
    public interface ContainsListener {
        /**
         * Called with true when a value is present but unusable.
         */
        void onChanged(boolean changed);
    }

    /**
     * Values that hold JSON objects or arrays become nested JSON; the rest stay strings.
     */
    public static JSONObject parseMap(Map<String, String> map) {
        // A failed put is logged and that key is skipped; the other keys still go in.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), parseValue(entry.getValue()));
            } catch (JSONException e) {
                Log.e("[JsonUtils] can't put " + entry.getKey() + ": " + e);
            }
        }
        return json;
    }

    private static Object parseValue(String value) {
        // Null is treated as empty text only for the checks below.
        String trimmed = value == null ? "" : value.trim();
        try {
            // Only a leading brace or bracket triggers parsing, so "42" and "true" stay strings.
            if (trimmed.startsWith("{")) return new JSONObject(trimmed);
            if (trimmed.startsWith("[")) return new JSONArray(trimmed);
        } catch (JSONException e) {
            Log.d("[JsonUtils] not JSON, kept as text: " + value);
        }
        // Returns the original, untrimmed text. A null value makes put remove the key, so it is
        // left out.
        return value;
    }

    private static boolean has(@Nullable JSONObject json, String key) {
        // A JSON null counts as absent, so it gives the default rather than "null".
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static String getString(@Nullable JSONObject json, String key, String defaultValue) {
        return has(json, key) ? json.optString(key, defaultValue) : defaultValue;
    }

    public static int getInt(@Nullable JSONObject json, String key, int defaultValue) {
        // optInt reads "12" as 12 and "12.7" as 12; unreadable text gives the default.
        return has(json, key) ? json.optInt(key, defaultValue) : defaultValue;
    }

    public static boolean getBoolean(@Nullable JSONObject json, String key, boolean defaultValue) {
        // optBoolean reads "true" or "false" in any case; any other text gives the default.
        return has(json, key) ? json.optBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * A colour given as a number or as text Color.parseColor reads ("#RRGGBB", "#AARRGGBB", names);
     * an unreadable value gives the fallback and is reported to the listener.
     */
    public static int getColor(@Nullable JSONObject json, String key, int fallback, ContainsListener listener) {
        if (!has(json, key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            // A number is used as an ARGB int. A long keeps its low 32 bits, so 4294901760 gives
            // 0xFFFF0000, opaque red.
            return ((Number) value).intValue();
        }
        try {
            return Color.parseColor(value.toString().trim());
        } catch (IllegalArgumentException e) {
            // The listener is called only here, so it must be non-null whenever the text may be
            // unreadable.
            listener.onChanged(true);
            return fallback;
        }
    }
}
