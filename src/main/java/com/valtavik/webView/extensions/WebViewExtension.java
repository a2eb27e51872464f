package com.valtavik.webView.extensions;

import com.valtavik.webView.WebViewActivity;
import com.valtavik.webView.customWebView.CustomWebView;

/**
 * Implemented by the game and handed to WebViewBridge.open; callbacks run on the UI thread.
 */
public interface WebViewExtension {
    void onActivityCreated(WebViewActivity activity);

    /**
     * The view arrives as a CustomWebView, with scripts, DOM storage and popups already enabled.
     */
    void onWebViewCreated(CustomWebView webView);

    /**
     * Returning true keeps the WebView from loading the URL.
     */
    boolean shouldOverrideUrlLoading(String url);

    void onLoadResource(String url);

    void onPageStarted(String url);

    void onActivityDestroyed();
}
