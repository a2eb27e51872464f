/*
 * Adapts the MinoLin SDK singleton to a single listener. configure initializes the SDK with the
 * current MainActivity, and canShowContent and showContent query and open a placement. The SDK's
 * callbacks return through the private on* handlers, each of which logs and then calls
 * dispatchEvent. dispatchEvent turns a MinoLinEventType into its int code and hands it to the
 * listener with a string payload. Events that arrive while no listener is set are dropped, not
 * queued.
 */
package com.valtavik.minolin.service;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;
import com.minolin.tapsdk.MinoLin;
import com.minolin.tapsdk.callback.TRContentCallback;
import com.minolin.tapsdk.models.TRError;
import com.minolin.tapsdk.models.TRReward;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MinoLinManager {

  private static MinoLinManager instance;

  /**
   * Created on the first call and returned on every later call, so the listener set through it is
   * shared by all callers.
   */
  public static MinoLinManager getInstance() {
    if (instance == null) {
      instance = new MinoLinManager();
    }
    return instance;
  }

  /**
   * Only one listener is kept; setCallback replaces the previous one, and null silences every
   * event.
   */
  private MinoLinMessageListener listener;

  public boolean canShowContent(String placementTag) {
    // onDidError is passed as the error callback, so a failure during this check also reaches the
    // listener as CONTENT_DID_ERROR.
    return MinoLin.INSTANCE.canShowContentForPlacement(placementTag, this::onDidError);
  }

  public void configure(String apiPlatform, String apiUserId) {
    Log.d("[MinoLin] configure. UserId: " + apiUserId);
    // Rewards go to onRewardsReceived, which ignores them; readiness reaches the listener as
    // CONTENT_SDK_READY with an empty payload.
    MinoLin.INSTANCE.initialize(apiPlatform, apiUserId, MainActivity.current(), (rewards) -> {
      onRewardsReceived(rewards);
    }, (error) -> {
      onDidError(error);
    }, () -> {
      onSdkReady();
    }, null, null);
  }

  public void setCallback(MinoLinMessageListener callback) {
    listener = callback;
    Log.d("[MinoLin] setCallback");
  }

  public void showContent(String placementTag) {
    Log.d("[MinoLin] showContent. PlacementTag: " + placementTag);

    MinoLin.INSTANCE.showContentForPlacement(placementTag, new TRContentCallback() {
      @Override
      public void onMinoLinContentDismissed(String placementTag) {
        onContentDismissed(placementTag);
      }

      @Override
      public void onMinoLinContentShown(String placementTag) {
        onContentShown(placementTag);
      }
    }, new HashMap<>(), (error) -> {
      onDidError(error);
    });
  }

  private void onContentDismissed(String placementTag) {
    Log.d("[MinoLin] onContentDismissed. PlacementTag: " + placementTag);
    dispatchEvent(MinoLinEventType.CONTENT_DISMISSED, placementTag);
  }

  private void onContentShown(String placementTag) {
    Log.d("[MinoLin] onContentShown. PlacementTag: " + placementTag);
    dispatchEvent(MinoLinEventType.CONTENT_SHOWN, placementTag);
  }

  private void onDidError(TRError minoLinError) {
    Log.d("[MinoLin] onDidError: " + minoLinError.getDescription());

    try {
      JSONObject json = new JSONObject();
      json.put("Code", minoLinError.getCode());
      json.put("Description", minoLinError.getDescription());
    }
    catch (Exception e) {
      Log.e("[MinoLin] onDidError: Failed to create JSON. Exception: " + e.getMessage());
    }

    // The listener gets only the description as payload; the error code is not passed on.
    dispatchEvent(MinoLinEventType.CONTENT_DID_ERROR, minoLinError.getDescription());
  }

  private void onRewardsReceived(List<TRReward> rewards) {
    // Rewards are not handled here.
  }

  private void onSdkReady() {
    dispatchEvent(MinoLinEventType.CONTENT_SDK_READY, "");
  }

  private void dispatchEvent(MinoLinEventType minoLinEventType, String data) {
    if (listener == null)
      return;

    listener.message(minoLinEventType.getInt(), data);
  }

}
