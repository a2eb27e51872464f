// Stand-in for the IronSource SDK's impression record, which is not served here: it holds the
// JSON the stand-in SDK builds for a shown ad.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    public JSONObject getAllData() {
        return allData;
    }
}
