package com.minolin.tapsdk

import android.app.Activity

import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.state.SdkState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showContentForPlacement(
    tag: String,
    errorCallback: TRErrorCallback,
    contentCallback: TRContentCallback,
    optionalParentActivity: Activity? = null,
    customParameters: HashMap<String, Any>? = null
) {
    // Waits for initialization to finish first, so the placement lookup sees the state
    // initialization produced. Other states go straight through.
    if (MinoLin.sdkStateHolder.state == SdkState.initializing) {
        MinoLin.waitWhileInitializing()
    }
    // The inner call runs on the main thread, because it may touch views and activities.
    withContext(Dispatchers.Main) {
        showContentForPlacementInner(tag, errorCallback, contentCallback, optionalParentActivity, customParameters)
    }
}
