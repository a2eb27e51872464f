package com.minolin.tapsdk.webview

import android.webkit.URLUtil
import android.webkit.WebView

/**
 * TRWebViewActivity uses this as the reply handler for abandonSurvey(), so the URL comes from the
 * page.
 */
internal class TRAbandonSurveyUrlLoader(private val webView: WebView) : ((String?) -> Unit) {
    override fun invoke(url: String?) {
        // A null URL is ignored.
        url?.let {
            // recieve string value of url to load and clean them of quotations
            val cleanedUrl = it.replace("\"", "")

            // check if a valid url string
            if (URLUtil.isValidUrl(cleanedUrl)) {
                // load result
                webView.loadUrl(cleanedUrl)
            }
        }

    }

}
