/*
 * Drives the ironSource mediation SDK for rewarded video and interstitials from the Unity
 * activity. The first getInstance call registers impression, rewarded and interstitial listeners,
 * which route SDK callbacks through IronSourceMessenger. It also schedules this object as a
 * process lifecycle observer so the SDK hears pause and resume. initialize sends
 * INITIALIZATION_COMPLETED through the same messenger when the SDK reports completion, and sends
 * it again at once on any later call.
 */
package com.valtavik.ironsource.service;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valtavik.ironsource.service.listeners.IronSourceImpressionDataListener;
import com.valtavik.ironsource.service.listeners.IronSourceInterstitialListener;
import com.valtavik.ironsource.service.listeners.IronSourceRewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.unity3d.player.UnityPlayer;

public class IronSourceManager implements DefaultLifecycleObserver, InitializationListener {

    private static IronSourceManager instance;
    /**
     * Runs on the UI thread through runOnUiThread, since androidx Lifecycle requires observers to
     * be added on the main thread.
     */
    private static void addLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
    }
    /**
     * The first call reads UnityPlayer.currentActivity, so the Unity activity must exist by then.
     */
    public static IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();
            IronSource.addImpressionDataListener(new IronSourceImpressionDataListener());
            IronSource.setLevelPlayRewardedVideoListener(new IronSourceRewardedVideoListener());
            IronSource.setLevelPlayInterstitialListener(new IronSourceInterstitialListener());
            UnityPlayer.currentActivity.runOnUiThread(IronSourceManager::addLifecycleObserver);
        }
        return instance;
    }

    /**
     * Set when init is requested, not when the SDK reports completion.
     */
    private boolean initialized;

    public void enableTestConsole() {
        IronSource.setMetaData("is_test_suite", "enable");
    }

    /**
     * A repeat call skips IronSource.init and just re-sends the completion event, so a listener
     * attached late can still get it by calling again.
     */
    public void initialize(String appKey) {
        if (initialized) {
            onInitializationComplete();
            return;
        }
        initialized = true;
        IronSource.init(UnityPlayer.currentActivity, appKey, this, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
    }

    public Boolean isInterstitialAvailable() {
        return IronSource.isInterstitialReady();
    }

    public Boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * Does nothing when an interstitial is already ready. The result arrives later through
     * IronSourceInterstitialListener as a load success or load failure event.
     */
    public void loadInterstitial() {
        if (isInterstitialAvailable()) {
            return;
        }
        IronSource.loadInterstitial();
    }

    @Override
    public void onInitializationComplete() {
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INITIALIZATION_COMPLETED);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        IronSource.onPause(UnityPlayer.currentActivity);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        IronSource.onResume(UnityPlayer.currentActivity);
    }

    public void setDynamicUserId(String dynamicUserId) {
        IronSource.setDynamicUserId(dynamicUserId);
    }

    public void setIsDebug(Boolean isDebug) {
        IronSource.setAdaptersDebug(isDebug);
    }

    public void setUserId(String userId) {
        IronSource.setUserId(userId);
    }

    public void showInterstitial(String placement) {
        IronSource.showInterstitial(placement);
    }

    public void showRewardedVideo(String placement) {
        IronSource.showRewardedVideo(placement);
    }

    public void showTestConsole() {
        IronSource.launchTestSuite(UnityPlayer.currentActivity);
    }

    public void validateIntegration() {
        IntegrationHelper.validateIntegration(UnityPlayer.currentActivity);
    }
}
