/*
 * Shows survey web content in a Dialog placed over a host Activity, and relies on the host to
 * forward its lifecycle calls (save, create, resume, pause, destroy, configuration change).
 * startFauxActivity stores the portrait and landscape configurations and the host, then runs
 * onCreate, which picks the error callback and builds the dialog. The WebView comes either from
 * MinoLin.orchestrator.dialogWebView, reused on restore, or from a new child WebView handed over
 * through the pending WebViewTransport message, and it is kept in that shared orchestrator field.
 * The restore flag decides whether onDestroy only detaches the view for a recreated activity, or
 * destroys it and calls onFinished. Every closing path ends in finish, which posts onDestroy to
 * the main thread.
 */
package com.minolin.tapsdk.webview

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.minolin.tapresearchkotlinsdk.R
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.configuration.Frame
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * onFinished runs from onDestroy only when the teardown is not a restore, after the shared WebView
 * has been destroyed.
 */
internal class TRDialogNonActivity(private val onFinished: () -> Unit) {

    private val TAG = "TRLog_NDA"

    /**
     * Held weakly so the host can be collected; each lifecycle method compares its argument with
     * it and ignores any other activity.
     */
    private var activity: WeakReference<Activity?>? = null
    /**
     * Chosen by current orientation in openDialog and refreshDialogDimensions; the dialog's cancel
     * listener nulls both, so a later refresh finds no configuration.
     */
    private var portraitConfiguration: TRConfiguration? = null
    private var landscapeConfiguration: TRConfiguration? = null

    /**
     * Entry point: the configurations must be set before onCreate, because openDialog reads them
     * at once.
     */
    fun startFauxActivity(activity: Activity, portraitConfiguration: TRConfiguration?, landscapeConfiguration: TRConfiguration?) {
        this.portraitConfiguration = portraitConfiguration
        this.landscapeConfiguration = landscapeConfiguration
        this.activity = WeakReference(activity)
        onCreate(activity, null)
    }

    /**
     * Null when no activity was stored or it has been collected; callers then return without doing
     * anything.
     */
    private fun activity(): Activity? = activity?.get()

    /**
     * True between onSaveInstanceState and the next onResume, or when a recreated activity passes
     * a saved true value; initWebView consumes it to reuse the existing WebView.
     */
    private var restore = false
    private lateinit var dialog: Dialog
    /**
     * Set to ShowCloseButton in configureWebViewCallback before the dialog is shown, so the
     * back-key listener never reads it uninitialized.
     */
    private lateinit var backButtonState: TRWebViewState
    /**
     * -1 means the page has not yet reported a height; once set, refreshes after rotation keep
     * this pixel height and anchor to the bottom.
     */
    internal var dialogPreviousHeight = -1
    /**
     * No-op default, replaced in onCreate before any dialog is built.
     */
    private var errorCallback: TRErrorCallback = TRErrorCallback { }
    internal var doAnimation = true
    /**
     * Last handleSurveyWallRedirect call sent to the orchestrator, included in the log when orca
     * is found dead.
     */
    internal var message: String = ""

    /**
     * Marks the state so that a recreated activity passes the onCreate check below and reuses the
     * WebView.
     */
    fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        if (this.activity() == activity) {
            LogUtils.internal(TAG, "onSaveInstanceState()")
            outState.putBoolean("restore", true)
            restore = true
        }
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        try {
            val currentActivity = this.activity()
            // Accepts the call when nothing is held, when it is the held activity, or when a saved
            // state carries the restore key, which lets a new activity instance take over after
            // recreation.
            if (currentActivity == null || currentActivity == activity || (savedInstanceState != null && savedInstanceState.containsKey("restore"))) {
                this.activity = WeakReference(activity)
                if (savedInstanceState != null)
                    restore = savedInstanceState.getBoolean("restore", false)

                val orchestrator = MinoLin.orchestrator
                val orcaWebView = orchestrator?.orcaWebView
                val webViewMessage = orchestrator?.webViewMessage
                LogUtils.internal(TAG, "onCreate sdkState: ${MinoLin.sdkState()}  orcaWebView: $orcaWebView  webViewMessage: ${webViewMessage?.what}  ${webViewMessage?.arg1}  ${webViewMessage?.arg2}  ${webViewMessage?.obj} ")

                // Falls back to logging; the orchestrator's placement error callback wins when one
                // is present.
                errorCallback = TRErrorCallback { error -> LogUtils.internal(TAG, "error: $error") }
                val layoutErrorCallback = orchestrator?.showContentForPlacementErrorCallback
                if (layoutErrorCallback != null) {
                    errorCallback = layoutErrorCallback
                }
                openDialog()
            }
        } catch (e: Throwable) {
            // Any failure while setting up is reported remotely and tears the dialog down.
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogNonActivity.onCreate", "Exception occurred: ", e)
            cancel()
        }
    }

    fun onResume(activity: Activity) {
        if (this.activity() == activity) {
            LogUtils.internal(TAG, "onResume()")
            // The activity was kept, so a later exit is a real one rather than a restore.
            restore = false

            // The shared WebView can be gone, for example after a render process crash cleared it,
            // so the wall exits instead of showing an empty dialog.
            if (MinoLin.orchestrator?.dialogWebView != null) {
                // all good
            } else {
                LogUtils.e(TAG, "onResume() orchestrator null.  exit survey wall.")
                finish()
                return
            }
        }
    }

    fun onPause(activity: Activity) {
        if (this.activity() == activity) {
            LogUtils.internal(TAG, "onPause()")
        }
    }

    /**
     * Tears down for the held activity only: the dialog is closed, the WebView is detached, and it
     * is destroyed only if this is not a restore.
     */
    fun onDestroy(activity: Activity) {
        if (this.activity() == activity) {
            LogUtils.internal(TAG, "onDestroy() restore state: $restore")

            if (::dialog.isInitialized && dialog.isShowing) {
                LogUtils.internal(TAG, "onDestroy dialog was showing, cancel")
                // cancel fires the cancel listener, which sends closeDialog() and clears the
                // configurations; dismiss skips it so a restored activity still has them.
                if (restore) dialog.dismiss() else dialog.cancel()
            }

            // Always detached so the view is not left inside the dying activity's window and can
            // be reattached later.
            detachWebView()

            if (!restore) {
                destroyWebView()
                onFinished()
            }
        }
    }

    /**
     * Closing path used by most error and close events; finish runs afterwards on the main thread,
     * so the dialog is cancelled first.
     */
    internal fun cancel() {
        if (::dialog.isInitialized) {
            if (dialog.isShowing) {
                dialog.cancel()
                LogUtils.internal(TAG, "cancel dialog and invisible activity")
            }
        }

        finish()
    }

    // runs the destroy handling on the main thread for the current activity
    private fun finish() {
        // A new main-thread coroutine runs onDestroy after the current call returns; if the
        // activity is already collected, nothing happens.
        CoroutineScope(Dispatchers.Main).launch {
            activity()?.let { onDestroy(it) }
        }
    }

    private fun openDialog() {
        val currentActivity = activity()
            ?: return
        // Only ORIENTATION_PORTRAIT picks the portrait configuration; any other orientation value
        // uses the landscape one.
        createDialog(errorCallback, if (currentActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) portraitConfiguration else landscapeConfiguration)
    }

    /**
     * Builds the dialog and the WebView inside a try, so a failure, including the non-null
     * assertion in initWebView, cancels instead of crashing.
     */
    private fun createDialog(callback: TRErrorCallback, configuration: TRConfiguration?) {
        val activity = activity()
            ?: return

        try {
            dialog = Dialog(activity)

            val webView = initWebView()
            configureWebViewCallback(dialog)
            setDialogOnBackPressed(dialog, configuration)
            dialog.addContentView(webView, configureWebView(webView, configuration))
        } catch (e: Throwable) {
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogNonActivity.createDialog", "Exception occurred: ", e)
            cancel()
            return
        }

        // previousConfig is false, so the top gravity and the frame height are used; a null
        // configuration returns here silently and is reported by the check below.
        setDialogDimensions(dialog, configuration, callback, false)

        // Touching outside cancels the dialog only when allowsTouchPassthrough is exactly 1.
        dialog.setCanceledOnTouchOutside(configuration?.view?.allowsTouchPassthrough == 1)

        dialog.setOnCancelListener {
            MinoLin.orchestrator?.evaluateJavascript("closeDialog()")
            portraitConfiguration = null
            landscapeConfiguration = null
        }

        // Without a configuration the dialog was never shown; onDialogConfigError closes the web
        // side, reports MISSING_ATTRIBUTE and cancels.
        if (configuration == null) {
            onDialogConfigError(callback)
            return
        }
        dialog.window?.apply {
            setWindowAnimations(R.style.DialogAnimation)
            // Background dimming comes from view.alpha, and is 0 (no dim) when absent.
            setDimAmount(configuration.view?.alpha ?: 0.0f)
        }
    }

    /**
     * Returns the WebView to put into the dialog; it is detached first because a reused view may
     * still belong to a previous dialog's window.
     */
    private fun initWebView(): WebView {
        detachWebView()

        if (restore) {
            // simulate consumption, otherwise restore with new Activity always creates new WebView
            restore = false
            return MinoLin.orchestrator?.dialogWebView!!
        }

        // The orchestrator's pending new-window message; its obj is expected to be a
        // WebView.WebViewTransport.
        val webViewMessage: Message? = MinoLin.childWebViewMessage()

        // cancel only schedules the teardown, so the code below still runs and may still create a
        // WebView.
        if (webViewMessage == null || webViewMessage.obj == null) {
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogNonActivity.initWebView", "webViewMessage or its object is null")
            cancel()
        }
        val activity = activity()
        if (activity != null) {
            val orchestrator = MinoLin.orchestrator
            if (orchestrator != null) {
                // JavaScript and DOM storage are on, and the transparent background lets the
                // dialog's own background show through.
                val webView = WebView(activity)
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true

                webView.setBackgroundColor(Color.TRANSPARENT)

                val webTransport = webViewMessage?.obj
                // Putting the new view in the transport and sending the message lets the parent
                // WebView load the child window into it; a bad obj type is caught and cancels.
                if (webTransport != null) {
                    try {
                        (webTransport as WebView.WebViewTransport).webView = webView
                        webViewMessage?.sendToTarget()
                    } catch (throwable: Throwable) {
                        RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogNonActivity.initWebView", "webView transport failed", throwable)
                        cancel()
                    }
                }

                webView.webViewClient = object : WebViewClient() {

                    private fun sendNavigationMessage(view: WebView?, error: WebResourceError?) {
                        val errorCode = error?.errorCode
                        val errorMessage = error?.description
                        val urlLoaded = view?.url
                        message = "handleSurveyWallRedirect('${urlLoaded.toString().escapeForJs()}', '${errorMessage.toString().escapeForJs()}', '$errorCode')"
                        MinoLin.orchestrator?.evaluateJavascript(message)

                    }

                    // Finished pages and load errors both report through the same JS call, with a
                    // null error on success.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        sendNavigationMessage(view, null)
                    }

                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                        sendNavigationMessage(view, error)
                    }

                    // Opens the URL in TRSimpleWebView; NEW_TASK is added so the start works
                    // whatever task the host is in.
                    private fun startActivityForUrl(url: Uri) {
                        val activity = activity() ?: return
                        val intent = Intent(activity, TRSimpleWebView::class.java)
                        intent.data = url
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    }

                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        val url = request.url.toString()
                        // Links under this fixed prefix leave the dialog and open in their own
                        // screen; returning true stops the dialog's WebView from loading them.
                        if (url.startsWith("https://www.survey-vendor.example/legal/")) {
                            startActivityForUrl(request.url)
                            return true
                        } else {
                            if (URLUtil.isValidUrl(url)) {
                                // Valid URLs are loaded explicitly in the same view; returning
                                // true keeps the WebView from loading them a second time.
                                view.loadUrl(url)
                                return true
                            }
                            // Strings that URLUtil rejects are left to the WebView's default
                            // handling.
                            return false
                        }
                    }

                    // After a render crash the view is unusable: it is removed from its parent and
                    // given a plain client so these callbacks stop, then destroyed and cleared
                    // from the orchestrator. Returning true tells the system the crash was
                    // handled, so the app process is not killed.
                    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                        try {
                            (view?.parent as ViewGroup).removeView(view)
                        } catch (ignore: Throwable) { }
                        MinoLin.orchestrator?.dialogWebView?.webViewClient = WebViewClient()
                        MinoLin.orchestrator?.dialogWebView?.destroy()
                        MinoLin.orchestrator?.dialogWebView = null

                        RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogNonActivity.initWebView", "content webview received onRenderProcessGone from system to reclaim resources.")
                        cancel()
                        return true
                    }
                }
                // Stored as the shared view; the return below reads it back, so with no activity
                // or no orchestrator the assertion throws and createDialog's catch cancels.
                orchestrator.dialogWebView = webView
            }
        }
        return MinoLin.orchestrator?.dialogWebView!!
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private fun String.escapeForJs(): String =
        replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

    /**
     * Handles back only on ACTION_UP so one press acts once, and consumes it; other keys return
     * false and keep their default handling.
     */
    private fun setDialogOnBackPressed(dialog: Dialog, trConfiguration: TRConfiguration?) {
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // ShowCloseButton closes straight away; otherwise the user must confirm through
                // the abandon alert.
                if (backButtonState == TRWebViewState.ShowCloseButton) {
                    // show no dialog
                    cancel()
                    MinoLin.orchestrator?.evaluateJavascript("closeDialog()")
                } else {
                    showAbandonDialog(trConfiguration)
                }
                return@OnKeyListener true
            }
            false
        })
    }

    // Sizes and positions the dialog from the configuration frame.
    // On a refresh with a known height, the dialog is anchored to the bottom and keeps that height.
    private fun setDialogDimensions(dialog: Dialog, configuration: TRConfiguration?, callback: TRErrorCallback, previousConfig: Boolean) {
        // A missing configuration is reported only on a refresh; the first creation reports it in
        // createDialog itself.
        if (configuration == null) {
            if (previousConfig)
                onDialogConfigError(callback)
            return
        }
        val frame: Frame? = configuration.webview?.frame
        val window = dialog.window
        val params = WindowManager.LayoutParams()
        // Starts from the window's current attributes so flags that the frame does not set are
        // kept.
        params.copyFrom(window?.attributes)
        params.windowAnimations = R.style.QuickQuestionsAnimation
        // A refresh after the page reported a height anchors to the bottom, which matches the
        // placement in UpdateWebViewDimensions.
        params.gravity = if (dialogPreviousHeight != -1 && previousConfig) {
            Gravity.START or Gravity.BOTTOM
        } else {
            Gravity.START or Gravity.TOP
        }

        // Both width and height are required; if either is missing, MISSING_ATTRIBUTE is reported
        // and the dialog is not shown.
        if (frame?.width != null) {
            // Frame values are in dp; with density 2.0 a width of 320 becomes 640 px.
            params.width = withDensityForCoordinates(frame.width)!!
            if (frame.height != null) {
                params.height = if (dialogPreviousHeight != -1 && previousConfig)
                    dialogPreviousHeight
                else {
                    withDensityForCoordinates(frame.height)!!
                }
                // Missing x or y place the window at 0.
                params.x = withDensityForCoordinates(frame.x) ?: 0
                params.y = withDensityForCoordinates(frame.y) ?: 0
                window?.apply {
                    attributes = params
                    setBackgroundDrawable(getRoundedCornerDrawable())
                }
            } else {
                callback.onMinoLinDidError(TRError(TapErrorCodes.MISSING_ATTRIBUTE.code, TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()))
                return
            }
        } else {
            callback.onMinoLinDidError(TRError(TapErrorCodes.MISSING_ATTRIBUTE.code, TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()))
            return
        }

        // Shown only after the size and position are applied, so it does not first appear at the
        // default size.
        dialog.show()
        LogUtils.internal(TAG, "dialog.show()")
    }


    private fun getRoundedCornerDrawable(): GradientDrawable {
        val shape = GradientDrawable()
        // Eight values set an x and y radius of 20 px for each of the four corners; the fill is
        // transparent.
        val radii = 20.0f

        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadii = floatArrayOf(radii, radii, radii, radii, radii, radii, radii, radii)
        shape.setColor(Color.TRANSPARENT)
        return shape
    }

    /**
     * Also used when a refresh finds no configuration; closeDialog() keeps the web side in step
     * before the local teardown.
     */
    private fun onDialogConfigError(callback: TRErrorCallback) {
        MinoLin.orchestrator?.evaluateJavascript("closeDialog()")
        callback.onMinoLinDidError(TRError(TapErrorCodes.MISSING_ATTRIBUTE.code, TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()))
        cancel()
    }

    /**
     * A failed destroy is only logged, and the shared reference is cleared in either case, so no
     * destroyed view is reused.
     */
    private fun destroyWebView() {
        MinoLin.orchestrator?.dialogWebView?.run {
            try {
                destroy()
                LogUtils.internal(TAG, "destroyWebView(). destroyed webView")
            } catch (e: Exception) {
                LogUtils.internal(TAG, "destroyWebView(). did not destroy webView: $e")
            }
        }
        MinoLin.orchestrator?.dialogWebView = null
    }

    /**
     * With no parent, the cast throws, which is caught and logged as the normal case.
     */
    private fun detachWebView() {
        MinoLin.orchestrator?.dialogWebView?.run {
            try {
                (parent as ViewGroup).removeView(this)
                LogUtils.internal(TAG, "detachWebView(). removed global webView from parent")
            } catch (e: Exception) {
                LogUtils.internal(TAG, "detachWebView(). global webView does not have parent (ok)")
            }
        }
    }

    /**
     * Converts a density independent value to pixels using the system display density.
     */
    internal fun withDensityForCoordinates(coordinateToConvert: Float?): Int? =
        coordinateToConvert?.times(Resources.getSystem().displayMetrics.density)?.toInt()

    /**
     * dismiss rather than cancel keeps the cancel listener from clearing the configurations, so
     * the refresh can reshow the dialog with the new orientation's frame.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (::dialog.isInitialized && dialog.isShowing)
            dialog.dismiss()
        LogUtils.internal(TAG, "onConfigurationChanged new -> ${if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"}")
        refreshDialogDimensions(dialog, errorCallback)
    }

    /**
     * Picks the configuration for the current orientation and reapplies it as a refresh, which
     * also shows the dialog again.
     */
    private fun refreshDialogDimensions(dialog: Dialog, callback: TRErrorCallback) {
        val activity = activity() ?: return

        val resources = activity.resources
        val configuration = resources.configuration
        val optConfig: TRConfiguration? =
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitConfiguration
                } else {
                    landscapeConfiguration
                }
        setDialogDimensions(dialog, optConfig, callback, true)
    }

    /**
     * Horizontal scrollbars stay enabled; vertical ones only when webview.scrolling equals 1. The
     * view fills the dialog.
     */
    private fun configureWebView(webView: WebView, configuration: TRConfiguration?): ViewGroup.LayoutParams {
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        val shouldEnableVerticalScrollBar = configuration?.webview?.scrolling == 1
        webView.isVerticalScrollBarEnabled = shouldEnableVerticalScrollBar

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams = params
        // On each touch-down it checks that orca is still alive; if not, it drops this listener,
        // logs, restarts the orchestrator and closes. Returning false lets the WebView still get
        // the touch.
        webView.setOnTouchListener { webview, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                MinoLin.orchestrator?.apply {
                    checkOrca(onOrcaIsOk = { result ->
                        if (result.not()) {
                            webview.setOnTouchListener(null)
                            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogNonActivity.onTouchListener",
                                    "orca died while in TRDialogNonActivity. closing dialog. message: ${this@TRDialogNonActivity.message}",
                                    null, "orca_revive", "revive_attempt")
                            restart()
                            this@TRDialogNonActivity.cancel()
                        }
                    })
                }
            }
            false
        }
        return webView.layoutParams
    }

    /**
     * Maps state updates from the orchestrator: CloseWebView closes, the two button states choose
     * the back-key behaviour, and dimension updates resize the window.
     */
    private fun configureWebViewCallback(dialog: Dialog) {
        backButtonState = TRWebViewState.ShowCloseButton
        MinoLin.setOrchestratorWebViewCallback { webViewState ->
            if (webViewState is TRWebViewState.CloseWebView) {
                cancel()
            } else if (webViewState == TRWebViewState.ShowAbandonButton) {
                backButtonState = TRWebViewState.ShowAbandonButton
            } else if (webViewState == TRWebViewState.ShowCloseButton) {
                backButtonState = TRWebViewState.ShowCloseButton
            } else if (webViewState is TRWebViewState.UpdateWebViewDimensions) {
                // Window changes run on the main thread, since the callback may arrive on another
                // thread.
                CoroutineScope(Dispatchers.Main).launch {
                    // Example: a reported height of 100 dp at density 3.0 becomes 300 px, which is
                    // also kept for later refreshes.
                    val height = withDensityForCoordinates(webViewState.height)!!
                    dialogPreviousHeight = height
                    val window = dialog.window
                    val attributes = window?.attributes
                    attributes?.gravity = Gravity.START or Gravity.BOTTOM
                    window?.attributes = attributes
                    // The first update animates from the current window height to the new one over
                    // 20 ms, writing the window attributes on each frame; later updates set the
                    // height directly.
                    if (doAnimation) {
                        // only the first height update is animated
                        doAnimation = false
                        val animator = ValueAnimator.ofInt(attributes?.height ?: 0, height)
                        animator.duration = 20L
                        animator.addUpdateListener { animation ->
                            attributes?.height = animation.animatedValue as Int
                            window?.attributes = attributes
                        }
                        // When the height is already at the target, the QuickQuestionsAnimation
                        // style is set on the attributes that the animator writes back.
                        if (attributes != null && attributes.height == height) {
                            attributes.windowAnimations = R.style.QuickQuestionsAnimation
                        }
                        animator.start()
                    } else {
                        attributes?.height = height
                        window?.attributes = attributes
                    }
                }
            }
        }
    }

    /**
     * Confirmation alert with texts from the navigation bar's abandon item: the positive button
     * sends abandonSurvey() to the page, and the negative one closes only the alert.
     */
    private fun showAbandonDialog(trConfiguration: TRConfiguration?) {
        val activity = activity() ?: return

        val builder = AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
        builder.setTitle(trConfiguration?.navigationBar?.abandonNavItem?.title)
        builder.setMessage(trConfiguration?.navigationBar?.abandonNavItem?.abandonModal?.message)
        builder.setPositiveButton(trConfiguration?.navigationBar?.abandonNavItem?.abandonModal?.actionTitle) { dialog, which ->
            MinoLin.orchestrator?.evaluateJavascript("abandonSurvey()")
        }
        builder.setNegativeButton(trConfiguration?.navigationBar?.abandonNavItem?.abandonModal?.dismissTitle) { dialog, which ->
            dialog.cancel()
        }
        val alertDialog = builder.create()
        alertDialog.show()

        // The background is set after show() so the alert's window exists; a color string that
        // parseColor rejects is logged, and the default background stays.
        trConfiguration?.navigationBar?.let { navigationBar ->
            try {
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor(navigationBar.backgroundColor)))
            } catch (ex: Exception) {
                LogUtils.e(TAG, "showAbandonDialog() could not set background drawable: $ex")
            }
        }
    }
}
