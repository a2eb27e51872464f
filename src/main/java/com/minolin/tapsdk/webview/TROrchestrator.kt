/*
 * Hosts a hidden WebView that loads the orchestrator page and relays commands to it as JavaScript
 * calls, with results and events coming back through a JavaScript bridge object. Construction
 * creates the WebView, registers the bridge under the name "Android" and loads a URL built from
 * device, network and app details. That URL is built on an IO coroutine and loaded on the main
 * thread. When the page reports that it has initialized, the user ID and state are updated, the
 * secret is sent, and either readiness is reported or queued calls are replayed. Each call first
 * checks that the page script is alive; if it is not, the call is queued and the page is reloaded.
 */
package com.minolin.tapsdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.minolin.tapsdk.SdkEventDetail
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRJSInterface
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.state.EventType
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PreferenceManager
import com.minolin.tapsdk.storage.SdkFeatureToggleStorage
import com.minolin.tapsdk.utils.ConnectionUtils
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.PlatformUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
internal class TROrchestrator(
    private val apiToken: String,
    private var userIdentifier: String?,
    private val applicationContext: Context,
    private var presentationCallback: (String) -> Unit,
    private var rewardCallback: TRRewardCallback? = null,
    private var sdkReadyCallback: TRSdkReadyCallback? = null,
    internal var contentCallback: TRContentCallback? = null,
    internal var errorCallback: TRErrorCallback? = null,
    private var tapDataCallback: TRQQDataCallback? = null,
    private val isManualInit: Boolean = false,
    internal val sdkStateHolder: SdkStateHolder
) {
    companion object {
        private const val TAG = "TRLog_OR"
    }

    /**
     * A JavaScript call and its result handler, kept while the page reloads so it can be replayed
     * or failed once initialization completes.
     */
    data class PendingTransaction(val message: String, val callback: ((String) -> Unit)?)

    internal var orcaWebView: WebView? = null
    private var trjsInterface: TRJSInterface? = null
    private val pendingTransactions = LinkedList<PendingTransaction>()
    /**
     * True from restart() until the page reports initialization again in sdkInitCallback.
     */
    internal var isRestarting: Boolean = false
    internal var dialogWebView: WebView? = null
    internal var surveyWebView: WebView? = null
    /**
     * Set by onCreateWindow and cleared by restart().
     */
    var webViewMessage: Message? = null
    var webViewCallback: ((TRWebViewState) -> Unit)? = null
    /**
     * Reads webViewCallback each time it runs, so assigning a new webViewCallback takes effect
     * without registering the bridge again.
     */
    private val internalWebViewCallback: (TRWebViewState) -> Unit = { webState -> webViewCallback?.invoke(webState) }
    /**
     * Like internalWebViewCallback, forwards to whatever contentCallback holds at call time. The
     * other callbacks are handed to the bridge directly, which is why resetCallbacks pushes them
     * again.
     */
    private val internalContentCallback = object : TRContentCallback {
        override fun onMinoLinContentDismissed(placementTag: String) {
            contentCallback?.onMinoLinContentDismissed(placementTag)
        }

        override fun onMinoLinContentShown(placementTag: String) {
            contentCallback?.onMinoLinContentShown(placementTag)
        }
    }

    internal var showContentForPlacementErrorCallback: TRErrorCallback? = null

    internal var sendUserAttributesErrorCallback: TRErrorCallback? = null

    /**
     * Runs when the bridge reports that the page has initialized, both on first load and after
     * each restart.
     */
    private val sdkInitCallback: (TRInitPayload) -> Unit = { payload ->
        // the sdk may report a different user ID in the init payload
        if (userIdentifier != payload.userIdentifier) {
            // The stored ID is used for the user_identifier parameter the next time buildURL runs.
            userIdentifier = payload.userIdentifier
        }
        sdkStateHolder.state = SdkState.initialized
        isRestarting = false
        sendSdkSecret()
        synchronized(this) {
            // An empty queue means nothing failed since the last load, so availability and
            // readiness are reported; a restart with queued calls replays them and skips
            // onMinoLinSdkReady.
            if (pendingTransactions.isEmpty()) {
                // Reads the bridge's own reward and data callbacks, so the page learns whether
                // each is registered ('true' or 'false') before onMinoLinSdkReady fires.
                val jsInterface = trjsInterface
                notifyRewardCallbackAvailability(jsInterface?.rewardCallback)
                notifyQQDataCallbackAvailability(jsInterface?.qqDataCallback)
                sdkReadyCallback?.onMinoLinSdkReady()
            } else {
                // With the toggle on, each call is replayed with restartWhenFail false, so a
                // second failure is logged instead of causing another restart. With it off, each
                // call goes straight to the failure path.
                val enabled = SdkFeatureToggleStorage.isEnabled("retry_last_callback_on_restart")
                pendingTransactions.forEach {
                    LogUtils.internal(TAG, "execute pending transaction: $it")
                    if (enabled) {
                        evaluateJavascript(it.message, it.callback, false)
                    } else {
                        onEvaluateJavascriptFailed(it.message, it.callback, true)
                    }
                }
                // Inside the same monitor that evaluateJavascript locks when it queues, so a call
                // queued during the replay cannot be lost by this clear.
                pendingTransactions.clear()
                RemoteEventLogger.postEvent(
                    logLevel = Log.INFO,
                    tag = "sdk",
                    source = "TROrchestrator.sdkInitCallback",
                    message = "orca restarted success",
                    metricCategory = "orca_revive",
                    metricLabel = "revive_success"
                )
            }
        }
    }

    init {
        initialize()
    }

    /**
     * Any throwable, such as failing to construct the WebView, leaves the state as
     * initialization_failed. resetCallbacks checks for that state to try again later.
     */
    private fun initialize() {
        try {
            orcaWebView = WebView(applicationContext)
            configureWebView(orcaWebView!!)
            loadSDKUrl()
        } catch (e: Throwable) {
            sdkStateHolder.state = SdkState.initialization_failed
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TROrchestrator.initialize", message = "Failed to initialize: ", exception = e)
            errorCallback?.let {
                val errorRefCode = TapErrorCodes.SERVICE_UNAVAILABLE
                it.onMinoLinDidError(TRError(errorRefCode.code, errorRefCode.errorMessage()))
            }
        }

    }

    /**
     * The URL is built on the IO dispatcher because buildURL looks up the advertising ID, which is
     * a blocking call. The WebView is then touched only on the main dispatcher. When offline, a
     * network error is reported and the state is left unchanged.
     */
    private fun loadSDKUrl() {
        CoroutineScope(Dispatchers.IO).launch {
            val devPlatform = PlatformUtils.devPlatform()
            val orcaUrl =
                buildURL("android", "3.3.4", devPlatform, PlatformUtils.devVersion())
            withContext(Dispatchers.Main) {
                if (!ConnectionUtils.isOnline(applicationContext)) {
                    errorCallback?.onMinoLinDidError(
                        TRError(
                            TapErrorCodes.NETWORK_ERROR.code,
                            TapErrorCodes.NETWORK_ERROR.description
                        )
                    )
                } else {
                    sdkStateHolder.state = SdkState.initializing
                    LogUtils.internal(TAG, "orcaUrl: $orcaUrl")
                    orcaWebView?.loadUrl(orcaUrl)
                }
            }
        }
    }

    /**
     * Returns null when the user has limited ad tracking or the lookup throws. Null then appears
     * as the text "null" in the header and URL.
     */
    private fun getAdvertisingId(context: Context): String? {
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (!adInfo.isLimitAdTrackingEnabled) adInfo.id else null
        } catch (e: Exception) {
            LogUtils.internal(TAG, "Failed to get advertising ID: $e")
            null
        }
    }

    /**
     * Besides returning the URL, this overwrites entries in the shared MinoLin.headers map, so the
     * last call determines the header values used elsewhere.
     */
    internal fun buildURL(
        sdkPlatform: String,
        sdkVersion: String,
        devPlatform: String,
        devVersion: String
    ): String {
        val displayDimensions = getDisplayDimensions()
        val useHothLegacyPrefs = PreferenceManager.getUseHothLegacyPrefs(applicationContext)
        val advertisingId = getAdvertisingId(applicationContext)
        val localeLanguage = Locale.getDefault().language

        // Shadows the constructor flag with its "1"/"0" form for the URL.
        val isManualInit = if (isManualInit) "1" else "0"

        MinoLin.headers["X-SDK-Version"] = sdkVersion
        MinoLin.headers["X-SDK-Platform"] = sdkPlatform
        MinoLin.headers["X-Dev-Version"] = devVersion
        MinoLin.headers["X-Dev-Platform"] = devPlatform
        MinoLin.headers["X-Display-Dimensions"] = displayDimensions
        MinoLin.headers["X-Device-Identifier"] = advertisingId.toString()
        MinoLin.headers["X-OS-Version"] = Build.VERSION.SDK_INT.toString()
        MinoLin.headers["X-Device-Name"] = "${Build.MANUFACTURER} ${Build.MODEL}"

        var mobileCarrier = ""
        var connectionType = ""
        // applicationContext is non-null, so this block always runs and always sets both
        // connection headers.
        applicationContext?.let {
            connectionType = ConnectionUtils.getConnectionType(it)
            mobileCarrier = ConnectionUtils.getMobileCarrierName(it)
            MinoLin.headers["X-Connection-Type"] = connectionType
            MinoLin.headers["X-Carrier"] = mobileCarrier
        }

        // Integer division turns milliseconds into 10-second buckets. For example, 123,456 ms
        // gives t=12, and so does any value up to 129,999.
        val nowTimestampCacheBuster = (System.currentTimeMillis())/10000 // changes every 10 seconds

        // The legacy preference chooses both the alternate base URL and an extra env=hoth
        // parameter.
        val environment = if (useHothLegacyPrefs) "&env=hoth" else ""
        val baseUrl = if (useHothLegacyPrefs)
            "https://sdk-orchestrator-hoth.example"
        else
            "https://sdk-orchestrator.example"

        // Everything after "#" is a fragment and is not sent to the server; only t reaches it, and
        // the page script reads the rest. The carrier and user identifier are percent-encoded, so
        // an '&', '#', '+' or space in them stays inside their own parameter.
        return "$baseUrl/?t=$nowTimestampCacheBuster/#?api_token=$apiToken&connection_type=$connectionType&carrier=${Uri.encode(mobileCarrier)}&sdk_platform=$sdkPlatform&sdk_version=$sdkVersion&dev_platform=$devPlatform&dev_version=${devVersion}&user_identifier=${Uri.encode(userIdentifier)}&display_dimensions=$displayDimensions&device_identifier=$advertisingId&locale=$localeLanguage&manual_init=$isManualInit$environment"
    }

    /**
     * Uses system-wide metrics and divides pixels by density to get dp. For example, 1080 by 2400
     * px at density 3.0 gives "360.0x800.0", with Float formatting kept.
     */
    private fun getDisplayDimensions(): String {
        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = Resources.getSystem().displayMetrics.heightPixels
        val density = Resources.getSystem().displayMetrics.density
        val widthDp = width / density
        val heightDp = height / density
        return "${widthDp}x${heightDp}"
    }

    /**
     * Routes the failure by the JavaScript function name at the start of the message. A placement
     * show or attribute send reports SERVICE_UNAVAILABLE to its own error callback; other calls
     * get no callback. The remote log is written only for a final attempt (restartWhenFail false).
     */
    private fun onEvaluateJavascriptFailed(
        message: String,
        callback: ((String) -> Unit)? = null,
        restartWhenFail: Boolean = true) {

        if (message.startsWith("showContentForPlacement")) {
            showContentForPlacementErrorCallback?.let {
                val errorRefCode = TapErrorCodes.SERVICE_UNAVAILABLE
                it.onMinoLinDidError(TRError(errorRefCode.code, errorRefCode.description))
            }
        } else if (message.startsWith("sendUserAttributes")) {
            sendUserAttributesErrorCallback?.let {
                val errorRefCode = TapErrorCodes.SERVICE_UNAVAILABLE
                it.onMinoLinDidError(TRError(errorRefCode.code, errorRefCode.description))
            }
        }

        if (!restartWhenFail) {
            RemoteEventLogger.postEvent(
                logLevel = Log.INFO,
                tag = "sdk",
                source = "TROrchestrator.evaluateJavascript",
                message = "2nd attempt failed. " +
                        " message: [" + message + "] " +
                        " callback: [" + callback + "] " +
                        " sdk status: [" + sdkStateHolder.state + "]")
        }
    }

    /**
     * Any exception while building the message is swallowed, so capturing an event never throws to
     * the caller. The call uses the default restartWhenFail, so a dead page can trigger a restart
     * from here.
     */
    internal fun captureSdkEvent(
        errorDetail: SdkEventDetail,
        eventType: EventType,
        logLevel: LogLevel,
        shouldThrowError:Boolean = false
    ) {
        try {
            val map = mapOf("message" to errorDetail.message, "class_name" to errorDetail.className)
            val jsonData = JSONObject(map)
            // Enum ordinals are sent, so reordering EventType or LogLevel changes the values the
            // page receives. Backslashes and single quotes are escaped because the JSON sits
            // inside a single-quoted JS string.
            val message =
                "captureSdkEvent(${eventType.ordinal}, ${logLevel.ordinal}, '${jsonData.toString().replace("\\", "\\\\").replace("'", "\\'")}', $shouldThrowError)"
            evaluateJavascript(
                message
            )
        } catch (throwable:Exception) {
            // noop
        }
    }
    /**
     * Runs on the main dispatcher because WebView methods must be called on the UI thread. The
     * result passed to callback is the JSON-encoded value of the script's last expression.
     */
    internal fun evaluateJavascript(
        message: String,
        callback: ((String) -> Unit)? = null,
        restartWhenFail: Boolean = true) {
        CoroutineScope(Dispatchers.Main).launch {
            checkOrca { orcaAwake ->
                if (orcaAwake) {
                    orcaWebView?.evaluateJavascript(message) { result ->
                        LogUtils.internal(TAG, "Evaluate JS message: $message   Result -> [$result]")
                        callback?.invoke(result)
                    }
                } else if (sdkStateHolder.state != SdkState.initializing) {
                    LogUtils.internal(TAG, "--- Orca has died x_x !!! ---")
                    if (restartWhenFail) { // callback has to survive restart and re-initialization of Orchestrator
                        RemoteEventLogger.postEvent(
                            logLevel = Log.INFO,
                            tag = "sdk",
                            source = "TROrchestrator.evaluateJavascript",
                            message = "request failed. " +
                                    "message: [" + message + "] " +
                                    "callback: [" + callback + "] " +
                                    "sdk status: [" + sdkStateHolder.state + "] " +
                                    "restarting orca.",
                            metricCategory = "orca_revive",
                            metricLabel = "revive_attempt"
                        )
                        // Locks the same monitor as sdkInitCallback, whose lambda `this` is also
                        // the orchestrator, so queueing and replay do not interleave.
                        synchronized(this@TROrchestrator) {
                            pendingTransactions.add(PendingTransaction(message, callback))
                        }
                        restart()
                    } else {
                        onEvaluateJavascriptFailed(message, callback, false)
                    }
                }
            }
        }
    }// end evaluate javascript

    /**
     * Callbacks passed by value are stored here and pushed into the bridge. The content and
     * WebView callbacks are handed over as the internal forwarders, so later assignments still
     * reach them.
     */
    internal fun resetCallbacks(
        presentationCallback: (String) -> Unit,
        rewardCallback: TRRewardCallback? = null,
        sdkReadyCallback: TRSdkReadyCallback? = null,
        contentCallback: TRContentCallback? = null,
        errorCallback: TRErrorCallback? = null,
        tapDataCallback: TRQQDataCallback? = null
    ) {

        this.presentationCallback = presentationCallback
        this.rewardCallback = rewardCallback
        this.sdkReadyCallback = sdkReadyCallback
        this.contentCallback = contentCallback
        this.errorCallback = errorCallback
        this.tapDataCallback = tapDataCallback
        trjsInterface?.resetCallbacks(
            rewardCallback,
            presentationCallback,
            internalContentCallback,
            internalWebViewCallback,
            sdkInitCallback,
            errorCallback,
            tapDataCallback
        )

        // check if the state is initialization_failed and new callback is called to reinitialize
        if (sdkStateHolder.state == SdkState.initialization_failed) {
            if (orcaWebView != null) {
                applicationContext?.let {
                    loadSDKUrl()
                }
            }else{
                initialize()
            }
        }

    }

    /**
     * Does nothing when offline, so the state stays as it was and the queued call waits for a
     * later restart or init. Otherwise any shown content window is closed and its window message
     * dropped before reloading. If the WebView was destroyed by onRenderProcessGone, initialize()
     * creates a new one.
     */
    internal fun restart() {
        if (!ConnectionUtils.isOnline(applicationContext)) return
        LogUtils.internal(TAG, "--- Restarting Orca ---")
        MinoLin.orcaCanRespond = false
        sdkStateHolder.state = SdkState.initializing
        isRestarting = true
        webViewCallback?.invoke(TRWebViewState.CloseWebView)
        MinoLin.setOrchestratorWebViewCallback(null)
        MinoLin.orchestrator?.webViewMessage = null
        if (orcaWebView != null) {
            loadSDKUrl()
        } else {
            initialize()
        }
    }

    /**
     * Sends the JavaScript literal true or false depending only on whether callback is null.
     */
    internal fun notifyRewardCallbackAvailability(callback: TRRewardCallback? = null) {
        // Sent through the shared MinoLin.orchestrator rather than this instance.
        MinoLin.orchestrator
            ?.evaluateJavascript(
                "setCallbackAvailable('reward', ${callback != null})"
            )
    }

    /**
     * Same as the reward version, under the 'qq_data' key.
     */
    internal fun notifyQQDataCallbackAvailability(callback: TRQQDataCallback? = null) {
        MinoLin.orchestrator
            ?.evaluateJavascript(
                "setCallbackAvailable('qq_data', ${callback != null})"
            )
    }// setCallbackAvailable on JS

    /**
     * Only the bridge is updated; the rewardCallback field is left unchanged.
     */
    internal fun resetRewardCallback(callback: TRRewardCallback? = null) {
        trjsInterface?.resetRewardCallback(callback)
    }

    internal fun resetQQDataCallback(callback: TRQQDataCallback? = null) {
        trjsInterface?.resetQQDataCallback(callback)
    }

    /**
     * Asks the page for the type of one function it defines. The result is JSON-encoded, for
     * example "\"function\"" when loaded and "\"undefined\"" before the script has run, so any
     * result containing "undefined" counts as dead. A null WebView answers false at once.
     */
    internal fun checkOrca(onOrcaIsOk: (Boolean) -> Unit) {
        if(orcaWebView == null) {
            onOrcaIsOk(false)
            return
        }

        orcaWebView?.evaluateJavascript("typeof window.appDidBecomeActive") { result ->
            LogUtils.internal(TAG, "checkOrca: $result")
            onOrcaIsOk(!result.contains("undefined"))
        }
    }

    /**
     * Goes through evaluateJavascript, so it is subject to the same liveness check and restart
     * path as any other call.
     */
    internal fun sendSdkSecret() {
        evaluateJavascript("storeSecret('YOUR_SDK_SECRET')")
    }

    /**
     * Builds a new bridge on every call, replacing trjsInterface. The bridge receives the current
     * field values, and the internal forwarders stand in for the content and WebView callbacks.
     */
    internal fun configureWebView(orcaWebView: WebView) {
        orcaWebView.apply {
            settings.apply {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                // Together with the automatic window setting, lets the page call window.open,
                // which reaches onCreateWindow below.
                setSupportMultipleWindows(true)
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
            }
            trjsInterface = TRJSInterface(
                rewardCallback = rewardCallback,
                presentationCallback = presentationCallback,
                contentCallback = internalContentCallback,
                webViewCallback = internalWebViewCallback,
                onInitializedCallback = sdkInitCallback,
                onErrorCallback = errorCallback,
                qqDataCallback = tapDataCallback
            )
            addJavascriptInterface(trjsInterface!!, "Android")
        }
        configureWebViewClient()
        configureWebChromeClient()
    }

    private fun configureWebViewClient() {
        orcaWebView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.i("TROrchestratorWebView", "Load url: $url")
            }
            // Invoked for failures of any resource the page loads, not only the main document, and
            // each one reports NETWORK_ERROR with the WebView's description.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val errorDescription = error?.description ?: "Unknown error"
                LogUtils.e(
                    "TROrchestratorWebView",
                    "onReceivedError: $errorDescription url: ${request?.url} sdk->[${sdkStateHolder.state}]"
                )
                errorCallback?.onMinoLinDidError(
                    TRError(
                        TapErrorCodes.NETWORK_ERROR.code,
                        errorDescription.toString()
                    )
                )
            }
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.e("TROrchestratorWebView", "onReceivedHttpError: $errorResponse")
            }

            // Before API 26 didCrash stays true, since the detail cannot be read. After the
            // WebView is destroyed and the field nulled, checkOrca answers false, so the next
            // evaluateJavascript call restarts and builds a new WebView.
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                var didCrash: Boolean? = true
                // didCrash() is only available from API 26
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    didCrash = detail?.didCrash()

                RemoteEventLogger.postEvent(
                    logLevel = Log.INFO,
                    tag = "sdk",
                    source = "TROrchestrator.configureWebViewClient",
                    message = "orca webview received onRenderProcessGone from system to reclaim resources. " +
                            "didCrash: $didCrash" + "."
                )
                orcaWebView?.apply {
                    // Replaces the client before destroy so this overridden client receives no
                    // further callbacks from the discarded view.
                    webViewClient = WebViewClient()
                    destroy()
                }
                orcaWebView = null

                return true // If true, the host application will not crash (WebView doesn't crash).
            }
        }
    }

    private fun configureWebChromeClient() {
        orcaWebView?.webChromeClient = object : WebChromeClient() {
            // Returning true marks every console message as handled, so page logging is not passed
            // on.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }

            // No window is created here; the message is stored for whoever reads webViewMessage,
            // and returning true tells the WebView that the request is being handled.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                webViewMessage = resultMsg
                return true
            }
        }
    }
}
