/*
 * Static entry points, called from the Unity side, that forward each request to the singleton
 * managers and the messenger. Calls that reach both SDKs go to AdQualityManager before
 * IronSourceManager. The first call to either getInstance creates that manager, and
 * IronSourceManager registers its SDK listeners at that moment.
 */
package com.valtavik.ironsource.service;

public class IronSourceBridge {
    public static void enableTestConsole() {
        IronSourceManager.getInstance().enableTestConsole();
    }

    public static void initialize(String appKey) {
        AdQualityManager.getInstance().initialize(appKey);
        IronSourceManager.getInstance().initialize(appKey);
    }

    public static boolean isInterstitialAvailable() {
        return IronSourceManager.getInstance().isInterstitialAvailable();
    }

    public static boolean isRewardedVideoAvailable() {
        return IronSourceManager.getInstance().isRewardedVideoAvailable();
    }

    public static void loadInterstitial() {
        IronSourceManager.getInstance().loadInterstitial();
    }

    /**
     * Meant for use after initialize: AdQualityManager drops the id until its SDK reports success,
     * while IronSourceManager forwards it regardless.
     */
    public static void setDynamicUserId(String userId) {
        AdQualityManager.getInstance().changeUserId(userId);
        IronSourceManager.getInstance().setDynamicUserId(userId);
    }

    public static void setIsDebug(boolean isDebug) {
        AdQualityManager.getInstance().setIsDebug(isDebug);
        IronSourceManager.getInstance().setIsDebug(isDebug);
    }

    public static void setListener(IronSourceMessageListener listener) {
        IronSourceMessenger.getInstance().setListener(listener);
    }

    /**
     * Call this and setIsDebug before initialize, because AdQualityManager ignores both once its
     * init has succeeded.
     */
    public static void setUserId(String userId) {
        AdQualityManager.getInstance().setUserId(userId);
        IronSourceManager.getInstance().setUserId(userId);
    }

    public static void showInterstitial(String placementId) {
        IronSourceManager.getInstance().showInterstitial(placementId);
    }

    public static void showRewardedVideo(String placementId) {
        IronSourceManager.getInstance().showRewardedVideo(placementId);
    }

    public static void showTestConsole() {
        IronSourceManager.getInstance().showTestConsole();
    }

    public static void validateIntegration() {
        IronSourceManager.getInstance().validateIntegration();
    }
}
