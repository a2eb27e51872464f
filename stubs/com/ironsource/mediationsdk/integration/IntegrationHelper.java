// Stand-in for the IronSource SDK's integration checker, which is not served here: it only logs
// the check, as there are no network adapters to verify.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "validateIntegration " + activity + ": no adapters");
    }
}
