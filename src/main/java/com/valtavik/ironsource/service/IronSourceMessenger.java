/*
 * Single dispatch point that turns SDK callback arguments into one int code and one string for the
 * registered IronSourceMessageListener. The convenience overloads build a JSON payload from
 * whichever of AdInfo, Placement and IronSourceError they receive. Each of them ends in
 * sendMessage(event, String), and with no listener set the message is dropped.
 */
package com.valtavik.ironsource.service;

import androidx.annotation.Nullable;

import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceMessenger {

    private static IronSourceMessenger instance;

    public static IronSourceMessenger getInstance() {
        if (instance == null) {
            instance = new IronSourceMessenger();
        }
        return instance;
    }

    private IronSourceMessageListener listener;

    /**
     * Events sent before setListener are not stored, so a listener registered late misses them.
     */
    public void sendMessage(IronSourceEventType event, String data) {
        if (listener != null) {
            listener.onMessage(event.getInt(), data);
        }
    }

    public void setListener(IronSourceMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Adds keys only for non-null arguments. An ad-load failure gives
     * {"error":{"error_code":…,"error_message":…}}, a rewarded click gives "ad_info" plus
     * "placement_id", and all-null arguments give "{}".
     */
    private String buildMessageData(@Nullable AdInfo adInfo, @Nullable Placement placement, @Nullable IronSourceError error) {
        try {
            JSONObject data = new JSONObject();

            if (adInfo != null) {
                JSONObject adInfoJSON = new JSONObject();
                // These key names are what the receiver parses, so renaming one changes the
                // payload it gets.
                adInfoJSON.put("auction_id", adInfo.getAuctionId());
                adInfoJSON.put("ad_unit", adInfo.getAdUnit());
                adInfoJSON.put("ad_network", adInfo.getAdNetwork());
                adInfoJSON.put("instance_name", adInfo.getInstanceName());
                adInfoJSON.put("instance_id", adInfo.getInstanceId());
                adInfoJSON.put("country", adInfo.getCountry());
                adInfoJSON.put("revenue", adInfo.getRevenue());
                adInfoJSON.put("precision", adInfo.getPrecision());
                adInfoJSON.put("ab_test", adInfo.getAb());
                adInfoJSON.put("segment_name", adInfo.getSegmentName());
                adInfoJSON.put("lifetime_revenue", adInfo.getLifetimeRevenue());
                adInfoJSON.put("encrypted_cpm", adInfo.getEncryptedCPM());
                data.put("ad_info", adInfoJSON);
            }

            if (placement != null) {
                data.put("placement_id", placement.getPlacementName());
            }

            if (error != null) {
                JSONObject errorJSON = new JSONObject();
                errorJSON.put("error_code", error.getErrorCode());
                errorJSON.put("error_message", error.getErrorMessage());
                data.put("error", errorJSON);
            }

            return data.toString();
        } catch (JSONException exception) {
            Log.e("[IronSourceUnityBridge] Failed to build message data. Exception: " + exception.getMessage());
            return "";
        }
    }

    /**
     * Sends an empty string, not "{}", so receivers need to treat both as no data.
     */
    public void sendMessage(IronSourceEventType event) {
        sendMessage(event, "");
    }

    /**
     * The payload is the literal text "true" or "false".
     */
    public void sendMessage(IronSourceEventType event, boolean data) {
        sendMessage(event, data ? "true" : "false");
    }

    public void sendMessage(IronSourceEventType event, AdInfo adInfo) {
        sendMessage(event, buildMessageData(adInfo, null, null));
    }

    public void sendMessage(IronSourceEventType event, AdInfo adInfo, Placement placement) {
        sendMessage(event, buildMessageData(adInfo, placement, null));
    }

    public void sendMessage(IronSourceEventType event, AdInfo adInfo, IronSourceError error) {
        sendMessage(event, buildMessageData(adInfo, null, error));
    }

    public void sendMessage(IronSourceEventType event, IronSourceError error) {
        sendMessage(event, buildMessageData(null, null, error));
    }
}
