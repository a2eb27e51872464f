package com.minolin.tapsdk.callback

import android.util.Log
import android.webkit.JavascriptInterface
import com.minolin.tapsdk.SecurityHash
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.QuickQuestion
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.models.configuration.DialogDimensions
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.storage.SdkFeatureToggleStorage
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import kotlin.math.absoluteValue

/**
 * Class that handles all the callbacks received from the JS events that are triggered
 * by the ORCA.
 */

class TRJSInterface(
    internal var rewardCallback: TRRewardCallback? = null,
    private var presentationCallback: (configuration: String) -> Unit,
    private var contentCallback: TRContentCallback?,
    private var webViewCallback: ((state: TRWebViewState) -> Unit)?,
    private var onInitializedCallback: (payload: TRInitPayload) -> Unit,
    private var onErrorCallback: TRErrorCallback?,
    internal var qqDataCallback: TRQQDataCallback?,
) {

    /**
     * The decoder ignores unknown keys so the web side can add fields without breaking decoding,
     * and it encodes defaults so re-encoded models keep every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Called when the WebView should be closed
     */
    @JavascriptInterface
    fun closeWebView(message: String) {
        LogUtils.internal("JavaScriptInterface", "closeWebView")
        // Bridge methods run on a WebView background thread, so callbacks are posted to the main
        // dispatcher. Any exception they throw is reported remotely and does not propagate into
        // the WebView.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                webViewCallback?.invoke(TRWebViewState.CloseWebView)
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.closeWebView", "callback failed: ", error)
            }
        }
    }

    /**
     * Called by ORCA once it is initialized and can respond to further communication
     */
    @JavascriptInterface
    fun onAppInitialized(sdkInitPayload: String) {
        LogUtils.internal("JavaScriptInterface", "onAppInitialized: $sdkInitPayload")
        // Every message that proves ORCA is alive notifies MinoLin before its payload is
        // parsed, so the notification happens even if parsing then throws.
        MinoLin.onOrcaCanRespond()

        // Decoding with a nullable serializer lets a JSON null payload skip the callback and the
        // log level change. Malformed JSON still throws, because this call is not wrapped in a
        // try.
        val payload = json.decodeFromString(TRInitPayload.serializer().nullable, sdkInitPayload)

        payload?.let { initPayload ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // Failures in the publisher-supplied callback are caught and logged at Log.INFO
                    // so they cannot break SDK state handling.
                    onInitializedCallback(initPayload)
                } catch (error: Throwable) {
                    RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.onAppInitialized", "Publisher implementation failed: ", error)
                }
            }

            initPayload.logLevel?.let {
                // logLevel is used as an index into LogLevel.values() after taking its absolute
                // value, so -2 and 2 both select the third level. A value at or above the number
                // of levels throws IndexOutOfBoundsException on this bridge thread.
                LogUtils.setCurrentLogLevel(LogLevel.values()[it.toInt().absoluteValue])
            }
        }
    }

    /**
     * Called when a placement is fully initialized and ready to be displayed.
     */
    @JavascriptInterface
    fun onPlacementReady(placementString: String) {
        LogUtils.internal("JavaScriptInterface", "onPlacementReady: $placementString")
        MinoLin.onOrcaCanRespond()
        PlacementStorage.add(PlacementStorage.decode(placementString))
    }

    /**
     * Called when a placement shouldn't be displayed.
     */
    @JavascriptInterface
    fun onPlacementUnavailable(placementString: String) {
        LogUtils.internal("JavaScriptInterface", "onPlacementUnavailable: $placementString")
        MinoLin.onOrcaCanRespond()

        // A placement carrying an error is kept, one without is removed
        PlacementStorage.decode(placementString).run {
            if (this.error == null)
                PlacementStorage.remove(this)
            else
                PlacementStorage.add(this)
        }
    }

    /**
     * Called by ORCA when it is ready for the manual initialization
     */
    @JavascriptInterface
    fun onReadyToInitialize(message: String) {
        LogUtils.internal("JavaScriptInterface", "onReadyToInitialize: $message")
        MinoLin.run {
            onOrcaCanRespond()
            // Manual initialization runs only after ORCA has been marked as able to respond.
            runManualInitialization()
        }
    }

    @JavascriptInterface
    fun onSetSdkToggles(message: String) {
        // Toggles are applied one by one in the order they were decoded, so a later entry for the
        // same toggle overrides an earlier one.
        MinoLin.onOrcaCanRespond()
        LogUtils.internal("JavaScriptInterface", "onSetSdkToggles $message")

        // This will be the updated toggles received from ORCA
        SdkFeatureToggleStorage.decode(message).forEach {
            SdkFeatureToggleStorage.update(it)
        }
    }

    @JavascriptInterface
    fun onStoreSecurityHash(message: String) {
        LogUtils.internal("JavaScriptInterface", "onStoreSecurityHash: $message")
        // A null payload, or a hash without a placementTag, is dropped.
        json.decodeFromString(SecurityHash.serializer().nullable, message)?.let { securityHash ->
            securityHash.placementTag?.let {
                MinoLin.securityHashes[it] = securityHash
            }
        }
    }

    /**
     * Called when a placement's content was dismissed.
     */
    @JavascriptInterface
    fun onMinoLinContentDismissedForPlacement(placementJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinContentDismissedForPlacement: $placementJson")
        // This decode is not guarded, so malformed placement JSON throws before anything is
        // dispatched.
        val placement = json.decodeFromString(TRPlacement.serializer(), placementJson)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A placement with no tag is reported with an empty string, so the callback always
                // receives a non-null value.
                contentCallback?.onMinoLinContentDismissed(placement.tag ?: "")
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.onMinoLinContentDismissedForPlacement", "callback failed: ", error)
            }
        }
    }

    /**
     * Called when a placement's content was displayed.
     */
    @JavascriptInterface
    fun onMinoLinContentShownForPlacement(placementJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinContentShownForPlacement: $placementJson")
        val placement = json.decodeFromString(TRPlacement.serializer(), placementJson)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                contentCallback?.onMinoLinContentShown(placement.tag ?: "")
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.onMinoLinContentShownForPlacement", "callback failed: ", error)
            }
        }
    }

    /**
     * Called when data is received from the WebView; quick question data is forwarded.
     */
    @JavascriptInterface
    fun onMinoLinDataReceived(dataJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinDataReceived: $dataJson")

        JSONObject(dataJson).run {
            // Only objects with type "quick_questions" and a "payload" key are decoded. Any other
            // type is silently ignored, but text that is not a JSON object makes the JSONObject
            // constructor throw.
            if (optString("type", "") == "quick_questions" && has("payload")) {
                json.decodeFromString(QuickQuestion.serializer(), dataJson).run {
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            qqDataCallback?.onQuickQuestionDataReceived(this@run.payload)
                        } catch (error: Throwable) {
                            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.onMinoLinDataReceived", "Publisher implementation failed: ", error)
                        }
                    }
                }
            }
        }

    }

    /**
     * Called when some error occurred in the WebView.
     */
    @JavascriptInterface
    fun onMinoLinDidError(error: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinDidError: $error")
        MinoLin.run {
            // -----------------------------------------------------------------------------------
            // This indicates, that reviving ORCA failed
            // -----------------------------------------------------------------------------------
            orchestrator?.let {
                // A reported error while the orchestrator is restarting means the revive attempt
                // failed. The flag is cleared first so a later error is not counted as a second
                // revive failure.
                if (it.isRestarting) {
                    orchestrator?.isRestarting = false
                    RemoteEventLogger.postEvent(
                        Log.INFO,
                        "sdk",
                        "TRJSInterface.onMinoLinDidError",
                        "error: $error",
                        null,
                        "orca_revive",
                        "revive_failure"
                    )
                }
            }
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The error code is always 0 here, because the web side only provides a message
                // string.
                onErrorCallback?.onMinoLinDidError(TRError(0, error))
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.onMinoLinDidError", "callback failed: ", error)
            }
        }
    }

    /**
     * Called when the user receives one or more rewards from the WebView
     */
    @JavascriptInterface
    fun onMinoLinDidReceiveRewards(rewardsJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinDidReceiveRewards: $rewardsJson")
        MinoLin.onOrcaCanRespond()

        // The whole list is built before anything is dispatched, so one bad reward drops the
        // entire batch and the callback never sees a partial list.
        buildList {
            // The top level must be an object whose "rewards" key holds an array. A missing key
            // makes the cast fail on null, and a non-array value makes it throw
            // ClassCastException.
            for (jsonObject in (Json.parseToJsonElement(rewardsJson).jsonObject["rewards"] as JsonArray)) {
                // Each element is turned back into text and decoded again through the lenient
                // instance, so unknown reward fields are ignored. The top-level parse above uses
                // the default Json instead.
                add(json.decodeFromString(TRReward.serializer(), jsonObject.toString()))
            }
        }.run {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    rewardCallback?.onMinoLinDidReceiveRewards(this@run)
                } catch (error: Throwable) {
                    RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.onMinoLinDidReceiveRewards", "Publisher implementation failed: ", error)
                }
            }
        }
    }

    /**
     * Called by the WebView when it wants to present a new placement to the user
     */
    @JavascriptInterface
    fun presentContentWithConfiguration(configurationJson: String) {
        LogUtils.internal("JavaScriptInterface", "presentContentWithConfiguration: $configurationJson")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                presentationCallback(configurationJson)
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.presentContentWithConfiguration", "callback failed: ", error)
            }
        }
    }

    /**
     * Replaces all callbacks with the given ones
     */
    internal fun resetCallbacks(
        rewardCallback: TRRewardCallback? = null,
        presentationCallback: (configuration: String) -> Unit,
        contentCallback: TRContentCallback?,
        webViewCallback: ((state: TRWebViewState) -> Unit)?,
        onInitializedCallback: (payload: TRInitPayload) -> Unit,
        onErrorCallback: TRErrorCallback?,
        qqDataCallback: TRQQDataCallback?,
    ) {
        // All callbacks are replaced together. Any nullable callback left at its default is
        // cleared rather than kept, so pending main-thread dispatches use whatever is set when
        // they run.
        this.rewardCallback = rewardCallback
        this.presentationCallback = presentationCallback
        this.contentCallback = contentCallback
        this.webViewCallback = webViewCallback
        this.onInitializedCallback = onInitializedCallback
        this.onErrorCallback = onErrorCallback
        this.qqDataCallback = qqDataCallback
    }

    /**
     * Replaces the quick question data callback (or clears it with null)
     */
    internal fun resetQQDataCallback(qqDataCallback: TRQQDataCallback? = null) {
        this.qqDataCallback = qqDataCallback
    }

    /**
     * Replaces the reward callback (or clears it with null)
     */
    internal fun resetRewardCallback(rewardCallback: TRRewardCallback? = null) {
        this.rewardCallback = rewardCallback
    }

    /**
     * Called when the user can abandon survey
     */
    @JavascriptInterface
    fun showAbandonButton(message: String) {
        LogUtils.internal("JavaScriptInterface", "showAbandonButton")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                webViewCallback?.invoke(TRWebViewState.ShowAbandonButton)
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.showAbandonButton", "callback failed: ", error)
            }
        }
    }

    /**
     * Called when the user can close the WebView by close button
     */

    @JavascriptInterface
    fun showCloseButton(message: String) {
        LogUtils.internal("JavaScriptInterface", "showCloseButton")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                webViewCallback?.invoke(TRWebViewState.ShowCloseButton)
            } catch (error: Throwable) {
                RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.showCloseButton", "callback failed: ", error)
            }
        }
    }

    /**
     * Called when the dimensions of the WebView are changed
     */
    @JavascriptInterface
    fun updateWebViewDimensions(dimensions: String) {
        LogUtils.internal("JavaScriptInterface", "updateWebViewDimensions: $dimensions")

        // Only serialization failures are caught, so bad dimensions are logged and ignored instead
        // of crashing the bridge thread. Only the height reaches the callback.
        val parsedDimensions = try {
            json.decodeFromString(DialogDimensions.serializer(), dimensions)
        } catch (error: SerializationException) {
            LogUtils.e("JavaScriptInterface", "Failed to parse dimensions: $error")
            null
        }

        parsedDimensions?.let { dialogDimensions ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    webViewCallback?.invoke(TRWebViewState.UpdateWebViewDimensions(dialogDimensions.height))
                } catch (error: Throwable) {
                    RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRJSInterface.updateWebViewDimensions", "callback failed: ", error)
                }
            }
        }
    }
}
