/*
 * Watches for the screen turning on and, when the device is online, asks the SDK orchestrator
 * whether orca is healthy. If the check fails and the SDK is not initializing, it posts a revive
 * event remotely and restarts the orchestrator. The companion's register must run first, because
 * nothing arrives here until then.
 */
package com.minolin.tapsdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.utils.ConnectionUtils
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger

internal class ScreenONReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "ScreenStateReceiver"

        internal fun register(context: Context) {
            try {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_SCREEN_ON)

                // ACTION_SCREEN_ON reaches only receivers registered at runtime, not ones declared
                // in the manifest. Each call registers another instance, so registering twice
                // makes every screen-on run two checks. Failures are only logged, so callers get
                // no signal.
                context.applicationContext.registerReceiver(ScreenONReceiver(), filter)
            } catch (t: Throwable) {
                LogUtils.internal(TAG, "failed to register receiver: $t")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Nothing happens when the context is null, the active network lacks internet capability,
        // or no orchestrator exists yet.
        if ((context != null) && ConnectionUtils.isOnline(context)) {
            MinoLin.orchestrator?.let { orchestrator ->
                orchestrator.checkOrca { isOrcaOk ->
                    //orca ok
                    if (isOrcaOk) {
                        LogUtils.internal(TAG, "screen awake. orca ok.")
                    } else {
                        // A failed check while the state is initializing is ignored, and every
                        // other state leads to the event and restart below.
                        if (orchestrator.sdkStateHolder.getState() != SdkState.initializing) {
                            //orca dead, restart sdk
                            LogUtils.internal(TAG, "screen awake. orca not ok. restart.")
                            // This is posted before restart, so the message records the state the
                            // SDK was in when the check failed.
                            RemoteEventLogger.postEvent(
                                    Log.INFO,
                                    "sdk",
                                    "ScreenONReceiver.onReceive",
                                    "restarting orca. sdk status at time of death: ${orchestrator.sdkStateHolder.getState()}",
                                    null,
                                    "orca_revive",
                                    "revive_attempt"

                            )
                            orchestrator.restart()
                        }
                    }
                }
            }
        }
    }
}
