package com.minolin.tapsdk.utils

/**
 * The host the SDK runs in: Unity when its player is present, otherwise a plain Android app.
 */
internal object PlatformUtils {

    fun devPlatform(): String = try {
        Class.forName("com.unity3d.player.UnityPlayer")
        "unity"
    } catch (_: Throwable) {
        "android"
    }

    /**
     * Returns an empty string when the class or its VERSION_NAME field cannot be read.
     */
    fun devVersion(): String = try {
        Class.forName("com.unity3d.player.BuildConfig").getField("VERSION_NAME").get(null).toString()
    } catch (_: Throwable) {
        ""
    }
}
