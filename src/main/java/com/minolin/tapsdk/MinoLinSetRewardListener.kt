package com.minolin.tapsdk

import com.minolin.tapsdk.callback.TRRewardCallback

internal class MinoLinSetRewardListener(
    private val rewardListener: TRRewardCallback
) : () -> Unit {
    override fun invoke() {
        with(MinoLin) {
            // Resets before notifying; both do nothing without an orchestrator.
            orchestrator?.resetRewardCallback(rewardListener)
            orchestrator?.notifyRewardCallbackAvailability(rewardListener)
        }
    }
}
