package com.valtavik.minolin.service;

/**
 * Static entry points that forward to the single MinoLinManager instance, so callers need no
 * instance of their own.
 */
public class MinoLinBridge {

  public static boolean canShowContent(String placementTag) {
    return MinoLinManager.getInstance().canShowContent(placementTag);
  }

  public static void configure(String apiPlatform, String apiUserId) {
    MinoLinManager.getInstance().configure(apiPlatform, apiUserId);
  }

  public static void setCallback(MinoLinMessageListener callback) {
    MinoLinManager.getInstance().setCallback(callback);
  }

  public static void showContent(String placementTag) {
    MinoLinManager.getInstance().showContent(placementTag);
  }

}
