/*
 * Reads and writes single string values in a private SharedPreferences file named by the app's
 * package name followed by ".v2.playerprefs".
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PlayerPrefs {

    public static String getString(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void putString(@NonNull Context context, @NonNull String key, @Nullable String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing a null value removes the key; apply updates memory at once and writes to disk
        // asynchronously.
        editor.putString(key, value).apply();
    }
}
