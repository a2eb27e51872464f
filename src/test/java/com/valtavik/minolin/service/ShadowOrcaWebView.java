package com.valtavik.minolin.service;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the loaded survey page's side of evaluateJavascript, which Robolectric's WebView never
 * answers: the liveness probe finds the page's functions, other calls are recorded and answered
 * from {@link #answers} (JSON null by default).
 */
@Implements(WebView.class)
public class ShadowOrcaWebView extends ShadowWebView {

  /**
   * These statics outlive a test and are reset by clear(). orca is the last WebView that received
   * a script interface.
   */
  static WebView orca;
  static final List<String> scripts = new ArrayList<>();
  static final Map<String, String> answers = new HashMap<>();

  @RealObject private WebView realWebView;

  static void clear() {
    orca = null;
    scripts.clear();
    answers.clear();
  }

  @Implementation
  protected void addJavascriptInterface(Object object, String name) {
    super.addJavascriptInterface(object, name);
    orca = realWebView;
  }

  @Implementation
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    super.evaluateJavascript(script, callback);
    // typeof probes are not recorded, so scripts holds only the SDK's real calls.
    if (!script.startsWith("typeof")) scripts.add(script);
    if (callback != null) {
      // The callback is called at once with a JSON value. "\"function\"" is a quoted string, and
      // unknown scripts get null.
      callback.onReceiveValue(script.startsWith("typeof") ? "\"function\"" : answers.getOrDefault(script, "null"));
    }
  }
}
