/*
 * Tests the web view flow. WebViewBridge.open, called from the main activity, starts
 * WebViewActivity for a result, and the test then drives that activity's WebViewClient and
 * WebChromeClient by hand. An extension passed to open records each hook it receives, and it
 * claims only the URLs that end in "/claimed". Together these let the tests check which URLs the
 * page loads itself, which it sends to other apps, and the order of the lifecycle hooks.
 */
package com.valtavik.webView;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtavik.activities.MainActivity;
import com.valtavik.webView.customWebView.CustomWebView;
import com.valtavik.webView.extensions.WebViewExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Extension hooks in the order they were called.
     */
    private final List<String> calls = new ArrayList<>();
    private MainActivity main;
    /**
     * The request the bridge started, kept so its result can be fed back to the main activity.
     */
    private ShadowActivity.IntentForResult started;

    private final WebViewExtension extension = new WebViewExtension() {
        @Override
        public void onActivityCreated(WebViewActivity activity) {
            calls.add("activity");
        }

        @Override
        public void onWebViewCreated(CustomWebView webView) {
            calls.add("webView");
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            calls.add("override " + url);
            // Returning true claims the URL, so the web view does not load it.
            return url.endsWith("/claimed");
        }

        @Override
        public void onLoadResource(String url) {
            calls.add("resource " + url);
        }

        @Override
        public void onPageStarted(String url) {
            calls.add("started " + url);
        }

        @Override
        public void onActivityDestroyed() {
            calls.add("destroyed");
        }
    };

    /**
     * Opens the page from the running game, as Unity does, and starts the activity it asked for.
     */
    private ActivityController<WebViewActivity> open(int orientation) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewBridge.open("https://example.com/", new WebViewSettings(orientation), new Object[]{extension});
        started = shadowOf(main).getNextStartedActivityForResult();
        // The request code the bridge starts with; the result listener is registered under the
        // same code later.
        assertEquals(5723713, started.requestCode);
        // The activity is built from the started intent, so whatever open put into it reaches the
        // activity.
        return Robolectric.buildActivity(WebViewActivity.class, started.intent).setup();
    }

    private static CustomWebView firstWebView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page's web view is the first child of the first child of the content view; a popup
        // is added into that same container.
        return (CustomWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void pageOpensFromTheGameAndReportsBackWhenClosed() {
        ActivityController<WebViewActivity> controller = open(1);
        WebViewActivity activity = controller.get();
        CustomWebView webView = firstWebView(activity);
        // Orientation 1 maps to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // This title holds until the page reports its own.
        assertEquals("Loading…", activity.getTitle().toString());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The client callbacks are called directly, and the extension receives the started and
        // resource events.
        client.onPageStarted(webView, "https://example.com/", null);
        client.onLoadResource(webView, "https://example.com/a.js");
        chrome.onReceivedTitle(webView, "Example");
        assertEquals("Example", activity.getTitle().toString());

        // A popup opens on top of the page and goes away when the page closes it.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // onCreateWindow accepts the popup and puts a new web view in the transport, added as the
        // container's second child above the page.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        ViewGroup container = (ViewGroup) webView.getParent();
        assertSame(popup, container.getChildAt(1));
        chrome.onCloseWindow(popup);
        // Closing the popup removes it and leaves only the page.
        assertEquals(1, container.getChildCount());

        int[] result = {0};
        // Adding 100 tells the callback apart from the initial 0, because RESULT_CANCELED is
        // itself 0.
        main.listenToActivityResult(5723713, (resultCode, data) -> result[0] = resultCode + 100);
        // Home as up is handled and finishes the activity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The result is delivered to the main activity by hand, using the started intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED + 100, result[0]);
        // The second "webView" comes after the page events, when the popup web view was made, and
        // "destroyed" comes at teardown.
        assertEquals(asList("activity", "webView", "started https://example.com/", "resource https://example.com/a.js", "webView", "destroyed"), calls);
    }

    @Test
    public void linksTheWebViewCannotShowGoToOtherApps() {
        WebViewActivity activity = open(0).get();
        CustomWebView webView = firstWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Drops any activity started during setup so that only the links below are counted.
        shadowOf(activity).clearNextStartedActivities();
        // Only what the system can open resolves; the fallback page and the store page can.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName viewer = new ComponentName("com.example.viewer", "Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        // The viewer handles https, market and mailto, so zxing and ftp links resolve nowhere.
        for (String scheme : asList("https", "market", "mailto")) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/claimed"));
        // A URL the extension does not claim is left to the web view, and nothing is started for
        // it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/free"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No app handles zxing, so the link's https fallback page opens instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Ffallback.example%2F;end"));
        // With no fallback page but a package name, the store page for that package opens.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        // A link whose fallback page no app opens is still kept from the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=ftp%3A%2F%2Ffallback.example%2F;end"));
        // mailto links are handed to the viewer.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
        // A download opens its URL in another app.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/file.zip", "", "", "application/zip", 1);

        List<String> opened = new ArrayList<>();
        // Inserting at the front reverses the order the intents are popped in, so the list reads
        // in start order.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened.add(0, intent.getAction() + " " + intent.getData());
        }
        // Four intents only: the ftp fallback link was kept from the page but opened nothing.
        assertEquals(asList(Intent.ACTION_VIEW + " https://fallback.example/", Intent.ACTION_VIEW + " market://details?id=com.example.scanner",
                Intent.ACTION_VIEW + " mailto:a@example.com", Intent.ACTION_VIEW + " https://example.com/file.zip"), opened);
    }
}
