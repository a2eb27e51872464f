/*
 * Decodes the configuration for the current orientation from the intent, builds a Dialog around
 * the content WebView and sizes it in pixels from the configuration frame. The WebView itself is
 * kept in MinoLin.orchestrator.dialogWebView. A fresh launch creates it and hands it to the page's
 * window.open transport message, while a recreation after onSaveInstanceState reuses it. The
 * restore flag therefore decides both reuse in initWebView and whether onDestroy keeps the view.
 * The page steers the dialog through the orchestrator WebView callback, and cancelling the dialog
 * sends closeDialog() to the page and finishes the activity.
 */
package com.minolin.tapsdk.webview

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView

import com.minolin.tapresearchkotlinsdk.R
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes

import kotlinx.serialization.json.Json

/**
 * Translucent activity that shows the content in a dialog sized by the page's portrait or
 * landscape configuration (intent extras "portraitConfiguration" and "landscapeConfiguration").
 */
class TRDialogActivity : Activity() {

    private val TAG = "TRLog_DA"
    /**
     * Keys in the page's JSON that have no matching property are skipped instead of failing the
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Decoded configurations for each orientation; each stays null when its intent extra is
     * missing.
     */
    private var portraitConfiguration: TRConfiguration? = null
    private var landscapeConfiguration: TRConfiguration? = null
    /**
     * True once state has been saved, or when the saved bundle says so. It makes initWebView reuse
     * the orchestrator's WebView and stops onDestroy from destroying that WebView.
     */
    private var restore = false
    /**
     * Assigned at the start of createDialog; cancel and onDestroy check isInitialized because
     * onCreate can fail before that point.
     */
    private lateinit var dialog: Dialog
    /**
     * Set to ShowCloseButton by configureWebViewCallback before the dialog is shown, then replaced
     * by page states; the back key listener reads it.
     */
    private lateinit var backButtonState: TRWebViewState
    internal var dialogPreviousHeight = -1
    internal var doAnimation = true
    /**
     * Latest handleSurveyWallRedirect script reported by the content WebView client.
     */
    internal var message: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure while decoding or building the dialog is reported, and the activity then
        // cancels itself instead of crashing.
        try {
            // A recreated activity reattaches the existing content WebView instead of replacing it.
            restore = savedInstanceState?.getBoolean("restore", false) ?: false
            // A missing extra leaves the configuration null, while malformed JSON throws into the
            // catch below.
            portraitConfiguration = intent.getStringExtra("portraitConfiguration")?.let {
                json.decodeFromString(TRConfiguration.serializer(), it)
            }
            landscapeConfiguration = intent.getStringExtra("landscapeConfiguration")?.let {
                json.decodeFromString(TRConfiguration.serializer(), it)
            }
            // Falls back to a callback that only logs when there is no orchestrator or it has no
            // error callback.
            val errorCallback = MinoLin.orchestrator?.showContentForPlacementErrorCallback
                ?: TRErrorCallback { error -> LogUtils.internal(TAG, "error: $error") }
            // Only the current orientation's configuration is used. If it is null, the dialog and
            // WebView are still built and MINOLIN_ATTRIBUTE is not involved yet; createDialog then
            // reports MISSING_ATTRIBUTE.
            createDialog(errorCallback, if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) portraitConfiguration else landscapeConfiguration)
        } catch (e: Throwable) {
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogActivity.onCreate", "Exception occurred: ", e)
            cancel()
        }
    }

    /**
     * Marks both the bundle and this instance, so the onDestroy that follows keeps the WebView
     * alive for the recreated activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restore", true)
        restore = true
    }

    /**
     * With no dialog WebView in the orchestrator there is nothing to show, so the activity
     * finishes.
     */
    override fun onResume() {
        super.onResume()
        if (MinoLin.orchestrator?.dialogWebView == null) {
            LogUtils.e(TAG, "onResume() orchestrator null.  exit survey wall.")
            finish()
        }
    }

    /**
     * The WebView is detached in every case so it does not stay attached to this dying dialog;
     * only a destroy without saved state also destroys it and clears the orchestrator reference.
     */
    override fun onDestroy() {
        if (::dialog.isInitialized && dialog.isShowing) {
            // When restoring, dismiss avoids the cancel listener, so "closeDialog()" is not sent.
            if (restore) dialog.dismiss() else dialog.cancel()
        }
        detachWebView()
        if (!restore) {
            destroyWebView()
        }
        super.onDestroy()
    }

    /**
     * Cancelling a showing dialog runs its cancel listener, which sends closeDialog() and
     * finishes. The finish call here also covers a dialog that was never created or never shown.
     */
    internal fun cancel() {
        if (::dialog.isInitialized && dialog.isShowing) {
            dialog.cancel()
        }
        finish()
    }

    /**
     * Builds the dialog in a fixed order: first the WebView, then the page callback, the key
     * listener and the content view. Afterwards it sets the cancel behaviour, and finally the
     * size, animation and dim.
     */
    private fun createDialog(callback: TRErrorCallback, configuration: TRConfiguration?) {
        try {
            dialog = Dialog(this)
            val webView = initWebView()
            // Must run before the back key can be handled, because it initialises backButtonState,
            // which the key listener reads.
            configureWebViewCallback(dialog)
            setDialogOnBackPressed(dialog, configuration)
            dialog.addContentView(webView, configureWebView(webView, configuration))
        } catch (e: Throwable) {
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogActivity.createDialog", "Exception occurred: ", e)
            cancel()
            return
        }

        // An outside touch cancels the dialog only when allows_touch_passthrough is exactly 1;
        // null or any other value keeps it open.
        dialog.setCanceledOnTouchOutside(configuration?.view?.allowsTouchPassthrough == 1)
        // Any cancel of the dialog tells the page with closeDialog() and finishes the activity.
        dialog.setOnCancelListener {
            MinoLin.orchestrator?.evaluateJavascript("closeDialog()")
            finish()
        }

        // The dialog and WebView already exist at this point, so the error path closes them
        // through cancel().
        if (configuration == null) {
            onDialogConfigError(callback)
            return
        }
        // Shows the dialog when the frame has both a width and a height, and reports
        // MISSING_ATTRIBUTE otherwise.
        setDialogDimensions(dialog, configuration, callback)
        dialog.window?.apply {
            setWindowAnimations(R.style.DialogAnimation)
            // A missing alpha gives no dimming at all.
            setDimAmount(configuration.view?.alpha ?: 0.0f)
        }
    }

    /**
     * Returns the WebView to place in the dialog: the orchestrator's existing one after a
     * recreation, or otherwise a new one tied to the page's window.open request.
     */
    private fun initWebView(): WebView {
        // Detaching first matters on the reuse path, because adding a view that still has a parent
        // throws.
        detachWebView()
        if (restore) {
            // Clearing restore here means that a later destroy of this instance, without another
            // save, destroys the WebView.
            restore = false
            // Throws if the orchestrator has no dialog WebView; createDialog catches this and
            // cancels.
            return MinoLin.orchestrator?.dialogWebView!!
        }

        // The page opened the content with window.open; its transport message receives the WebView.
        val webViewMessage = MinoLin.childWebViewMessage()
        val webTransport = webViewMessage?.obj as? WebView.WebViewTransport
        // A missing transport cancels the activity, but the method still goes on to build and
        // register a WebView.
        if (webTransport == null) {
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRDialogActivity.initWebView", "webViewMessage or its object is null")
            cancel()
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Page reports are kept in message. When the renderer dies, the orchestrator reference is
        // cleared before cancelling, so onResume and onDestroy find no destroyed view to touch.
        webView.webViewClient = TRContentWebViewClient(this, { message = it }, {
            MinoLin.orchestrator?.dialogWebView = null
            cancel()
        })
        // Giving the transport this WebView and sending the message lets the page's window.open
        // load into this view.
        webTransport?.let {
            it.webView = webView
            webViewMessage.sendToTarget()
        }
        // Throws if no orchestrator exists; createDialog catches this and cancels.
        MinoLin.orchestrator!!.dialogWebView = webView
        return webView
    }

    /**
     * Handles back only on key release and consumes it: in the close state it cancels, and
     * otherwise it shows the abandon prompt. Key-down events and other keys return false and keep
     * their default handling.
     */
    private fun setDialogOnBackPressed(dialog: Dialog, trConfiguration: TRConfiguration?) {
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (backButtonState == TRWebViewState.ShowCloseButton) cancel() else showAbandonDialog(trConfiguration)
                true
            } else {
                false
            }
        }
    }

    // Sizes and positions the dialog from the configuration frame; width and height are required.
    private fun setDialogDimensions(dialog: Dialog, configuration: TRConfiguration, callback: TRErrorCallback) {
        // Example: a frame width of 300 at density 2.0 becomes 600 pixels. A missing width or
        // height takes the config error path, and the dialog is never shown.
        val frame = configuration.webview?.frame
        val width = frame?.width?.withDensityForCoordinates()
        val height = frame?.height?.withDensityForCoordinates()
        if (width == null || height == null) {
            onDialogConfigError(callback)
            return
        }
        val window = dialog.window
        val params = WindowManager.LayoutParams()
        // Starts from the window's current attributes, so only the fields set below change.
        params.copyFrom(window?.attributes)
        params.windowAnimations = R.style.QuickQuestionsAnimation
        // With top-left gravity, x and y are offsets from the top-left corner of the screen area.
        params.gravity = Gravity.START or Gravity.TOP
        params.width = width
        params.height = height
        // A missing x or y places the dialog at that edge, with an offset of 0.
        params.x = frame.x?.withDensityForCoordinates() ?: 0
        params.y = frame.y?.withDensityForCoordinates() ?: 0
        window?.apply {
            attributes = params
            setBackgroundDrawable(GradientDrawable().apply {
                cornerRadius = 20.0f
                setColor(Color.TRANSPARENT)
            })
        }
        dialog.show()
        LogUtils.internal(TAG, "dialog.show()")
    }

    /**
     * On both call paths the dialog is not yet showing, so cancel() only finishes and
     * closeDialog() is sent once, here. MISSING_ATTRIBUTE carries code 1005.
     */
    private fun onDialogConfigError(callback: TRErrorCallback) {
        MinoLin.orchestrator?.evaluateJavascript("closeDialog()")
        callback.onMinoLinDidError(TRError(TapErrorCodes.MISSING_ATTRIBUTE.code, TapErrorCodes.MISSING_ATTRIBUTE.errorMessage()))
        cancel()
    }

    /**
     * Destroys the shared WebView and clears the reference, so no later code reuses a destroyed
     * view.
     */
    private fun destroyWebView() {
        MinoLin.orchestrator?.dialogWebView?.destroy()
        MinoLin.orchestrator?.dialogWebView = null
    }

    /**
     * Removes the WebView from whatever parent holds it; a view without a parent is left as it is.
     */
    private fun detachWebView() {
        MinoLin.orchestrator?.dialogWebView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /**
     * Converts a density independent value to pixels using the system display density.
     */
    internal fun Float.withDensityForCoordinates(): Int? =
        times(Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Horizontal scrolling is always on, and vertical scrolling only when scrolling is exactly 1.
     * The touch listener returns false, so the WebView still receives every touch.
     */
    private fun configureWebView(webView: WebView, configuration: TRConfiguration?): ViewGroup.LayoutParams {
        webView.isHorizontalScrollBarEnabled = true
        webView.isVerticalScrollBarEnabled = configuration?.webview?.scrolling == 1
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Each touch-down asks the orchestrator for a check, with a callback that receives
                // the touched view, this activity and the orchestrator.
                MinoLin.orchestrator?.let { it.checkOrca(TRDialogActivityOrcaCheckCallback(view, this, it)) }
            }
            false
        }
        return webView.layoutParams
    }

    /**
     * Installs this dialog's handler for page states: CloseWebView cancels, a new height resizes
     * the dialog, and ShowCloseButton or ShowAbandonButton becomes the back key state.
     */
    private fun configureWebViewCallback(dialog: Dialog) {
        backButtonState = TRWebViewState.ShowCloseButton
        MinoLin.setOrchestratorWebViewCallback { webViewState ->
            when (webViewState) {
                is TRWebViewState.CloseWebView -> cancel()
                is TRWebViewState.UpdateWebViewDimensions -> applyWebViewDimensions(webViewState, dialog)
                else -> backButtonState = webViewState
            }
        }
    }

    /**
     * Button titles and message come from the navigation bar's abandon item; dismissing only
     * closes the prompt and leaves the content open.
     */
    private fun showAbandonDialog(trConfiguration: TRConfiguration?) {
        val navigationBar = trConfiguration?.navigationBar
        val abandonModal = navigationBar?.abandonNavItem?.abandonModal
        val alertDialog = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog)
            .setTitle(navigationBar?.abandonNavItem?.title)
            .setMessage(abandonModal?.message)
            // The page closes the content later through the CloseWebView state.
            .setPositiveButton(abandonModal?.actionTitle) { _, _ ->
                MinoLin.orchestrator?.evaluateJavascript("abandonSurvey()")
            }
            .setNegativeButton(abandonModal?.dismissTitle) { prompt, _ -> prompt.cancel() }
            .show()
        // A missing or malformed background_color makes parseColor throw, and the prompt then
        // keeps its theme background.
        try {
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor(navigationBar?.backgroundColor)))
        } catch (ex: Exception) {
            LogUtils.e(TAG, "showAbandonDialog() could not set background drawable: $ex")
        }
    }
}
