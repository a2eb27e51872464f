/*
 * Exercises MinoLinBridge and the MinoLin SDK under Robolectric, with ShadowOrcaWebView answering
 * the page's scripts. Each test quits the SDK, clears the shadow's record, sets up MainActivity
 * and collects bridge callbacks as "type:data" strings. Results arrive asynchronously, so helpers
 * poll with await, which idles the main looper between checks. The usual path is configure, wait
 * for the page URL, play onAppInitialized and onPlacementReady, then show the placement and
 * simulate the page opening its content window; the SDK's resulting dialogs and activities are
 * then driven directly.
 */
package com.valtavik.minolin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minolin.tapsdk.MinoLin;
import com.minolin.tapsdk.TapInitOptions;
import com.minolin.tapsdk.callback.TRJSInterface;
import com.minolin.tapsdk.webview.TRDialogActivity;
import com.minolin.tapsdk.webview.TRSimpleWebView;
import com.minolin.tapsdk.webview.TRWebViewActivity;
import com.valtavik.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The game's survey calls through MinoLinBridge; the survey page is played by calling the
 * TRJSInterface methods as the page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrcaWebView.class)
public class MinoLinBridgeTest {

  /**
   * Entries look like "3:" (empty data) or "2:No internet connection"; most tests compare them as
   * exact strings.
   */
  private final List<String> events = new ArrayList<>();
  private Application app;
  private ActivityController<MainActivity> game;

  @Before
  public void setUp() {
    // The SDK and the shadow keep static state, so both are reset before each test.
    MinoLin.INSTANCE.quitAndCleanup();
    ShadowOrcaWebView.clear();
    app = RuntimeEnvironment.getApplication();
    game = Robolectric.buildActivity(MainActivity.class).setup();
    MinoLinBridge.setCallback((type, data) -> events.add(type + ":" + data));
  }

  /**
   * Offline means the active network still exists but lacks NET_CAPABILITY_INTERNET.
   */
  private void setOnline(boolean online) {
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }

  /**
   * Polls in real time: each round idles the main looper, then checks the condition before the
   * deadline, so a condition met on the last round still passes; past the deadline the assertion
   * fails with "timed out".
   */
  private void await(BooleanSupplier done, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  /** Configures from the game and waits until the page is loaded; returns the page's bridge. */
  private TRJSInterface configure() throws InterruptedException {
    // "user+1" is used so the URL check can see the plus sign encoded as %2B.
    MinoLinBridge.configure("token-1", "user+1");
    return loaded();
  }

  private TRJSInterface loaded() throws InterruptedException {
    // Done once the shadow has captured the WebView through addJavascriptInterface and that
    // WebView has loaded a URL.
    await(() -> ShadowOrcaWebView.orca != null && shadowOf(ShadowOrcaWebView.orca).getLastLoadedUrl() != null, 10000);
    return (TRJSInterface) shadowOf(ShadowOrcaWebView.orca).getJavascriptInterface("Android");
  }

  /**
   * Leaves the SDK initialized, online and with "survey" ready; the "3:" event is what the bridge
   * reports once the page has initialized.
   */
  private TRJSInterface readyWithPlacement() throws InterruptedException {
    setOnline(true);
    TRJSInterface page = configure();
    page.onAppInitialized("{}");
    page.onPlacementReady("{\"tag\":\"survey\"}");
    await(() -> events.contains("3:"), 5000);
    return page;
  }

  /** Shows the placement and plays the page opening the content window with the given configuration. */
  private WebView.WebViewTransport present(TRJSInterface page, String configuration) throws InterruptedException {
    // The bridge passes "{}" as placement parameters, which is why the script awaited by
    // openWindow ends in "{}".
    MinoLinBridge.showContent("survey");
    return openWindow(page, "{}", configuration);
  }

  /** Once the page is asked to show the placement with the given parameters, plays it opening the content window. */
  private WebView.WebViewTransport openWindow(TRJSInterface page, String parameters, String configuration) throws InterruptedException {
    // Waits until the SDK asks the page, through evaluateJavascript, to show the placement with
    // exactly these quoted arguments.
    await(() -> ShadowOrcaWebView.scripts.contains("showContentForPlacement(\"survey\", \"" + parameters + "\")"), 5000);
    WebView orca = ShadowOrcaWebView.orca;
    // Simulates the page calling window.open: the Message carries a WebViewTransport to the chrome
    // client's onCreateWindow, and the SDK puts its content WebView into that transport, which is
    // how tests later reach that WebView.
    Message window = Message.obtain(new Handler(Looper.getMainLooper()));
    WebView.WebViewTransport transport = orca.new WebViewTransport();
    window.obj = transport;
    shadowOf(orca).getWebChromeClient().onCreateWindow(orca, false, true, window);
    // The configuration arrives after the window is opened, matching the order the page uses; the
    // idle runs the work it posts.
    page.presentContentWithConfiguration(configuration);
    shadowOf(Looper.getMainLooper()).idle();
    return transport;
  }

  @Test
  public void configureStartsTheSdkAndReportsReadyWhenThePageInitialises() throws Exception {
    setOnline(true);
    // The name holds &, a space and #, so the URL must carry it as AT%26T%20%231; each checked
    // parameter is followed by & so its full value is matched.
    shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("AT&T #1");
    TRJSInterface page = configure();
    String url = shadowOf(ShadowOrcaWebView.orca).getLastLoadedUrl();
    assertTrue(url, url.contains("api_token=token-1&") && url.contains("user_identifier=user%2B1&")
        && url.contains("carrier=AT%26T%20%231&"));
    // Nothing is reported while the page has not yet initialized.
    assertTrue(events.isEmpty());

    page.onAppInitialized("{}");
    await(() -> events.contains("3:"), 5000);
    assertTrue(ShadowOrcaWebView.scripts.contains("storeSecret('YOUR_SDK_SECRET')"));
  }

  @Test
  public void userAttributesFromTheInitOptionsReachThePageAsValidJson() throws Exception {
    setOnline(true);
    // The attribute value holds double quotes. The expected script shows the JSON text with its
    // backslashes doubled inside a single-quoted JavaScript string, so the page gets back
    // {"note":"say \"hi\""}, which is valid JSON.
    MinoLin.INSTANCE.initialize("token-1", "user-1", app, null, error -> { }, () -> { }, null,
        new TapInitOptions(Map.of("note", "say \"hi\""), null));
    loaded().onReadyToInitialize("");
    await(() -> ShadowOrcaWebView.scripts.contains("sendUserAttributes('{\"note\":\"say \\\\\"hi\\\\\"\"}', false)"), 5000);
  }

  @Test
  public void startErrorsReachTheGame() throws Exception {
    // Offline, configure reports the error without waiting for the page.
    setOnline(false);
    MinoLinBridge.configure("token-1", "user-1");
    await(() -> events.contains("2:No internet connection"), 5000);

    events.clear();
    setOnline(true);
    // An error raised by the page reaches the game unchanged as type 2.
    TRJSInterface page = configure();
    page.onMinoLinDidError("page failed");
    await(() -> events.contains("2:page failed"), 5000);
  }

  @Test
  public void startTimesOutWhenThePageNeverAnswers() throws Exception {
    setOnline(true);
    configure();
    // The page is never told to initialize, so only the SDK's own timeout can produce this event,
    // within the 25 s allowed.
    await(() -> events.contains("2:SDK initialization timed out -> [initializing]"), 25000);
  }

  @Test
  public void canShowContentOnlyForAReadyPlacementWhileOnline() throws Exception {
    // Asking before configure returns false and also reports an error event.
    assertFalse(MinoLinBridge.canShowContent("survey"));
    assertEquals("2:SDK not initialized -> [not_started_yet]", events.get(0));

    readyWithPlacement();
    // Clears the "3:" event so only the errors from the checks below remain.
    events.clear();
    assertTrue(MinoLinBridge.canShowContent("survey"));
    assertFalse(MinoLinBridge.canShowContent("unknown"));
    setOnline(false);
    assertFalse(MinoLinBridge.canShowContent("survey"));
    // The successful check adds no event; each failed check adds one error, in call order.
    assertEquals(List.of("2:Invalid placement tag: unknown", "2:No internet connection"), events);
  }

  @Test
  public void showContentOpensTheDialogThatThePageDrives() throws Exception {
    TRJSInterface page = readyWithPlacement();
    // The test runs in portrait, so the portrait frame applies; the landscape frame must not be
    // used.
    WebView.WebViewTransport window = present(page,
        "{\"portrait\":{\"webview\":{\"frame\":{\"x\":10,\"y\":20,\"width\":300,\"height\":200}}},"
            + "\"landscape\":{\"webview\":{\"frame\":{\"width\":400,\"height\":100}}}}");
    // Robolectric does not launch started activities, so the test builds TRDialogActivity itself
    // from the recorded intent.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(TRDialogActivity.class.getName(), started.getComponent().getClassName());
    TRDialogActivity activity = Robolectric.buildActivity(TRDialogActivity.class, started).setup().get();

    // Frame values are in dp and are scaled by the system density and truncated: width 300 gives
    // (int) (300 * density).
    float density = Resources.getSystem().getDisplayMetrics().density;
    Dialog dialog = ShadowDialog.getLatestDialog();
    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
    assertTrue(dialog.isShowing());
    assertEquals((int) (300 * density), attributes.width);
    assertEquals((int) (20 * density), attributes.y);

    page.onMinoLinContentShownForPlacement("{\"tag\":\"survey\"}");
    page.updateWebViewDimensions("{\"height\":320}");
    // The page's height change is applied through posted work, so the looper is advanced before
    // the dialog is read; a height-only update moves the dialog to bottom-start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(Gravity.BOTTOM | Gravity.START, dialog.getWindow().getAttributes().gravity);
    assertEquals((int) (320 * density), dialog.getWindow().getAttributes().height);

    // Once the page offers abandoning, back asks first; dismissing the prompt keeps the survey.
    page.showAbandonButton("");
    shadowOf(Looper.getMainLooper()).idle();
    // Only ACTION_UP is sent, so the dialog's back handling must act on key release.
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialog.isShowing());

    // A legal link inside the content opens in TRSimpleWebView.
    Uri legal = Uri.parse("https://www.survey-vendor.example/legal/terms");
    // Returning true means the content WebView does not load the link; instead TRSimpleWebView is
    // started with the link as its data.
    assertTrue(shadowOf(window.getWebView()).getWebViewClient().shouldOverrideUrlLoading(window.getWebView(), request(legal)));
    Intent simple = shadowOf(app).getNextStartedActivity();
    assertEquals(legal, simple.getData());
    // Sets up the started activity to check that it opens from this intent.
    Robolectric.buildActivity(TRSimpleWebView.class, simple).setup();

    // With the close button offered again, back closes the content.
    page.showCloseButton("");
    shadowOf(Looper.getMainLooper()).idle();
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // The page confirms the dismissal, and the bridge then reports "1:survey".
    page.onMinoLinContentDismissedForPlacement("{\"tag\":\"survey\"}");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(activity.isFinishing());
    assertTrue(ShadowOrcaWebView.scripts.contains("closeDialog()"));
    // The whole event list: ready, shown, then dismissed, with no errors.
    assertEquals(List.of("3:", "0:survey", "1:survey"), events);
  }

  @Test
  public void aPresentationAfterQuitShowsNothing() throws Exception {
    TRJSInterface page = readyWithPlacement();
    // Quitting after the placement is ready leaves the page able to send a late presentation.
    MinoLin.INSTANCE.quitAndCleanup();
    List<Throwable> crashes = new ArrayList<>();
    // Exceptions routed to this thread's uncaught-exception handler are collected instead of
    // failing elsewhere; the handler is reset in finally so it does not outlive this test.
    Thread.currentThread().setUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
    try {
      page.presentContentWithConfiguration("{}");
      shadowOf(Looper.getMainLooper()).idle();
    } finally {
      Thread.currentThread().setUncaughtExceptionHandler(null);
    }
    assertEquals(List.of(), crashes);
    // No activity may be started for content after quit.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void aSurveyInsideTheGameActivityClosesForRealAfterTheGameWasBackgrounded() throws Exception {
    TRJSInterface page = readyWithPlacement();
    // Shown through the SDK with the game activity as host and null parameters, so the awaited
    // script carries "" as parameters, and no TRDialogActivity is built here.
    MinoLin.INSTANCE.showContentForPlacement("survey", null, null, error -> { }, game.get());
    // The same frame for both orientations makes the check independent of orientation.
    String frame = "{\"webview\":{\"frame\":{\"width\":300,\"height\":200}}}";
    WebView.WebViewTransport transport = openWindow(page, "", "{\"portrait\":" + frame + ",\"landscape\":" + frame + "}");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());

    // Dismissing the abandon prompt keeps the survey.
    page.showAbandonButton("");
    shadowOf(Looper.getMainLooper()).idle();
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialog.isShowing());

    // The game goes to the background and comes back without being recreated; closing then ends
    // the survey for real.
    game.pause().stop().saveInstanceState(new Bundle()).restart().resume();
    page.showCloseButton("");
    shadowOf(Looper.getMainLooper()).idle();
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    // Destroying the content WebView is what shows the survey really ended rather than only
    // hiding.
    assertTrue(shadowOf(transport.getWebView()).wasDestroyCalled());
  }

  @Test
  public void aDialogFrameWithoutHeightIsAnError() throws Exception {
    TRJSInterface page = readyWithPlacement();
    // The frame lacks height; TRDialogActivity finishes during setup and the bridge reports the
    // missing attribute.
    present(page, "{\"portrait\":{\"webview\":{\"frame\":{\"width\":300}}}}");
    ActivityController<TRDialogActivity> controller =
        Robolectric.buildActivity(TRDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    assertTrue(controller.get().isFinishing());
    assertTrue(events.contains("2:Content configuration is missing a required attribute"));
  }

  @Test
  public void aFullScreenConfigurationOpensTheSurveyWall() throws Exception {
    TRJSInterface page = readyWithPlacement();
    // A top-level webview frame with a shown navigation bar, rather than per-orientation frames,
    // makes the SDK start TRWebViewActivity.
    WebView.WebViewTransport window = present(page,
        "{\"webview\":{\"frame\":{\"width\":300,\"height\":600}},\"navigation_bar\":{\"show\":1,"
            + "\"close_nav_item\":{\"title\":\"Close\"},\"abandon_nav_item\":{\"title\":\"Abandon\","
            + "\"abandon_modal\":{\"message\":\"Sure?\",\"action_title\":\"Yes\",\"dismiss_title\":\"No\"}}}}");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(TRWebViewActivity.class.getName(), started.getComponent().getClassName());
    TRWebViewActivity activity = Robolectric.buildActivity(TRWebViewActivity.class, started).setup().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Walks the activity's view tree by position: the first child of the content view, then its
    // first child as the bar, whose first child is the nav button; changing the layout order
    // breaks this lookup.
    LinearLayout bar = (LinearLayout) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
    Button navButton = (Button) bar.getChildAt(0);
    assertEquals("Close", navButton.getText().toString());

    // Abandoning asks the page for the URL to show in the survey WebView.
    page.showAbandonButton("");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Abandon", navButton.getText().toString());
    // The shadow returns this JSON string for abandonSurvey(), and the SDK must load it unquoted
    // into the content WebView after the positive prompt button.
    ShadowOrcaWebView.answers.put("abandonSurvey()", "\"https://survey.example/abandoned\"");
    navButton.performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("https://survey.example/abandoned", shadowOf(window.getWebView()).getLastLoadedUrl());

    // Closing from the page finishes the activity and also tells the page to close its dialog.
    page.closeWebView("");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertTrue(ShadowOrcaWebView.scripts.contains("closeDialog()"));
  }

  /**
   * Minimal main-frame GET request with a user gesture, no redirect and no headers, for calling
   * shouldOverrideUrlLoading directly.
   */
  private static WebResourceRequest request(Uri url) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return url; }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }
}
