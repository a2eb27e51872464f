/*
 * Drives the Tapjoy SDK and turns its callbacks into integer event messages for one
 * TapjoyMessageListener. initialize sets the current activity and connects, with this object as
 * the connect listener. requestPlacement creates each named TJPlacement once, caches it, and
 * requests content only while connected; show displays cached content once it is ready. SDK
 * callbacks are logged and forwarded through dispatchEvent with a TapjoyEventType code and
 * placement name. Local failures, such as not being connected or not ready, are sent with an
 * explanatory message.
 */
package com.valtavik.tapjoy.service;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyManager implements TJConnectListener, TJPlacementListener {
    /**
     * Created lazily by getInstance and never reset here.
     */
    private static TapjoyManager instance;
    /**
     * Null until setCallback is called; while null, every event is dropped.
     */
    private TapjoyMessageListener messageListener;
    /**
     * Placements by name, filled by requestPlacement and read by show; entries are never removed,
     * so repeat requests reuse the same object.
     */
    private final HashMap<String,TJPlacement> placements = new HashMap<>();

    /**
     * Events without detail pass an empty message rather than null.
     */
    private void dispatchEvent(TapjoyEventType code, String placementName) {
        dispatchEventWithMessage(code, placementName, "");
    }

    private void dispatchEventWithMessage(TapjoyEventType code, String placementName, String message) {
        if (messageListener != null) {
            messageListener.message(code.getInt(), placementName, message);
        }
    }

    public static TapjoyManager getInstance() {
        if (instance == null) {
            instance = new TapjoyManager();
        }

        return instance;
    }

    public void initialize(String appKey) {
        Log.d("[TapjoyManager] initialize.");
        Tapjoy.setActivity(MainActivity.current());
        // This object is the connect listener, so the result arrives as onConnectSuccess or
        // onConnectFailure.
        Tapjoy.connect(MainActivity.current(), appKey, null, this);
    }

    /**
     * Clicks are only logged; no event is dispatched for them.
     */
    @Override
    public void onClick(TJPlacement placement) {
        Log.d("[TapjoyManager] onRewardRequest. Placement: " + placement.getName());
    }

    @Override
    public void onConnectFailure() {
        Log.e("[TapjoyManager] onConnectFailure.");
        // Connection events carry an empty placement name.
        dispatchEvent(TapjoyEventType.CONNECT_FAILED, "");
    }

    @Override
    public void onConnectSuccess() {
        Log.d("[TapjoyManager] onConnectSuccess.");
        dispatchEvent(TapjoyEventType.CONNECT_SUCCESS, "");
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        Log.d("[TapjoyManager] onContentDismiss. Placement: " + placement.getName());
        dispatchEvent(TapjoyEventType.CONTENT_DID_DISAPPEAR, placement.getName());
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        Log.d("[TapjoyManager] onContentReady. Placement: " + placement.getName());
        dispatchEvent(TapjoyEventType.CONTENT_IS_READY, placement.getName());
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        Log.d("[TapjoyManager] onContentShow. Placement: " + placement.getName());
        dispatchEvent(TapjoyEventType.CONTENT_DID_APPEAR, placement.getName());
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        Log.d("[TapjoyManager] onPurchaseRequest. Placement: " + placement.getName());
        dispatchEvent(TapjoyEventType.DID_REQUEST_PURCHASE, placement.getName());
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        Log.e("[TapjoyManager] onRequestFailure. Placement: " + placement.getName() + ", Error: " + error.message);
        // The only SDK callback that forwards a message, namely the SDK's error text.
        dispatchEventWithMessage(TapjoyEventType.REQUEST_DID_FAILED, placement.getName(), error.message);
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        Log.d("[TapjoyManager] onRequestSuccess. Placement: " + placement.getName());
        dispatchEvent(TapjoyEventType.REQUEST_DID_SUCCESS, placement.getName());
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        Log.d("[TapjoyManager] onRewardRequest. Placement: " + placement.getName());
        dispatchEvent(TapjoyEventType.DID_REQUEST_REWARD, placement.getName());
    }

    /**
     * The placement is created and cached even when not connected, so a call after connecting
     * reuses it. Without a connection, REQUEST_DID_FAILED is dispatched locally and the SDK is not
     * asked for content.
     */
    public void requestPlacement(String placementName) {
        Log.d("[TapjoyManager] requestPlacement. Placement: " + placementName);
        TJPlacement placement = placements.get(placementName);
        if (placement == null) {
            placement = Tapjoy.getPlacement(placementName, this);
            placements.put(placementName, placement);
        }

        if (Tapjoy.isConnected()) {
            placement.requestContent();
        } else {
            dispatchEventWithMessage(TapjoyEventType.REQUEST_DID_FAILED, placementName, "Tapjoy not connected.");
        }
    }

    public void setCallback(TapjoyMessageListener callback) {
        Log.d("[TapjoyManager] setCallback.");
        messageListener = callback;
    }

    public void setIsDebug(Boolean isDebug) {
        Log.d("[TapjoyManager] setIsDebug. IsDebug: " + isDebug);
        Tapjoy.setDebugEnabled(isDebug);
    }

    public void setUserId(String userId) {
        Log.d("[TapjoyManager] setUserId. UserId: " + userId);
        Tapjoy.setUserID(userId);
    }

    /**
     * Shows only a placement that requestPlacement created and whose content the SDK reports
     * ready; an unknown name or unready content yields CONTENT_SHOW_FAILED instead.
     */
    public void show(String placementName) {
        Log.d("[TapjoyManager] show. Placement: " + placementName);
        TJPlacement placement = placements.get(placementName);

        if (placement == null || !placement.isContentReady()) {
            dispatchEventWithMessage(TapjoyEventType.CONTENT_SHOW_FAILED, placementName, "Placement is not ready.");
        } else {
            placement.showContent();
        }
    }
}
