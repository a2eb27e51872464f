package com.minolin.tapsdk

import android.app.Activity

import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.storage.PlacementStorage

import java.lang.ref.WeakReference

import org.json.JSONObject

internal class MinoLinShowContentForPlacement(
    private val tag: String,
    private val errorCallback: TRErrorCallback,
    private val contentCallback: TRContentCallback,
    private val optionalParentActivity: Activity?,
    private val customParameters: HashMap<String, Any>?
) {
    suspend fun run() {
        if (MinoLin.canShowContentForPlacement(tag, errorCallback)) {
            MinoLin.orchestrator?.let { orchestrator ->
                with(orchestrator) {
                    // Callbacks are set before the script runs, so its responses reach this
                    // request's listeners.
                    this.contentCallback = this@MinoLinShowContentForPlacement.contentCallback
                    showContentForPlacementErrorCallback = this@MinoLinShowContentForPlacement.errorCallback
                    // Held weakly so the Activity is not kept alive; a null parent clears any
                    // earlier one.
                    MinoLin.activityWeakReference =
                        optionalParentActivity?.let { WeakReference(it) }
                    MinoLin.currentPlacement = PlacementStorage.getPlacementByTag(tag)
                    // parse to json object
                    val placementJson = customParameters?.let { JSONObject(it) } ?: ""
                    evaluateJavascript(
                        "showContentForPlacement(${JSONObject.quote(tag)}, ${JSONObject.quote(placementJson.toString())})"
                    )
                }
            }
        }
    }
}
