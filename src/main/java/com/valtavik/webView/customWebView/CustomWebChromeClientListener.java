/*
 * Callbacks through which CustomWebChromeClient hands page titles and new-window requests to its
 * owner.
 */
package com.valtavik.webView.customWebView;

import android.os.Message;
import android.webkit.WebView;

public interface CustomWebChromeClientListener {
    void onTitleUpdated(String title);
    boolean onCreateWindow(WebView view, Message resultMsg);

}
