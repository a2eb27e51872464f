/*
 * Passes window-creation requests and page titles from the web engine to a listener, and handles
 * window closing and console output itself.
 */
package com.valtavik.webView.customWebView;

import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public class CustomWebChromeClient extends WebChromeClient {
    private final CustomWebChromeClientListener listener;

    public CustomWebChromeClient(@NonNull CustomWebChromeClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        // Detaches the closing view from its container, such as a popup added by the activity's
        // onCreateWindow; a view without a ViewGroup parent is left in place.
        ViewParent parent = window.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(window);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Console messages are consumed without being logged.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The listener's result is returned unchanged; true tells the engine the listener will
        // send resultMsg carrying the new view.
        return listener.onCreateWindow(view, resultMsg);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        listener.onTitleUpdated(title);
    }
}
