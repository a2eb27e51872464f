package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.valtavik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase payload sent to the billing listener as JSON. type and purchaseToken are what
 * finishTransaction takes.
 */
public class BillingPurchase {
    /**
     * Kept beside the Purchase because the query answer does not carry the product type.
     */
    private final String productType;
    private final Purchase purchase;

    public BillingPurchase(@NonNull String productType, @NonNull Purchase purchase) {
        this.productType = productType;
        this.purchase = purchase;
    }

    @NonNull
    public JSONObject toJSON() {
        // A failed put is only logged. The result is never null but may lack the keys after the
        // failing one.
        JSONObject result = new JSONObject();
        try {
            // "productsId" as in BillingError, so purchases and errors name products the same way.
            result.put("productsId", new JSONArray(purchase.getProducts()));
            result.put("type", productType);
            result.put("purchaseToken", purchase.getPurchaseToken());
            result.put("orderId", purchase.getOrderId());
            // The library's numeric state constant, sent as a number, not a name.
            result.put("purchaseState", purchase.getPurchaseState());
            // Milliseconds since the epoch, as the library gives it.
            result.put("purchaseTime", purchase.getPurchaseTime());
        } catch (JSONException e) {
            Log.e("[BillingPurchase] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Wraps the single purchase as {"purchases":[...]}, the list shape of RequestPurchases.
     */
    @NonNull
    public JSONObject toListJSON() {
        JSONObject result = new JSONObject();
        JSONArray purchases = new JSONArray();
        // toJSON never throws, so the list always holds exactly this one purchase.
        purchases.put(toJSON());
        try {
            result.put("purchases", purchases);
        } catch (JSONException e) {
            Log.e("[BillingPurchase] toListJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }
}
