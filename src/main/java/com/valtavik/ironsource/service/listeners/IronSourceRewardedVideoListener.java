/*
 * Maps rewarded video callbacks from the SDK onto REWARDED_VIDEO_* events and logs each one.
 * Availability changes arrive as separate available and not-available events. Clicks and rewards
 * also add the placement name to the payload.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSourceRewardedVideoListener implements LevelPlayRewardedVideoListener {
    @Override
    public void onAdAvailable(AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] Rewarded video available.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_AVAILABLE, adInfo);
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] Rewarded video clicked." + " Placement ID: " + placement.getPlacementName());
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_CLICKED, adInfo, placement);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] Rewarded video closed.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_CLOSED, adInfo);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] Rewarded video show success.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_SHOW_SUCCESS, adInfo);
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] Rewarded video receive rewarded." + " Placement ID: " + placement.getPlacementName());
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_RECEIVED_REWARD, adInfo, placement);
    }

    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        Log.e("[IronSourceRewardedVideoListener] Rewarded video show failed. Error: " + ironSourceError.getErrorMessage());
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_SHOW_FAILED, adInfo, ironSourceError);
    }

    @Override
    public void onAdUnavailable() {
        Log.d("[IronSourceRewardedVideoListener] Rewarded video not available.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_NOT_AVAILABLE);
    }
}
