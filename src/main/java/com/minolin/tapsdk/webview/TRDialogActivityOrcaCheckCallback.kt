/*
 * A Boolean callback that does nothing when given true. When given false, it removes the view's
 * touch listener, posts a remote info event that includes the activity's message, restarts the
 * orchestrator, and then cancels the activity.
 */
package com.minolin.tapsdk.webview

import android.util.Log
import android.view.View

import com.minolin.tapsdk.utils.RemoteEventLogger

internal class TRDialogActivityOrcaCheckCallback(
    private val view: View,
    private val activity: TRDialogActivity,
    private val orchestrator: TROrchestrator
) : ((Boolean) -> Unit) {
    override fun invoke(it: Boolean) {
        if(!it) {
            // immediately remove this listener before reporting and restarting
            view.setOnTouchListener(null)
            RemoteEventLogger.postEvent(
                Log.INFO,
                "sdk",
                "TRDialogActivity.onTouchListener",
                "orca died while in TRDialogActivity. closing activity. message: ${activity.message}",
                null,
                "orca_revive",
                "revive_attempt"
            )
            orchestrator.restart()
            activity.cancel()
        }
    }

}
