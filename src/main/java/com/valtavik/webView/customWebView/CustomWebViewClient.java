package com.valtavik.webView.customWebView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.valtavik.utils.Log;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {
    private final CustomWebViewClientListener listener;

    public CustomWebViewClient(@NonNull CustomWebViewClientListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false only for URLs that are not intent links and for URLs that fail to parse, so
     * those go on to openDeepLink; once parsed, the URL counts as handled even if nothing could be
     * launched.
     */
    private boolean openIntentUrl(Context context, String url) {
        if (!url.startsWith("intent://")) {
            return false;
        }

        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Clearing the component and selector makes the system resolve the intent by action,
            // data and categories, and BROWSABLE limits matches to activities declared for links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("[CustomWebViewClient] Can't resolve \"intent://\". Exception: " + e);

                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    marketIntent.setData(Uri.parse(fallbackUrl));
                    context.startActivity(marketIntent);
                    return true;
                }

                String packageName = intent.getPackage();
                if (packageName != null) {
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    context.startActivity(marketIntent);
                    return true;
                }
            }

            return true;

        } catch (ActivityNotFoundException e) {
            // Reached when launching the fallback itself finds no activity.
            Log.e("[CustomWebViewClient] Can't open the fallback of \"intent://\". Exception: " + e);

            return true;
        } catch (URISyntaxException e) {
            Log.e("[CustomWebViewClient] Can't parse \"intent://\". Exception: " + e);

            return false;
        }
    }

    /**
     * Any scheme other than http and https, such as mailto: or an app scheme, goes to ACTION_VIEW;
     * when nothing handles it, false lets the web view try to load it.
     */
    private boolean openDeepLink(Context context, String url)
    {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("[CustomWebViewClient] Activity not found for deeplink: " + url + ". Exception: " + e.getMessage());

            return false;
        }
    }

    private boolean tryHandleUrl(WebView view, String url)
    {
        Context context = view.getContext();

        if (openIntentUrl(context, url)) {
            return true;
        }

        if (openDeepLink(context, url)) {
            return true;
        }

        return false;
    }

    // Overrides

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        listener.onLoadResource(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        listener.onPageStared(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // The listener is asked first, so extensions can claim any URL, including http(s) and
        // intent links.
        if (listener.shouldOverrideUrlLoading(url)) {
            return true;
        }

        if (tryHandleUrl(view, url)) {
            return true;
        }

       // Default handling lets the web view load the URL itself.
       return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Same checks as the request-based overload, for callers using the string-based signature.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener.shouldOverrideUrlLoading(url)) {
            return true;
        }

        if (tryHandleUrl(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
