// Stand-in for Google Play Billing (not served here): a purchase the store holds. Tests build them with the
// public constructor and hand them to BillingClient.queuePurchase or addPurchase.
package com.android.billingclient.api;

import java.util.List;

/**
 * Compared by identity here, not by content as in Play Billing.
 */
public final class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private final String orderId;
    private final int purchaseState;
    private final long purchaseTime;

    public Purchase(List<String> products, String purchaseToken, String orderId, int purchaseState, long purchaseTime) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
