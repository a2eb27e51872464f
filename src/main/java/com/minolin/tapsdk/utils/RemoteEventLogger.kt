package com.minolin.tapsdk.utils

import android.util.Log

/**
 * Fire-and-forget SDK event and metric reports. The code names no collector endpoint, so events
 * go to the device log. Never throws, since it is called from catch blocks.
 */
object RemoteEventLogger {

    fun postEvent(
        logLevel: Int,
        tag: String,
        source: String,
        message: String,
        exception: Throwable? = null,
        metricCategory: String? = null,
        metricLabel: String? = null
    ) {
        try {
            // With category "orca_revive" and label "revive_attempt", the text ends in "
            // [orca_revive/revive_attempt]". A null label prints as null.
            val metric = if (metricCategory != null) " [$metricCategory/$metricLabel]" else ""
            val error = if (exception != null) " " + Log.getStackTraceString(exception) else ""
            // The tag gets a prefix, so tag "sdk" is logged as "TRLog_sdk".
            Log.println(logLevel, "TRLog_$tag", "$source: $message$metric$error")
        } catch (_: Throwable) {
        }
    }
}
