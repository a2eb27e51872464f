/*
 * Wraps the ironSource Ad Quality SDK in one lazily created instance that owns a config builder
 * and receives its own init callbacks. setIsDebug and setUserId only change the builder and are
 * ignored once init has succeeded, so they belong before initialize. changeUserId works the other
 * way and acts only after success. A failed init re-applies the stored user id and app key and
 * retries, and the success callback resets the retry counter.
 */
package com.valtavik.ironsource.service;

import com.valtavik.utils.Log;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.unity3d.player.UnityPlayer;

public class AdQualityManager implements ISAdQualityInitListener {

    private static AdQualityManager instance;

    public static AdQualityManager getInstance() {
        if (instance == null) {
            instance = new AdQualityManager();
        }
        return instance;
    }

    /**
     * A fresh config is built from this on each initialize call, so earlier settings carry into
     * every retry.
     */
    private final ISAdQualityConfig.Builder configBuilder;
    private String appKey;
    private String userId;
    private boolean initialized;
    private int initRetryCount;

    private AdQualityManager() {
        configBuilder = new ISAdQualityConfig.Builder();
        configBuilder.setAdQualityInitListener(this);
    }

    @Override
    public void adQualitySdkInitFailed(ISAdQualityInitError isAdQualityInitError, String errorDetails) {
        Log.e("[AdQualityManager] Init failed. Error: " + isAdQualityInitError.getValue() + ". Message: " + errorDetails + ".");
        initialized = false;

        // Retry initialization up to three times
        if (++initRetryCount <= 3) {
            // The pre-increment counts this failure first. The first three failures give 1, 2 and
            // 3 and each retries; the fourth gives 4 and stops. A success in between resets the
            // count to 0.
            reinitialize();
        }
    }

    @Override
    public void adQualitySdkInitSuccess() {
        Log.d("[AdQualityManager] Init success.");
        initialized = true;
        initRetryCount = 0;
    }

    public void changeUserId(String userId) {
        if (!initialized) {
            return;
        }

        this.userId = userId;
        IronSourceAdQuality.getInstance().changeUserId(userId);
    }

    public void initialize(String appKey) {
        if (initialized) {
            return;
        }

        this.appKey = appKey;
        IronSourceAdQuality.getInstance().initialize(UnityPlayer.currentActivity, this.appKey, configBuilder.build());
    }

    public void setIsDebug(boolean isDebug) {
        if (initialized) {
            return;
        }

        configBuilder.setLogLevel(isDebug ? ISAdQualityLogLevel.DEBUG : ISAdQualityLogLevel.WARNING);
        configBuilder.setTestMode(isDebug);
    }

    public void setUserId(String userId) {
        if (initialized) {
            return;
        }

        this.userId = userId;
        configBuilder.setUserId(userId);
    }

    /**
     * This works only because the failure callback has just cleared initialized, so neither
     * setUserId nor initialize returns early.
     */
    private void reinitialize() {
        setUserId(userId);
        initialize(appKey);
    }
}
