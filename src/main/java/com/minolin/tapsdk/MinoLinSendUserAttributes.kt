package com.minolin.tapsdk

import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MinoLinSendUserAttributes(
    private val errorCallback: TRErrorCallback,
    private val escapedUserAttributesJson: String,
    private val clearPreviousAttributes: Boolean?
) : () -> Unit {
    override fun invoke() {
        if (MinoLin.orcaCanRespond) {
            // With a null orchestrator, nothing is sent and no error callback fires.
            MinoLin.orchestrator?.let { orchestrator ->
                with(orchestrator) {
                    sendUserAttributesErrorCallback = errorCallback
                    // The JSON goes inside single quotes, so it must arrive already escaped; a
                    // null flag renders as JavaScript null.
                    evaluateJavascript("sendUserAttributes('$escapedUserAttributesJson', $clearPreviousAttributes)")
                }
            }
        } else {
            // The not-initialized error is delivered on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // handle scheduled jobs that shouldn't be executed at an invalid state
                    val codes = TapErrorCodes.NOT_INITIALIZED
                    errorCallback.onMinoLinDidError(
                        TRError(codes.code, codes.description)
                    )
                } catch (ex: Throwable) {
                    RemoteEventLogger.postEvent(
                        4,
                        "sdk",
                        "MinoLin.sendUserAttributes",
                        "exception occurred. internal state: ${MinoLin.sdkStateHolder.state}",
                        ex
                    )
                }
            }
        }
    }
}
