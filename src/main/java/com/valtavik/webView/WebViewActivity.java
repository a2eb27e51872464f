/*
 * Shows web content full-screen in an activity started by WebViewBridge, which passes a URL,
 * optional orientation settings and an index used to fetch extension objects. onCreate builds one
 * view client and one chrome client, loads the extensions and creates the first web view. Each
 * window the page opens gets a new web view stacked in the same FrameLayout and wired to the same
 * clients. Navigation, resource and page-start callbacks are passed to every extension, which also
 * hear when the activity is created and destroyed. The extensions field must be set before
 * createWebView runs, because that method loops over it.
 */
package com.valtavik.webView;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valtavik.main.R;
import com.valtavik.utils.ExternalResources;
import com.valtavik.utils.Log;
import com.valtavik.webView.customWebView.CustomWebChromeClient;
import com.valtavik.webView.customWebView.CustomWebChromeClientListener;
import com.valtavik.webView.customWebView.CustomWebView;
import com.valtavik.webView.customWebView.CustomWebViewClient;
import com.valtavik.webView.customWebView.CustomWebViewClientListener;
import com.valtavik.webView.extensions.WebViewExtension;

public class WebViewActivity extends Activity implements CustomWebViewClientListener, CustomWebChromeClientListener {
    private FrameLayout container;
    private CustomWebViewClient webViewClient;
    private CustomWebChromeClient webChromeClient;
    private WebViewExtension[] extensions;

    /**
     * Every view, the first or a popup, shares the activity-wide clients, so all of them report to
     * the listener methods below; extensions must already be assigned, as onCreate does.
     */
    private CustomWebView createWebView(Context context) {
        CustomWebView webView = new CustomWebView(context);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });

        for (final WebViewExtension extension : extensions) {
            extension.onWebViewCreated(webView);
        }

        return webView;
    }

    private ViewGroup.LayoutParams createMatchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns null when the intent has no settings extra; applyOrientation then keeps the
     * activity's default orientation.
     */
    private WebViewSettings getSettings() {
        return getIntent().getParcelableExtra("settings");
    }

    private int getLoadingTitleId() {
        return ExternalResources.getTextId(this, "web_view_loading");
    }

    private String getUrl() {
        return getIntent().getStringExtra("url");
    }

    private WebViewExtension[] getWebViewExtensions() {
        // WebViewBridge hands out indices from 0 upward, so the -1 default finds no entry and
        // yields an empty array. The bridge also removes an entry once it is fetched, so a later
        // call with the same intent, such as after the activity is recreated, gets an empty array
        // too.
        int webViewIndex = getIntent().getIntExtra("web_view_index", -1);
        return WebViewBridge.getWebViewExtensions(webViewIndex);
    }

    /**
     * Passes the download URL to whichever app handles ACTION_VIEW for it; if none does, the error
     * is only logged.
     */
    private void handleDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("[WebViewActivity] Activity not found for download. Exception: " + e.getMessage());
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The suppression is needed because the argument comes from the enum rather than a literal
     * ActivityInfo constant.
     */
    @SuppressLint("WrongConstant")
    private void applyOrientation(WebViewSettings settings) {
        if (settings == null) {
            return;
        }

        // For example, settings built with id 1 map to LANDSCAPE, whose value is
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        int orientation = settings.getOrientation().getValue();
        setRequestedOrientation(orientation);
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the views created below pick it up.
        setTheme(R.style.WebViewStyle);
        setupActionBar();
        applyOrientation(getSettings());
        // The loading text stays until the chrome client reports the page title through
        // onTitleUpdated.
        setTitle(getLoadingTitleId());

        webViewClient = new CustomWebViewClient(this);
        webChromeClient = new CustomWebChromeClient(this);
        extensions = getWebViewExtensions();

        // Extensions get onActivityCreated before any WebView exists, so onWebViewCreated in
        // createWebView always follows it for the first view.
        for (final WebViewExtension extension : extensions) {
            extension.onActivityCreated(this);
        }

        container = new FrameLayout(this);

        // The container holds every web view; popups from onCreateWindow are added on top of this
        // first one.
        CustomWebView webView = createWebView(this);
        container.addView(webView, createMatchParentParams());
        setContentView(container, createMatchParentParams());
        webView.loadUrl(getUrl());
    }

    // CustomWebViewClientListener

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // The first extension that returns true claims the URL, and later ones are not asked; with
        // no extensions the client goes on to its own intent and deep-link handling.
        for (final WebViewExtension extension : extensions) {
            if (extension.shouldOverrideUrlLoading(url)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onLoadResource(String url) {
        // Every extension sees every resource URL, in array order.
        for (final WebViewExtension extension : extensions) {
            extension.onLoadResource(url);
        }
    }

    @Override
    public void onPageStared(String url) {
        for (final WebViewExtension extension : extensions) {
            extension.onPageStarted(url);
        }
    }

    // CustomWebChromeClientListener

    @Override
    public void onTitleUpdated(String title) {
        // Replaces the loading title; titles from popup views land here as well.
        setTitle(title);
    }

    @Override
    public boolean onCreateWindow(WebView view, Message resultMsg) {
        // The popup is added last to the FrameLayout, so it draws over earlier views;
        // CustomWebChromeClient.onCloseWindow removes it again.
        CustomWebView newView = createWebView(view.getContext());
        container.addView(newView, createMatchParentParams());

        // The transport in resultMsg hands the new view to the engine; sending the message
        // completes window creation, and returning true reports that a window was made.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newView);
        resultMsg.sendToTarget();
        return true;
    }

    // Overrides

    @Override
    public void onDestroy() {
        // Extensions are told after the activity's own teardown.
        super.onDestroy();

        for (final WebViewExtension extension : extensions) {
            extension.onActivityDestroyed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in setupActionBar closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
