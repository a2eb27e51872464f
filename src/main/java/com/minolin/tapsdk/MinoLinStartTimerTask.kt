package com.minolin.tapsdk

import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes

import kotlinx.coroutines.delay

suspend fun startTimerTask() {
    try {
        LogUtils.internal("TRLog", "starting initializationTimerJob..")
        // Twenty seconds is the limit for an initialization response before it counts as a
        // timeout.
        delay(20_000)        
        if(!MinoLin.initializationResponseReceived) {
            MinoLin.internalErrorListener.onMinoLinDidError(
                TRError(
                    TapErrorCodes.INITIALIZATION_TIMEOUT.code,
                    TapErrorCodes.INITIALIZATION_TIMEOUT.errorMessage() + " -> [${MinoLin.sdkStateHolder.state}]"
                )
            )
            RemoteEventLogger.postEvent(
                4, "sdk", "MinoLin.startTimerTask", "initialization timed out. internal state: ${MinoLin.sdkStateHolder.state}"
            )
        }
    } catch (throwable: Throwable) {
        // Cancelling the job lands here during the delay, so a timely response reports no error.
        LogUtils.internal("TRLog", "initializationTimerJob: $throwable")
    } finally {
        // Cleared on every exit, so a new timer can be started afterwards.
        MinoLin.initializationTimerJob = null
    }
}
