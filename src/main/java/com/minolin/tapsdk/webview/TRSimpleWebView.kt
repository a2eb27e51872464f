package com.minolin.tapsdk.webview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.minolin.tapresearchkotlinsdk.R

class TRSimpleWebView : Activity() {

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = ""
        // Empty title, so the bar shows only the back arrow, which closes the activity.
        toolbar.navigationIcon = ContextCompat.getDrawable(
            this,
            R.drawable.baseline_arrow_back_black_18
        )
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = Toolbar(this)
        setupToolbar(toolbar)

        // Create the WebView instance
        val webView = WebView(this)

        // WebView settings
        webView.settings.javaScriptEnabled = true
        // DOM storage is on, for pages that use localStorage.
        webView.settings.domStorageEnabled = true
        // A plain client keeps link navigation inside this WebView instead of handing it to an
        // external browser.
        webView.webViewClient = object : WebViewClient() {}
        // The URL comes from the intent's data. With no data this loads the text "null".
        webView.loadUrl(intent.data.toString())

        // Create a layout container to hold the toolbar and the WebView
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // Add the toolbar and WebView to the layout container
        layout.addView(toolbar)
        // Added after the toolbar, so in the vertical layout it sits below it.
        layout.addView(webView)

        // Set the layout container as the content view
        setContentView(layout)
    }

}
