/*
 * Acts as the SDK's single entry point. It holds process-wide state, runs initialization, and
 * routes public calls into JavaScript run by the orchestrator. initialize moves to the main
 * thread, records the user callbacks and starts a 20-second timeout. On a fresh start it also
 * registers lifecycle observers, then configure builds or rewires the TROrchestrator with internal
 * listeners that wrap the user ones. Calls that need the web side go through executeOrcaReadyTask,
 * which waits for orcaCanRespond, while placement display waits out initialization. The
 * orchestrator later returns a configuration string to presentationCallback, which picks a dialog
 * or a full web view activity; quitAndCleanup resets the shared state so that initialize starts
 * over.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.OfferEventConfiguration
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.receiver.ScreenONReceiver
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.utils.ConnectionUtils
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes
import com.minolin.tapsdk.webview.TRDialogActivity
import com.minolin.tapsdk.webview.TRDialogNonActivity
import com.minolin.tapsdk.webview.TROrchestrator
import com.minolin.tapsdk.webview.TRWebViewActivity
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Every field lives for the whole process and is read and written both from the main thread and
 * from coroutines on Dispatchers.Default, so values set in one call are seen by later calls from
 * anywhere.
 */
object MinoLin {

    /**
     * Holds the raw JSON of the last presentation, passed unchanged to TRWebViewActivity;
     * quitAndCleanup resets it to empty.
     */
    private var configurationString = ""
    /**
     * One observer instance is kept so that the object registered in initializeOnMainThread is the
     * same one quitAndCleanup unregisters.
     */
    private val lifecycleObserver: TRAppLifecycleObserver = TRAppLifecycleObserver()
    internal var orchestrator: TROrchestrator? = null
    internal var securityHashes: MutableMap<String, SecurityHash> = mutableMapOf()
    private val sdkStateHolder: SdkStateHolder = SdkStateHolder()

    /**
     * Unknown keys are ignored because presentationCallback decodes the same string into two
     * different types, and each type must tolerate the other's fields.
     */
    private val json: Json = Json { ignoreUnknownKeys = true }

    /**
     * Holds the application context, set before any thread hop; it is null after quitAndCleanup,
     * which makes the activity launchers return early and skips the offline check.
     */
    internal var application: Context? = null
    internal var currentPlacement: TRPlacement? = null
    internal var currentOfferConfiguration: TRConfiguration? = null

    internal var initOptions: TapInitOptions? = null
    /**
     * Receives X-Api-Token and X-User-Identifier, written in configure and setUserIdentifier.
     */
    internal val headers = HashMap<String, String>()
    /**
     * Maps a task key to its pending job; only touched inside synchronized blocks on MinoLin.
     */
    private val jobMap = HashMap<String, Job>()

    /**
     * Set by onOrcaCanRespond and cleared on initialization failure and cleanup; every
     * executeOrcaReadyTask task runs only while it is true.
     */
    internal var orcaCanRespond = false
    /**
     * Filled only when a presentation configuration has no webview (see presentationCallback), and
     * then read by startDialogActivity.
     */
    private var portraitConfiguration: TRConfiguration? = null
    private var landscapeConfiguration: TRConfiguration? = null
    internal var userIdentifier = ""
    /**
     * No-op defaults let the internal listeners call these before initialize without null checks;
     * initializeOnMainThread replaces them on every call.
     */
    private var userErrorListener: TRErrorCallback = TRErrorCallback {}
    private var userSdkReadyListener: TRSdkReadyCallback = TRSdkReadyCallback {}

    /**
     * Whichever comes first of ready, error or timeout sets this; later arrivals see it as true
     * and skip the one-time handling. It is reset on each initializeOnMainThread.
     */
    private var initializationResponseReceived = false
    private var initializationTimerJob: Job? = null
    /**
     * Held weakly so a closed activity can still be collected; replaced on every placement show.
     */
    internal var activityWeakReference: WeakReference<Activity>? = null
    internal var trDialogNonActivity: TRDialogNonActivity? = null

    /**
     * Handed to the orchestrator in place of the user's error callback, so failures pass through
     * this state handling before reaching the host app.
     */
    private val internalErrorListener = TRErrorCallback { error ->


        if (!initializationResponseReceived) {
            // Only an error arriving before any init response marks initialization failed, stops
            // orca tasks and cancels the timeout; later errors just get forwarded.
            initializationResponseReceived = true
            sdkStateHolder.setState(SdkState.initialization_failed)
            orcaCanRespond = false
            initializationTimerJob?.cancel()
        }

        // Every error, not only the first, reaches the user callback on the main thread; an
        // exception thrown by host code is posted as a remote event instead of propagating.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                userErrorListener.onMinoLinDidError(error)
            } catch (e: Throwable) {
                RemoteEventLogger.postEvent(
                    Log.INFO,
                    "sdk",
                    "MinoLin.onMinoLinDidError",
                    "userErrorCallback failed. error: ${error.code} internal state: " + sdkStateHolder.getState(),
                    e
                )
            }
        }
    }


    /**
     * Returns true only when a reference exists, its activity is still reachable and isDestroyed
     * is false; a null at any step gives null == false, which is false.
     */
    private fun activityIsValid(): Boolean {
        var activity: Activity? = null

        activityWeakReference?.let {
            activity = it.get()
        }

        return activity?.isDestroyed == false
    }

    /**
     * Forwards only the first ready signal after initializeOnMainThread reset the flag; unlike the
     * error listener, it does not change SdkState itself.
     */
    private val internalSdkReadyListener = TRSdkReadyCallback {
        if (!initializationResponseReceived) {
            initializationResponseReceived = true
            initializationTimerJob?.cancel()
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    userSdkReadyListener.onMinoLinSdkReady()
                } catch (e: Throwable) {
                    RemoteEventLogger.postEvent(
                        Log.INFO,
                        "sdk",
                        "MinoLin.onMinoLinSdkReady",
                        "userSdkReadyCallback failed. internal state: " + sdkStateHolder.getState(),
                        e
                    )
                }
            }
        }
    }

    // returns true if content for the placement can be shown
    fun canShowContentForPlacement(
        tag: String,
        errorCallback: TRErrorCallback
    ): Boolean {

        // The checks run in order and stop at the first failure, which reports exactly one error
        // to errorCallback and returns false.
        var result = true

        // initializing is allowed through here; the show path waits it out later in
        // showContentForPlacementTask.
        if (sdkStateHolder.getState() == SdkState.not_started_yet ||
            sdkStateHolder.getState() == SdkState.initialization_failed
        ) {
            errorCallback.onMinoLinDidError(
                TapErrorCodes.NOT_INITIALIZED.run {
                    TRError(
                        code,
                        "${errorMessage()} -> [${sdkStateHolder.getState()}]"
                    )
                }
            )
            result = false

            LogUtils.e(
                "TRLog",
                "canShowContentForPlacement: SDK Not Initialized -> [" +
                        sdkStateHolder.getState() +
                        "]"
            )

        } else if (application?.let { !ConnectionUtils.isOnline(it) } == true) {
            // When application is null, the let yields null and null == true is false, so the
            // offline check is skipped rather than failing.
            errorCallback.onMinoLinDidError(
                TapErrorCodes.NETWORK_ERROR.run {
                    TRError(code, errorMessage())
                }
            )

            result = false
            LogUtils.e("TRLog", "canShowContentForPlacement: No internet connection")

        } else {
            // A stored placement that carries an error is reported exactly as stored.
            val placement = PlacementStorage.getPlacementByTag(tag)

            if (placement.error != null) {
                errorCallback.onMinoLinDidError(placement.error!!)

                result = false
                LogUtils.e("TRLog", "canShowContentForPlacement: ${placement.error}")
            }
        }

        return result
    }

    /**
     * Yields null when no orchestrator exists, for example before initialize or after
     * quitAndCleanup.
     */
    internal fun childWebViewMessage(): Message? = orchestrator?.webViewMessage

    /**
     * The activity is used only as a Context, and only its application context is kept; the
     * activity itself is not stored.
     */
    fun initialize(
        apiToken: String,
        userIdentifier: String,
        activity: Activity,
        callback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqCallback: TRQQDataCallback? = null,
        tapInitOptions: TapInitOptions? = null
    ) {
        initialize(
            apiToken,
            userIdentifier,
            activity as Context,
            callback,
            errorCallback,
            sdkReadyCallback,
            qqCallback,
            tapInitOptions
        )
    }

    fun initialize(
        apiToken: String,
        userIdentifier: String,
        context: Context,
        callback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqCallback: TRQQDataCallback? = null,
        tapInitOptions: TapInitOptions? = null
    ) {
        // Set before the thread hop so application is available to other calls while the
        // main-thread launch is still pending.
        application = context.applicationContext
        // On the main thread the work runs synchronously; from any other thread it is posted to
        // Dispatchers.Main and initialize returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initializeOnMainThread(
                apiToken,
                userIdentifier,
                context.applicationContext,
                callback,
                errorCallback,
                sdkReadyCallback,
                qqCallback,
                tapInitOptions
            )
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                initializeOnMainThread(
                    apiToken,
                    userIdentifier,
                    context.applicationContext,
                    callback,
                    errorCallback,
                    sdkReadyCallback,
                    qqCallback,
                    tapInitOptions
                )
            }
        }
    }

    private fun initializeOnMainThread(
        apiToken: String,
        userIdentifier: String,
        context: Context,
        callback: TRRewardCallback? = null,
        userErrorListener: TRErrorCallback,
        userSdkReadyListener: TRSdkReadyCallback,
        qqCallback: TRQQDataCallback? = null,
        initOptions: TapInitOptions? = null
    ) {
        // Each call restarts the 20-second window, and its callbacks replace earlier ones. The
        // internal listeners read these fields when they fire, so a call made during initializing
        // still gets the outcome.
        initializationResponseReceived = false
        this.initOptions = initOptions
        this.userIdentifier = userIdentifier
        this.userErrorListener = userErrorListener
        this.userSdkReadyListener = userSdkReadyListener
        startTimerTask()

        when (sdkStateHolder.getState()) {

            // A repeat call after success rewires the callbacks and fires ready synchronously;
            // this passes because the flag was just cleared. The timer started above is then
            // cancelled.
            SdkState.initialized -> {
                LogUtils.internal("TRLog", "Already initialized.")
                orchestrator?.resetRewardCallback(callback)
                orchestrator?.notifyRewardCallbackAvailability(callback)

                orchestrator?.resetQQDataCallback(qqCallback)
                orchestrator?.notifyQQDataCallbackAvailability(qqCallback)

                internalSdkReadyListener.onMinoLinSdkReady()
                initializationTimerJob?.cancel()
            }

            // Nothing extra is needed here, since the new callbacks stored above receive the
            // pending result.
            SdkState.initializing -> {
                LogUtils.internal("TRLog", "Initialization already in progress..")
            }

            else -> {
                // Reached for not_started_yet, initialization_failed or any other state, so a
                // retry after failure also goes through registration.
                LogUtils.internal("TRLog", "Initializing MinoLin SDK..")
                ScreenONReceiver.register(context)

                // The cast throws if the application context is not an Application; this is caught
                // and logged, and initialization continues without lifecycle callbacks.
                try {
                    (context.applicationContext as Application).registerActivityLifecycleCallbacks(
                        lifecycleObserver
                    )
                    (context.applicationContext as Application).registerComponentCallbacks(
                        lifecycleObserver
                    )
                } catch (e: Exception) {
                    LogUtils.internal("TRLog", "Could not register ActivityLifecycleCallbacks: $e")
                }

                try {
                    ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
                } catch (e: Exception) {
                    LogUtils.internal("TRLog", "Could not addObserver to ProcessLifecycleOwner: $e")
                }
            }

        }
        // Runs in every branch, passing the internal listeners rather than the user's, so the
        // orchestrator's callbacks are refreshed even when already initialized.
        configure(
            apiToken,
            userIdentifier,
            context.applicationContext,
            callback,
            internalErrorListener,
            internalSdkReadyListener,
            qqCallback
        )
    }

    /**
     * Clean up the MinoLin context and states when done
     */
    fun quitAndCleanup() {
        // The three web views are destroyed before the orchestrator reference is dropped, because
        // afterward nothing here could reach them.
        orchestrator?.dialogWebView?.destroy()
        orchestrator?.surveyWebView?.destroy()
        orchestrator?.orcaWebView?.destroy()

        orchestrator = null
        // Resetting to not_started_yet makes the next initialize take the full registration branch
        // and makes canShowContentForPlacement report NOT_INITIALIZED.
        sdkStateHolder.setState(SdkState.not_started_yet)
        initOptions = null
        currentPlacement = null
        currentOfferConfiguration = null
        configurationString = ""
        portraitConfiguration = null
        landscapeConfiguration = null
        orcaCanRespond = false
        userIdentifier = ""
        activityWeakReference = null

        application?.let {
            try {
                (it.applicationContext as Application)
                    .unregisterActivityLifecycleCallbacks(lifecycleObserver)
                (it.applicationContext as Application)
                    .unregisterComponentCallbacks(lifecycleObserver)
            } catch (e: Exception) {
                LogUtils.internal("TRLog", "Could not unregister lifecycleObserver: $e")
            }
        }

        try {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        } catch (e: Exception) {
            LogUtils.internal("TRLog", "Could not remove ProcessLifecycleOwner: $e")

        }
        // Cleared last because the unregister block above reads it.
        application = null
    }

    /**
     * The identifier check runs before any work is queued; an empty identifier reports
     * MISSING_USER_IDENTIFIER synchronously and nothing is sent.
     */
    fun sendUserAttributes(
        userAttributes: HashMap<String, Any>,
        clearPreviousAttributes: Boolean? = false,
        errorCallback: TRErrorCallback
    ) {
        val userAttributesAsJson = JSONObject(userAttributes)
        if (userIdentifier.isEmpty()) {
            TapErrorCodes.MISSING_USER_IDENTIFIER.run {
                LogUtils.e("TRLog", errorMessage())
                errorCallback.onMinoLinDidError(TRError(code, errorMessage()))
            }
            return
        }
        // Backslashes and single quotes are escaped because the JSON ends up inside a
        // single-quoted JavaScript string, e.g. O'Brien becomes O\'Brien.
        val userAttributesAsEscapedJson = userAttributesAsJson.toString().replace("\\", "\\\\").replace("'", "\\'")
        LogUtils.internal("TRLog", "Sending user attributes: $userAttributesAsEscapedJson")
        // A second call before orca is ready cancels the first pending job, so only the latest
        // attributes are sent.
        executeOrcaReadyTask("sendUserAttributes") {
            sendUserAttributesTask(errorCallback, userAttributesAsEscapedJson, clearPreviousAttributes)
        }
    }

    /**
     * The application argument is not used; the call is forwarded without it.
     */
    fun showContentForPlacement(
        tag: String,
        application: Application,
        contentCallback: TRContentCallback? = null,
        additionalData: HashMap<String, Any>? = null,
        errorListener: TRErrorCallback
    ) = showContentForPlacement(tag, contentCallback, additionalData, errorListener)

    fun showContentForPlacement(
        tag: String,
        contentCallback: TRContentCallback? = null,
        additionalData: HashMap<String, Any>? = null,
        errorListener: TRErrorCallback
    ) = showContentForPlacement(tag, contentCallback, additionalData, errorListener, null)

    /**
     * The first check runs synchronously on the caller's thread so immediate failures are reported
     * at once; it is repeated after any wait in showContentForPlacementInner.
     */
    fun showContentForPlacement(
        tag: String,
        contentCallback: TRContentCallback? = null,
        additionalData: HashMap<String, Any>? = null,
        errorCallback: TRErrorCallback,
        activity: Activity? = null
    ) {
        if (canShowContentForPlacement(tag, errorCallback)) {
            // Runs off the main thread because waitWhileInitializing can delay for up to 20
            // seconds.
            CoroutineScope(Dispatchers.Default).launch {
                showContentForPlacementTask(
                    tag,
                    errorCallback,
                    contentCallback,
                    activity,
                    additionalData
                )
            }

        }
    }

    /**
     * Shares the orca-ready path, so the new listener is applied only once orca can respond, and a
     * newer call replaces a pending one.
     */
    internal fun setRewardListener(callback: TRRewardCallback? = null) {
        executeOrcaReadyTask("setRewardListener") {
            rewardListenerTask(callback)
        }
    }

    internal fun setQuickQuestionListener(callback: TRQQDataCallback? = null) {
        executeOrcaReadyTask("setQuickQuestionListener") {
            quickQuestionListenerTask(callback)
        }
    }

    internal fun isInitializing(): Boolean {
        return sdkStateHolder.getState() == SdkState.initializing
    }

    fun isReady(): Boolean {
        return sdkStateHolder.getState() == SdkState.initialized
    }

    /**
     * The field and header change immediately, while the JavaScript update waits for orca;
     * repeated calls cancel the pending one, so only the last identifier is sent.
     */
    fun setUserIdentifier(userIdentifier: String) {
        this.userIdentifier = userIdentifier
        headers["X-User-Identifier"] = userIdentifier
        executeOrcaReadyTask("setUserIdentifier") {
            setUserIdentifierTask(userIdentifier)
        }
    }

    internal fun setOrchestratorWebViewCallback(function: ((TRWebViewState) -> Unit)?) {
        orchestrator?.webViewCallback = function
    }

    /**
     * Does nothing when the init options carry no attributes. Unlike sendUserAttributes, it
     * evaluates immediately without waiting for orca; a null clearPreviousAttributes is sent as
     * false.
     */
    internal fun runManualInitialization() {
        if (initOptions?.userAttributes == null) return
        val userAttributesJson = initOptions?.userAttributes?.let { map -> JSONObject(map) }
        val jsCommand = "sendUserAttributes('${userAttributesJson.toString().replace("\\", "\\\\")
            .replace("'", "\\'")}', ${initOptions?.clearPreviousAttributes ?: false})"
        LogUtils.internal("TRLog", "Sending user attributes: $userAttributesJson")
        orchestrator?.evaluateJavascript(jsCommand)
    }

    /**
     * The orientation configurations are cleared first so values from a previous presentation
     * never carry over. A decode failure on either type throws to the caller before anything is
     * presented.
     */
    internal fun presentationCallback(configuration: String) {
        portraitConfiguration = null
        landscapeConfiguration = null
        configurationString = configuration
        val configurationObject = json.decodeFromString<TRConfiguration>(configuration)
        currentOfferConfiguration = configurationObject
        // The configuration string is decoded a second time, as OfferEventConfiguration, only when
        // it has no webview; only then can portrait or landscape be filled.
        val offerEventConfiguration = if (configurationObject.webview == null) {
            json.decodeFromString<OfferEventConfiguration>(configurationString)
        } else {
            null
        }
        offerEventConfiguration?.let {
            if (it.portrait != null) {
                portraitConfiguration = it.portrait
            }
            if (it.landscape != null) {
                landscapeConfiguration = it.landscape
            }
        }

        presentContentWithConfiguration()
    }

    /**
     * Chooses the dialog when no configuration exists, or when there is no webview and
     * navigationBar.show is not 0. Since && binds tighter than ||, webview null with show 0 goes
     * to TRWebViewActivity, and webview present also goes there.
     */
    private fun presentContentWithConfiguration() {
        CoroutineScope(Dispatchers.Main).launch {
            val hasWebView = currentOfferConfiguration?.webview != null
            val isProfileQuestionnaireSurveyFormat =
                currentOfferConfiguration?.navigationBar?.show?.equals(0) == true
            val isDialogActivityLaunchNeeded =
                currentOfferConfiguration == null || hasWebView.not() && isProfileQuestionnaireSurveyFormat.not()

            if (isDialogActivityLaunchNeeded) {
                startDialogActivity()
            } else {
                startTRWebViewActivity()
            }
        }
    }

    /**
     * Headers always take the new token and identifier. The orchestrator is created once, so later
     * calls only swap its callbacks; a different apiToken or userId then reaches the headers but
     * not the existing orchestrator.
     */
    private fun configure(
        apiToken: String,
        userId: String,
        context: Context,
        callback: TRRewardCallback? = null,
        userErrorCallback: TRErrorCallback,
        trSdkReadyCallback: TRSdkReadyCallback,
        qqDataCallback: TRQQDataCallback? = null
    ) {

        headers["X-Api-Token"] = apiToken
        headers["X-User-Identifier"] = userId
        // Copied into a local so the null check smart-casts; the mutable property itself could not
        // be smart-cast.
        var orchestrator = orchestrator
        if (orchestrator == null) {
            // The boolean tells the orchestrator whether user attributes came with the init
            // options.
            orchestrator = TROrchestrator(
                apiToken,
                userId,
                context,
                { presentationCallback(it) },
                callback,
                trSdkReadyCallback,
                null,
                userErrorCallback,
                qqDataCallback,
                initOptions?.userAttributes != null,
                sdkStateHolder
            )
            this.orchestrator = orchestrator
        } else {
            orchestrator.resetCallbacks(
                { presentationCallback(it) },
                callback,
                trSdkReadyCallback,
                null,
                userErrorCallback,
                qqDataCallback
            )
        }
    }

    /**
     * With a live activity, the content is shown through a TRDialogNonActivity attached to it.
     * Otherwise TRDialogActivity is launched from the application context, with the orientation
     * configurations serialized as extras.
     */
    internal fun startDialogActivity() {

        if (activityIsValid()) {

            var activity: Activity? = null

            activityWeakReference?.let {
                activity = it.get()
            }

            // The activity is read again because the weak reference can be cleared between
            // activityIsValid and this point.
            if (activity != null) {

                val newFauxActivity = TRDialogNonActivity {}
                newFauxActivity.startFauxActivity(
                    activity!!, portraitConfiguration, landscapeConfiguration
                )

                // Only the most recent TRDialogNonActivity is kept.
                trDialogNonActivity = newFauxActivity
            }
        } else {

            // Returns without launching when application is null, for example after
            // quitAndCleanup.
            val intent = Intent(application ?: return, TRDialogActivity::class.java).apply {

                portraitConfiguration?.let {
                    putExtra("portraitConfiguration", json.encodeToString(TRConfiguration.serializer(), it))
                }

                landscapeConfiguration?.let {
                    putExtra("landscapeConfiguration", json.encodeToString(TRConfiguration.serializer(), it))
                }

                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                // application context, not from an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            application?.startActivity(intent)
        }
    }

    /**
     * Passes the raw configuration string, so the activity decodes it itself; this also returns
     * early when application is null.
     */
    internal fun startTRWebViewActivity() {
        val intent = Intent(application ?: return, TRWebViewActivity::class.java)
        intent.putExtra("configuration", configurationString)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application?.startActivity(intent)
    }

    internal fun sdkState(): SdkState {
        return sdkStateHolder.getState()
    }

    /**
     * The SDK secret is sent only on the transition from false to true; repeated signals are
     * ignored until failure or cleanup clears the flag again.
     */
    internal fun onOrcaCanRespond() {
        if (!orcaCanRespond) {
            orchestrator?.sendSdkSecret()
        }
        orcaCanRespond = true
    }

    /**
     * Cancels any earlier timer. If 20000 ms pass with no response, it reports
     * INITIALIZATION_TIMEOUT through the internal listener, which marks initialization failed. A
     * cancellation on response lands in the catch and is only logged.
     */
    private fun startTimerTask() {
        initializationTimerJob?.cancel()
        initializationTimerJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                LogUtils.internal("TRLog", "starting initializationTimerJob..")
                delay(20_000)
                if (!initializationResponseReceived) {
                    internalErrorListener.onMinoLinDidError(
                        TRError(
                            TapErrorCodes.INITIALIZATION_TIMEOUT.code,
                            TapErrorCodes.INITIALIZATION_TIMEOUT.errorMessage() + " -> [${sdkStateHolder.state}]"
                        )
                    )
                    RemoteEventLogger.postEvent(
                        Log.INFO, "sdk", "MinoLin.startTimerTask", "initialization timed out. internal state: ${sdkStateHolder.state}"
                    )
                }
            } catch (throwable: Throwable) {
                LogUtils.internal("TRLog", "initializationTimerJob: $throwable")
            } finally {
                initializationTimerJob = null
            }
        }
    }

    /**
     * Polls every 100 ms, at most 200 times. It returns when the state leaves initializing or the
     * 20000 ms run out, and reports no error itself.
     */
    private suspend fun waitWhileInitializing() {
        var timeoutMillis = 20000

        while ((timeoutMillis > 0) && (sdkStateHolder.getState() == SdkState.initializing)) {
            delay(100)
            timeoutMillis -= 100
        }

        LogUtils.internal("TRLog", "initialized: $timeoutMillis millis was remaining to wait.")
    }

    /**
     * Connectivity is read once at the start; if offline, the loop is skipped entirely. If online
     * and orca never answers, 200 polls take about 20 s and timeoutMillis ends at 0. A null
     * application leaves canCheck true.
     */
    internal suspend fun waitUntilOrcaCanRespond() {
        var timeoutMillis = 20000

        var canCheck = true

        application?.let {
            canCheck = ConnectionUtils.isOnline(it)
        }

        while ((timeoutMillis > 0) && !orcaCanRespond && canCheck) {
            delay(100)
            timeoutMillis -= 100
        }

        LogUtils.internal("TRLog", "orcaCanRespond: $orcaCanRespond. $timeoutMillis millis was remaining to wait.")
    }

    /**
     * Storing the error callback on the orchestrator lets errors from the JavaScript side of this
     * request reach the caller.
     */
    private fun sendUserAttributesTask(
        errorCallback: TRErrorCallback,
        escapedUserAttributesJson: String,
        clearPreviousAttributes: Boolean?
    ) {
        if (orcaCanRespond) {
            orchestrator?.let { orchestrator ->
                with(orchestrator) {
                    sendUserAttributesErrorCallback = errorCallback
                    evaluateJavascript("sendUserAttributes('$escapedUserAttributesJson', $clearPreviousAttributes)")
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // handle scheduled jobs that shouldn't be executed at an invalid state
                    val codes = TapErrorCodes.NOT_INITIALIZED
                    errorCallback.onMinoLinDidError(
                        TRError(codes.code, codes.description)
                    )
                } catch (ex: Throwable) {
                    RemoteEventLogger.postEvent(
                        Log.INFO,
                        "sdk",
                        "MinoLin.sendUserAttributes",
                        "exception occurred. internal state: ${sdkStateHolder.state}",
                        ex
                    )
                }
            }
        }
    }

    /**
     * The callback is reset and then its availability is sent, so the web side learns whether a
     * listener is now present; a null argument clears it.
     */
    private fun rewardListenerTask(rewardListener: TRRewardCallback?) {
        orchestrator?.resetRewardCallback(rewardListener)
        orchestrator?.notifyRewardCallbackAvailability(rewardListener)
    }

    private fun quickQuestionListenerTask(quickQuestionListener: TRQQDataCallback?) {
        orchestrator?.resetQQDataCallback(quickQuestionListener)
        orchestrator?.notifyQQDataCallbackAvailability(quickQuestionListener)
    }

    /**
     * JSONObject.quote turns the identifier into one JavaScript string literal, with its quotes
     * and special characters escaped.
     */
    private fun setUserIdentifierTask(userIdentifier: String) {
        orchestrator?.evaluateJavascript("updateCurrentUser(${JSONObject.quote(userIdentifier)})")
    }

    private suspend fun showContentForPlacementTask(
        tag: String,
        errorCallback: TRErrorCallback,
        contentCallback: TRContentCallback?,
        optionalParentActivity: Activity? = null,
        customParameters: HashMap<String, Any>? = null
    ) {
        // Only an initializing state causes a wait; other states go straight to the inner check.
        if (sdkStateHolder.state == SdkState.initializing) {
            waitWhileInitializing()
        }
        // The inner step runs on the main thread, where the orchestrator's JavaScript is
        // evaluated.
        withContext(Dispatchers.Main) {
            showContentForPlacementInner(tag, errorCallback, contentCallback, optionalParentActivity, customParameters)
        }
    }

    /**
     * Checks again because the state may have changed during the wait. The callbacks and activity
     * are stored on the orchestrator before the JavaScript call, so its replies find them.
     */
    private fun showContentForPlacementInner(
        tag: String,
        errorCallback: TRErrorCallback,
        contentCallback: TRContentCallback?,
        optionalParentActivity: Activity?,
        customParameters: HashMap<String, Any>?
    ) {
        if (canShowContentForPlacement(tag, errorCallback)) {
            orchestrator?.let { orchestrator ->
                with(orchestrator) {
                    this.contentCallback = contentCallback
                    showContentForPlacementErrorCallback = errorCallback
                    // Replaced on every show; with no parent activity it becomes null, so a later
                    // startDialogActivity launches TRDialogActivity.
                    activityWeakReference =
                        optionalParentActivity?.let { WeakReference(it) }
                    // Remembers the placement being shown.
                    currentPlacement = PlacementStorage.getPlacementByTag(tag)
                    // parse to json object
                    val placementJson = customParameters?.let { JSONObject(it) } ?: ""
                    // Null parameters become "", so tag main with params {a:1} yields
                    // showContentForPlacement("main", "{\"a\":1}"), and without params yields
                    // showContentForPlacement("main", "").
                    evaluateJavascript(
                        "showContentForPlacement(${JSONObject.quote(tag)}, ${JSONObject.quote(placementJson.toString())})"
                    )
                }
            }
        }
    }

    /**
     * Keeps at most one job per key: a still-active older job is cancelled and its entry removed
     * before the new one is registered.
     */
    private fun executeOrcaReadyTask(taskKey: String, task: () -> Unit) {
        synchronized(this) {
            val currentJob = jobMap[taskKey]
            if (currentJob != null) {
                if (currentJob.isActive) {
                    currentJob.cancel()
                    LogUtils.internal(
                        "TRLog",
                        "job: [$currentJob] -> $taskKey was cancelled; replaced by new job. orcaCanRespond: $orcaCanRespond"
                    )
                }

                jobMap.remove(taskKey)
            }

            // waits for orca to be ready before running the task
            val newJob = CoroutineScope(Dispatchers.Default).launch {
                // The job reads its own handle so that log lines can name it.
                val job = coroutineContext[Job]
                try {
                    waitUntilOrcaCanRespond()
                    LogUtils.internal("TRLog", "job: [$job] -> $taskKey waited for orca. orcaCanRespond: $orcaCanRespond")
                    // After a timeout or while offline the flag can still be false, and then the
                    // task is silently skipped.
                    if (orcaCanRespond) {
                        task()
                    }
                    LogUtils.internal("TRLog", "job: [$job] -> $taskKey completed. orcaCanRespond: $orcaCanRespond")
                } catch (ex: Throwable) {
                    // A job replaced by a newer one under the same key ends here; the newer job
                    // already holds the map entry.
                    if (ex is CancellationException) throw ex
                    RemoteEventLogger.postEvent(
                        Log.INFO,
                        "sdk",
                        "MinoLin.executeOrcaReadyTask",
                        "job: [$taskKey] exception. sdkState: [${sdkStateHolder.state}]",
                        ex
                    )
                }
                // the job is done (or failed), drop it from the pending job cache
                synchronized(MinoLin) {
                    // Runs after normal completion or a logged failure; a cancelled job rethrows
                    // above and never reaches this point.
                    jobMap.remove(taskKey)
                    LogUtils.internal("TRLog", "job:[$job] -> $taskKey removed from cache. orcaCanRespond: $orcaCanRespond")
                }
            }

            // Registered inside the same synchronized block, so a concurrent call with this key
            // sees the new job and cancels it.
            jobMap[taskKey] = newJob

            LogUtils.internal(
                "TRLog",
                "running job:[$newJob] -> $taskKey orcaCanRespond: $orcaCanRespond"
            )
        }
    }

}
