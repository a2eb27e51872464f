package com.minolin.tapsdk.utils

import android.util.Log
import com.minolin.tapsdk.state.LogLevel

/**
 * android.util.Log wrappers; internal and info messages are dropped below the level the page sets.
 */
object LogUtils {

    private var currentLogLevel = LogLevel.INFO

    fun setCurrentLogLevel(level: LogLevel) {
        currentLogLevel = level
    }

    /**
     * Internal messages appear only at VERBOSE or DEBUG; the default level INFO hides them.
     */
    fun internal(tag: String, msg: String) {
        if (currentLogLevel <= LogLevel.DEBUG) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (currentLogLevel <= LogLevel.INFO) Log.i(tag, msg)
    }

    /**
     * Errors are always logged, whatever the current level.
     */
    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
