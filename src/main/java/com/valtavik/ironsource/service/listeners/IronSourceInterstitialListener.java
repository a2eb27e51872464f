/*
 * Maps interstitial ad callbacks from the SDK onto INTERSTITIAL_* events and logs each one. A
 * successful show is reported by onAdOpened, not by onAdShowSucceeded.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public class IronSourceInterstitialListener implements LevelPlayInterstitialListener {
    @Override
    public void onAdClicked(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] Interstitial clicked.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_CLICKED, adInfo);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] Interstitial closed.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_CLOSED, adInfo);
    }

    /**
     * A failed load has no AdInfo, so the payload carries only the "error" object.
     */
    @Override
    public void onAdLoadFailed(IronSourceError ironSourceError) {
        Log.d("[IronSourceInterstitialListener] Interstitial failed to load.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_LOAD_FAILED, ironSourceError);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] Interstitial opened.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_SHOW_SUCCEED, adInfo);
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] Interstitial is ready.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_LOAD_SUCCEED, adInfo);
    }

    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] Interstitial failed to show.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_SHOW_FAILED, adInfo, ironSourceError);
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] Interstitial shown.");
    }
}
