/*
 * Forwards each impression's full data, as the JSON text of getAllData, under
 * IMPRESSION_DATA_RECEIVED. It sends nothing when that data is null.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

public class IronSourceImpressionDataListener implements ImpressionDataListener {
    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        if (impressionData.getAllData() != null) {
            // Unlike the other events, this payload is the SDK's own data object, not one built by
            // IronSourceMessenger.
            IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.IMPRESSION_DATA_RECEIVED, impressionData.getAllData().toString());
        }
    }
}
