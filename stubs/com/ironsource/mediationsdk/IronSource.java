// Stand-in for the IronSource (LevelPlay) mediation SDK, which is not served here: init completes
// for any app key, each load serves one plain placeholder ad, and showing it runs the ad's events
// (opened, show succeeded, clicked, rewarded, closed) and then its impression data.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static final String TAG = "IronSource";
    private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static boolean initialized;
    private static AdInfo rewardedVideo;
    private static AdInfo interstitial;

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void init(Context context, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
        if (context == null || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "init failed: no context or app key");
            return;
        }
        initialized = true;
        // The IronSource SDK reports init completion asynchronously. This stub calls the listener
        // at once, before init returns, and then loads the rewarded video in the same call.
        listener.onInitializationComplete();
        // Rewarded video loads by itself once its ad unit is started.
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            loadRewardedVideo();
        }
    }

    private static void loadRewardedVideo() {
        rewardedVideo = new AdInfo("rewarded_video");
        rewardedVideoListener.onAdAvailable(rewardedVideo);
    }

    public static boolean isInterstitialReady() {
        return interstitial != null;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideo != null;
    }

    public static void loadInterstitial() {
        if (!initialized) {
            interstitialListener.onAdLoadFailed(new IronSourceError(1, "Interstitial load before init"));
            return;
        }
        interstitial = new AdInfo("interstitial");
        interstitialListener.onAdReady(interstitial);
    }

    public static void showInterstitial(String placementName) {
        AdInfo ad = interstitial;
        if (ad == null) {
            interstitialListener.onAdShowFailed(new IronSourceError(2, "No interstitial loaded"), null);
            return;
        }
        interstitial = null;
        interstitialListener.onAdOpened(ad);
        interstitialListener.onAdShowSucceeded(ad);
        // This stub reports a click on every interstitial show. The IronSource SDK calls
        // onAdClicked only when the user taps the ad.
        interstitialListener.onAdClicked(ad);
        interstitialListener.onAdClosed(ad);
        sendImpression(ad, placementName);
    }

    public static void showRewardedVideo(String placementName) {
        AdInfo ad = rewardedVideo;
        if (ad == null) {
            rewardedVideoListener.onAdShowFailed(new IronSourceError(2, "No rewarded video loaded"), null);
            return;
        }
        rewardedVideo = null;
        Placement placement = new Placement(placementName);
        rewardedVideoListener.onAdOpened(ad);
        // Every rewarded show here reports a click and then a reward without any user action. The
        // IronSource SDK reports a click only on a tap, and calls onAdRewarded only once the user
        // has earned the reward.
        rewardedVideoListener.onAdClicked(placement, ad);
        rewardedVideoListener.onAdRewarded(placement, ad);
        rewardedVideoListener.onAdClosed(ad);
        sendImpression(ad, placementName);
        loadRewardedVideo();
    }

    private static void sendImpression(AdInfo ad, String placementName) {
        JSONObject data = new JSONObject();
        try {
            data.put("auctionId", ad.getAuctionId()).put("adUnit", ad.getAdUnit()).put("adNetwork", ad.getAdNetwork())
                    .put("instanceName", ad.getInstanceName()).put("placement", placementName).put("revenue", ad.getRevenue());
        } catch (JSONException e) {
            Log.e(TAG, "impression data: " + e);
        }
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(new ImpressionData(data));
        }
    }

    /**
     * Lifecycle calls only log here. The IronSource SDK passes them on to its ad network adapters.
     */
    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void setDynamicUserId(String userId) {
        Log.i(TAG, "setDynamicUserId " + userId);
    }

    public static void setAdaptersDebug(boolean enabled) {
        Log.i(TAG, "setAdaptersDebug " + enabled);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    /**
     * This only logs, whereas the IronSource SDK opens its test suite screen.
     */
    public static void launchTestSuite(Context context) {
        Log.i(TAG, "launchTestSuite " + context);
    }
}
