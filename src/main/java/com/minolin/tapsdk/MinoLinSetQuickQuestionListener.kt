package com.minolin.tapsdk

import com.minolin.tapsdk.callback.TRQQDataCallback

internal class MinoLinSetQuickQuestionListener(
    private val quickQuestionListener: TRQQDataCallback
) : () -> Unit {
    override fun invoke() {
        with(MinoLin) {
            // Both calls do nothing while the orchestrator is null.
            orchestrator?.resetQQDataCallback(quickQuestionListener)
            orchestrator?.notifyQQDataCallbackAvailability(quickQuestionListener)
        }
    }
}
