/*
 * Callbacks that CustomWebViewClient sends to its owner: a veto on each navigation URL, plus
 * notice of each loaded resource and each page start.
 */
package com.valtavik.webView.customWebView;

public interface CustomWebViewClientListener {
    boolean shouldOverrideUrlLoading(String url);
    void onLoadResource(String url);
    void onPageStared(String url);
}
