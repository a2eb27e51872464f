package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavik.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DeferredDeepLinkListener
{
  /**
   * SharedPreferences keeps its change listeners only through weak references, so each one
   * registered by init is also held here, or it could be collected before the link arrives.
   */
  private static final List<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners = new ArrayList<>();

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

    SharedPreferences.OnSharedPreferenceChangeListener changeListener = (sharedPreferences, key) -> dispatchDeepLink(listener, sharedPreferences, key);
    changeListeners.add(changeListener);
    prefs.registerOnSharedPreferenceChangeListener(changeListener);
  }
}
