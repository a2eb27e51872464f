/*
 * Forwards activity creation, resume, pause, state saving and destruction, plus configuration
 * changes, to MinoLin.trDialogNonActivity, and does nothing for any of them while that dialog is
 * null. Started, stopped and low-memory events are not forwarded. The observer keeps no state of
 * its own, so each callback reads whatever dialog MinoLin holds at that moment.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * Hands the host's activity and configuration events on to the dialog shown inside the host
 * activity, which has no lifecycle of its own.
 */
internal class TRAppLifecycleObserver : Application.ActivityLifecycleCallbacks, ComponentCallbacks,
    DefaultLifecycleObserver {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        MinoLin.trDialogNonActivity?.onCreate(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        MinoLin.trDialogNonActivity?.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        MinoLin.trDialogNonActivity?.onPause(activity)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        MinoLin.trDialogNonActivity?.onSaveInstanceState(activity, outState)
    }

    /**
     * Each activity's destruction is forwarded with that activity, whichever one it is; no
     * filtering happens here, so the dialog receives the events of every activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        MinoLin.trDialogNonActivity?.onDestroy(activity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        MinoLin.trDialogNonActivity?.onConfigurationChanged(newConfig)
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
}
