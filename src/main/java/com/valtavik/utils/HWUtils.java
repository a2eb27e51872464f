package com.valtavik.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import sun.misc.Unsafe;

/**
 * Bridges to the engine, the manifest's meta-data and Play services.
 */
public final class HWUtils {
    /**
     * A null message is sent as an empty string.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message == null ? "" : message);
    }

    public static boolean areGooglePlayServicesAvailable() {
        // Checked against the engine's current activity. Any result other than SUCCESS, including
        // an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity) == ConnectionResult.SUCCESS;
    }

    /**
     * Native address of a direct buffer, for the engine; 0 when it cannot be read.
     */
    public static long getDirectBufferAddress(ByteBuffer buffer) {
        try {
            // theUnsafe and Buffer.address are private runtime fields, looked up by name on each
            // call. A runtime without them gives 0.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Unsafe unsafe = (Unsafe) field.get(null);
            // The address is valid only while the buffer stays reachable.
            return unsafe.getLong(buffer, unsafe.objectFieldOffset(Buffer.class.getDeclaredField("address")));
        } catch (ReflectiveOperationException e) {
            Log.e("[HWUtils] can't read the buffer address: " + e);
            return 0;
        }
    }

    /**
     * Application meta-data as text, never null; aapt stores numbers as numbers, so any value type
     * is turned into its text.
     */
    public static String getMetadataString(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(key)) {
                // The value becomes text, so a number 123 gives "123" and a boolean gives "true".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure falls through to the default.
            Log.e("[HWUtils] can't read meta-data " + key + ": " + e);
        }
        return defaultValue;
    }

    public static long getUnixTimeStamp() {
        // Whole seconds, truncated: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
