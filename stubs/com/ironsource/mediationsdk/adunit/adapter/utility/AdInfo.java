// Stand-in for the IronSource SDK's ad description, which is not served here: it describes one
// plain placeholder ad with its own auction id and no revenue.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Locale;
import java.util.UUID;

public class AdInfo {
    private final String auctionId = UUID.randomUUID().toString();
    private final String adUnit;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return "placeholder";
    }

    public String getInstanceName() {
        return "placeholder";
    }

    public String getInstanceId() {
        return "0";
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Always zero here; the real SDK reports the ad's estimated revenue.
     */
    public Double getRevenue() {
        return 0.0;
    }

    public String getPrecision() {
        return "";
    }

    public String getAb() {
        return "";
    }

    public String getSegmentName() {
        return "";
    }

    public Double getLifetimeRevenue() {
        return 0.0;
    }

    public String getEncryptedCPM() {
        return "";
    }
}
