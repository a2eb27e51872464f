/*
 * After each finished page load or load error, builds a handleSurveyWallRedirect JavaScript call
 * from the current URL, the error description and the error code, passes it to the activity
 * through onMessage and runs it in the orchestrator's WebView. Requests under one fixed legal URL
 * prefix open in a separate activity. When the renderer process dies, the WebView is detached and
 * destroyed, and onGone lets the owning activity drop its reference and close.
 */
package com.minolin.tapsdk.webview

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.utils.RemoteEventLogger

/**
 * Client of the content WebView shown by TRDialogActivity and TRWebViewActivity: reports every
 * page load to the orchestrator and opens legal pages in TRSimpleWebView.
 */
internal class TRContentWebViewClient(
    private val activity: Activity,
    private val onMessage: (String) -> Unit,
    private val onGone: () -> Unit
) : WebViewClient() {

    /**
     * On a successful load error is null, so both the description and the code render as the text
     * null, giving handleSurveyWallRedirect('<url>', 'null', 'null').
     */
    private fun sendNavigationMessage(view: WebView?, error: WebResourceError?) {
        // Each value is escaped so quotes or newlines cannot end the JavaScript string early.
        val message = "handleSurveyWallRedirect('${view?.url.toString().escapeForJs()}', '${error?.description.toString().escapeForJs()}', '${error?.errorCode}')"
        onMessage(message)
        MinoLin.orchestrator?.evaluateJavascript(message)
    }

    private fun String.escapeForJs(): String =
        replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        sendNavigationMessage(view, null)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        sendNavigationMessage(view, error)
    }

    /**
     * Returning false lets every other URL load in this WebView as usual.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (request.url.toString().startsWith("https://www.survey-vendor.example/legal/")) {
            activity.startActivity(Intent(activity, TRSimpleWebView::class.java).setData(request.url))
            return true
        }
        return false
    }

    /**
     * Returning true keeps the app process alive after the renderer is gone, because the dead view
     * is removed and destroyed here.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        try {
            (view?.parent as ViewGroup).removeView(view)
        } catch (ignore: Throwable) { }
        // With a plain client in place, later callbacks from the dead view no longer reach the
        // orchestrator.
        view?.webViewClient = WebViewClient()
        view?.destroy()
        RemoteEventLogger.postEvent(Log.INFO, "sdk", "TRContentWebViewClient.onRenderProcessGone", "content webview received onRenderProcessGone from system to reclaim resources.")
        onGone()
        return true
    }
}
