/*
 * Static entry points that forward each call unchanged to the lazily created TapjoyManager
 * singleton. Events are dropped while no callback is set, so setCallback belongs before initialize
 * and requestPlacement; show works only after requested content is ready.
 */
package com.valtavik.tapjoy.service;

public class TapjoyBridge {
    public static void initialize(String appKey) {
        TapjoyManager.getInstance().initialize(appKey);
    }

    public static void requestPlacement(String placementName) {
        TapjoyManager.getInstance().requestPlacement(placementName);
    }

    public static void setCallback(TapjoyMessageListener listener) {
        TapjoyManager.getInstance().setCallback(listener);
    }

    public static void setIsDebug(boolean isDebug) {
        TapjoyManager.getInstance().setIsDebug(isDebug);
    }

    public static void setUserId(String userId) {
        TapjoyManager.getInstance().setUserId(userId);
    }

    public static void show(String placementName) {
        TapjoyManager.getInstance().show(placementName);
    }
}
