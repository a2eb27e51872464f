/*
 * Receives the broadcast the share chooser sends when a target is picked and reports success to
 * Sharing with that target's package name, or "[unknown]" when none is given.
 */
package com.valtavik.sharing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName name = null;
        if (intent != null) {
            name = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        }
        Sharing.invokeSuccess(name == null ? "[unknown]" : name.getPackageName());
    }
}
