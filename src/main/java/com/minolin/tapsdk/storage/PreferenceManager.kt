package com.minolin.tapsdk.storage

import android.annotation.SuppressLint
import android.content.Context

/**
 * The preference file name and the key inside it are the same string.
 */
internal object PreferenceManager {

    private const val USE_HOTH_KEY = "tap-rewards-load-hoth-environment"

    /**
     * Retrieval of the use hoth legacy preference. Returns false if it cannot be read.
     */
    @SuppressLint("ApplySharedPref")
    fun getUseHothLegacyPrefs(context: Context): Boolean {
        // Any failure while reading, such as a bad context, yields false rather than an exception.
        return try {
            val prefs = context.getSharedPreferences(USE_HOTH_KEY, Context.MODE_PRIVATE)
            prefs.getBoolean(USE_HOTH_KEY, false)
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Saves the use hoth legacy preference.
     */
    @SuppressLint("ApplySharedPref")
    fun saveUseHothLegacyPrefs(context: Context, value: Boolean) {
        // apply() writes in the background, so a read made right away in another process may not
        // see the value yet.
        context.getSharedPreferences(USE_HOTH_KEY, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(USE_HOTH_KEY, value)
                .apply()
    }
}
