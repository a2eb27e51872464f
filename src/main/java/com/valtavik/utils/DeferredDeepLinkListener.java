package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavik.activities.MainActivity;

public class DeferredDeepLinkListener
{
  public interface DDLCallback
  {
    void OnDeepLink(String link);
  }

  /**
   * Only changes to the "deeplink" key are forwarded; this is also reached when the key is
   * removed, and then null is passed.
   */
  private static void dispatchDeepLink(DDLCallback listener, SharedPreferences prefs, String key)
  {
    if (!key.equals("deeplink"))
      return;

    listener.OnDeepLink(prefs.getString(key, null));
  }

  public static void init(DDLCallback listener)
  {
    if (listener == null)
      return;

    // MainActivity.current() must not be null when this is called.
    final SharedPreferences prefs = MainActivity.current().getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);
    // A link stored earlier is delivered at once, and no change listener is registered then.
    if (prefs.contains("deeplink")) {
      listener.OnDeepLink(prefs.getString("deeplink", null));
      return;
    }

    // SharedPreferences keeps its listeners only through weak references, so this lambda may be
    // collected and stop firing.
    prefs.registerOnSharedPreferenceChangeListener((sharedPreferences, key) -> dispatchDeepLink(listener, sharedPreferences, key));
  }
}
