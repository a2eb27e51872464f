/*
 * Helpers for activities. One lets an activity show over the lock screen and wake the display,
 * using activity methods on API 27 and up and window flags below that. The other builds a short
 * text of the device's available and total memory. Both catch every Throwable and log instead of
 * throwing.
 */
package com.minolin.tapsdk.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.view.WindowManager

internal object ActivityUtils {

    internal fun allowShowFromLockscreen(logTag: String, activity: Activity) {
        try {
            // O_MR1 is API 27, where setShowWhenLocked and setTurnScreenOn stand in for the window
            // flags used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.apply {
                    setShowWhenLocked(true)
                    setTurnScreenOn(true)
                }
            } else {
                activity.window.run {
                    addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                    // On older versions the screen is also kept on and allowed to lock while on,
                    // which the API 27 branch does not request.
                    addFlags(
                        //FLAG_TURN_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                                //FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                                //FLAG_KEEP_SCREEN_ON
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                }
            }
        } catch (t: Throwable) {
            LogUtils.e(logTag, "allowShowFromLockscreen failed", t)
        }
    }


    /**
     * Returns an empty string when the context is null or the memory query throws.
     */
    internal fun memorySnapshot(context: Context?): String {
        var memory = ""
        if (context != null) {
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)

                // Dividing by 1073741824 (2^30) gives gibibytes. For example, 2147483648 bytes gives 2.0.
                val availableGiB = memoryInfo.availMem / 1073741824.0
                val totalGiB = memoryInfo.totalMem / 1073741824.0

                // For 1.5 GiB free of 4 GiB this gives "[Avail. Mem: 1.5", a line break, then
                // "Total: 4.0]". The values are unrounded doubles.
                memory = "[Avail. Mem: $availableGiB\nTotal: $totalGiB]"

            } catch (t: Throwable) {
                LogUtils.internal("ActivityUtils", "could not determine memory snapshot: $t")
            }
        }
        return memory
    }

}
