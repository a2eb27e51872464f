/*
 * Static bridge that records Firebase Analytics events for calls coming from Unity. init stores a
 * FirebaseAnalytics instance, taken from the current Unity activity, in a shared static field.
 * Every other method returns without effect while that field is null, so init must run first and
 * succeed. logEvent turns a flat JSON object into a Bundle through parseBundle, while the typed
 * log methods build their Bundles by hand with fixed parameter names and, for money events, a
 * fixed USD currency. updateConsent applies one granted or denied status to the three ad consent
 * types.
 */
package com.valtavik.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.valtavik.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseAnalyticsService {

    /**
     * Set only by init and stays null until an activity exists; each public method checks it
     * before use.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Copies each top-level JSON key into the Bundle according to the value's runtime type. For
     * example, {"score":5,"name":"a"} gives putInt("score", 5) and putString("name", "a"). Null
     * JSON gives null. A parse error or an array or nested object value is logged and also gives
     * null, so the event is then logged with no parameters instead of a partial Bundle.
     */
    private static Bundle parseBundle(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                // JSON null must be tested first because JSONObject.NULL matches none of the
                // instanceof branches below; it is stored as a null string.
                if (value.equals(JSONObject.NULL)) {
                    bundle.putString(key, null);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else {
                    // Arrays and nested objects end up here; the catch below turns the throw into
                    // a null result.
                    throw new IllegalArgumentException("Unsupported type " + value.getClass());
                }
            }
            return bundle;
        } catch (Exception e) {
            Log.e("Failed to convert JSON to Bundle: " + e.getMessage());
            return null;
        }
    }

    public static void init() {
        // Without a current Unity activity the field stays null and later calls are skipped;
        // calling init again once an activity exists can still set it.
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            analytics = FirebaseAnalytics.getInstance(activity);
        }
    }

    public static void logEvent(String code, String bundleJson) {
        if (analytics != null) {
            analytics.logEvent(code, parseBundle(bundleJson));
        }
    }

    public static void logLevelUp(int level) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("level", level);
            analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        }
    }

    public static void logPurchase(String code, double price) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, code);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        }
    }

    public static void logBeginCheckout(String code, double price) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, code);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
        }
    }

    public static void logAdImpression(String name, double revenue) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, name);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
            analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
        }
    }

    public static void logSignUp(String method) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, method);
            analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        }
    }

    public static void logAchievement(String id) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, id);
            analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
        }
    }

    public static void setUserId(String id) {
        if (analytics != null) {
            analytics.setUserId(id);
        }
    }

    public static void updateConsent(boolean granted) {
        if (analytics == null) {
            return;
        }
        // All three ad consent types receive the same status, so consent is granted or denied as a
        // whole, never per type.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> settings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        FirebaseAnalytics.ConsentStatus consentStatus = granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        settings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);
        settings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);
        settings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);
        analytics.setConsent(settings);
    }
}
