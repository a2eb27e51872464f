/*
 * Decodes the configuration, then lays out an optional colored bar holding one button above the
 * survey WebView, which fills the rest of the screen. The WebView is kept in
 * MinoLin.orchestrator.surveyWebView. A fresh launch creates it for the page's window.open
 * message, and a recreation after saved state reuses it, with restore deciding whether onDestroy
 * destroys it. Page states switch the button between its close and abandon titles, and close()
 * sends closeDialog() and finishes.
 */
package com.minolin.tapsdk.webview

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout

import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger

import kotlinx.serialization.json.Json

/**
 * Full-screen survey wall: a navigation bar with a close or abandon button above the content
 * WebView, configured by the page's JSON in the intent extra "configuration".
 */
class TRWebViewActivity : Activity() {

    private val TAG = "TRLog_WVA"
    private val json = Json { ignoreUnknownKeys = true }

    private var configuration: TRConfiguration? = null
    /**
     * Starts in the close state, so the button and the back key close the activity until the page
     * asks for abandon.
     */
    private var backButtonState: TRWebViewState = TRWebViewState.ShowCloseButton
    private var restore = false
    private lateinit var webView: WebView
    private lateinit var navButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            restore = savedInstanceState?.getBoolean("restore", false) ?: false
            // A missing configuration extra throws at the non-null assertion, and any failure here
            // closes the activity before a layout exists.
            configuration = json.decodeFromString(TRConfiguration.serializer(), intent.getStringExtra("configuration")!!)
            webView = initWebView()
        } catch (e: Throwable) {
            RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRWebViewActivity.onCreate", "Exception occurred: ", e)
            close()
            return
        }
        val navigationBar = configuration?.navigationBar
        navButton = Button(this)
        navButton.setOnClickListener { onNavigation() }
        val bar = LinearLayout(this)
        try {
            bar.setBackgroundColor(Color.parseColor(navigationBar?.backgroundColor))
        } catch (ex: Exception) {
            LogUtils.e(TAG, "could not set navigation bar color: $ex")
        }
        bar.addView(navButton)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // A navigation bar with show equal to 0 is left out.
        if (navigationBar?.show != 0) {
            layout.addView(bar)
        }
        // A height of zero with weight 1 makes the WebView take all the height left under the bar.
        layout.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
        // Sets the close title before any page state arrives.
        updateNavButton()

        // Installed last, once navButton exists, because states other than close and resize update
        // its title.
        MinoLin.setOrchestratorWebViewCallback { webViewState ->
            when (webViewState) {
                is TRWebViewState.CloseWebView -> close()
                is TRWebViewState.UpdateWebViewDimensions -> {}
                else -> {
                    backButtonState = webViewState
                    updateNavButton()
                }
            }
        }
    }

    private fun initWebView(): WebView {
        // Throws when there is no orchestrator; onCreate catches this and closes.
        val orchestrator = MinoLin.orchestrator!!
        if (restore) {
            restore = false
            // Detached from the previous activity's layout so that it can be added to this one.
            return orchestrator.surveyWebView!!.also { (it.parent as? ViewGroup)?.removeView(it) }
        }
        // The page opened the survey with window.open; its transport message receives the WebView.
        val webViewMessage = MinoLin.childWebViewMessage()
        // A missing message or transport makes this cast throw, and onCreate then closes the
        // activity.
        val webTransport = webViewMessage?.obj as WebView.WebViewTransport
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Page reports are not kept here; when the renderer dies, the orchestrator reference is
        // cleared and the activity closes.
        webView.webViewClient = TRContentWebViewClient(this, {}, {
            orchestrator.surveyWebView = null
            close()
        })
        webTransport.webView = webView
        webViewMessage.sendToTarget()
        orchestrator.surveyWebView = webView
        return webView
    }

    /**
     * Shows the abandon title only in the ShowAbandonButton state and the close title otherwise; a
     * missing title leaves the button without text.
     */
    private fun updateNavButton() {
        val navigationBar = configuration?.navigationBar
        navButton.text = if (backButtonState == TRWebViewState.ShowAbandonButton)
            navigationBar?.abandonNavItem?.title
        else
            navigationBar?.closeNavItem?.title
    }

    private fun onNavigation() {
        if (backButtonState == TRWebViewState.ShowAbandonButton) showAbandonDialog() else close()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The back key acts exactly like the navigation button.
        onNavigation()
    }

    // Tells the page the content is closed, once, and ends the activity.
    private fun close() {
        if (!isFinishing) {
            MinoLin.orchestrator?.evaluateJavascript("closeDialog()")
            finish()
        }
    }

    private fun showAbandonDialog() {
        val abandonNavItem = configuration?.navigationBar?.abandonNavItem
        AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog)
            .setTitle(abandonNavItem?.title)
            .setMessage(abandonNavItem?.abandonModal?.message)
            // The page answers with the URL to load in the survey WebView.
            .setPositiveButton(abandonNavItem?.abandonModal?.actionTitle) { _, _ ->
                MinoLin.orchestrator?.evaluateJavascript("abandonSurvey()", TRAbandonSurveyUrlLoader(webView))
            }
            .setNegativeButton(abandonNavItem?.abandonModal?.dismissTitle) { prompt, _ -> prompt.cancel() }
            .show()
    }

    /**
     * Marks both the bundle and this instance, so the onDestroy that follows keeps the WebView for
     * the recreated activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restore", true)
        restore = true
    }

    /**
     * Always detaches the WebView; only a destroy without saved state destroys it and clears the
     * orchestrator reference.
     */
    override fun onDestroy() {
        if (::webView.isInitialized) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            if (!restore) {
                webView.destroy()
                MinoLin.orchestrator?.surveyWebView = null
            }
        }
        super.onDestroy()
    }
}
