package com.valtavik.utils;

import android.content.Intent;

/**
 * Callback for the result of a started activity, registered under its request code; it gets the
 * result code and the data.
 */
public interface ActivityResultListener {

  void onActivityResult(int resultCode, Intent intentData);

}
