// Stand-in for the IronSource ad quality SDK, which is not served here: init succeeds when it gets
// a context and an app key and fails otherwise; it logs what it receives.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class IronSourceAdQuality {
    private static final String TAG = "IronSourceAdQuality";
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        Log.i(TAG, "initialize " + appKey + " user " + config.userId + " log " + config.logLevel + " test " + config.testMode);
        if (context == null) {
            config.listener.adQualitySdkInitFailed(ISAdQualityInitError.NO_CONTEXT, "No context");
        } else if (TextUtils.isEmpty(appKey)) {
            config.listener.adQualitySdkInitFailed(ISAdQualityInitError.NO_APP_KEY, "No app key");
        } else {
            config.listener.adQualitySdkInitSuccess();
        }
    }

    public void changeUserId(String userId) {
        Log.i(TAG, "changeUserId " + userId);
    }
}
