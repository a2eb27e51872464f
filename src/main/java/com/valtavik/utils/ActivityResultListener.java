package com.valtavik.utils;

import android.content.Intent;

/**
 * Callback for the result of a started activity, keyed by requestCode.
 */
public interface ActivityResultListener {

  void onActivityResult(int requestCode, Intent intentData);

}
