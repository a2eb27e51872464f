/*
 * Wraps one ProductDetails from Google Play and turns it into the JSON sent to the game. The price
 * fields come from the one-time offer for inapp products, and from the single offer's single
 * pricing phase for subs products. When the details do not match those shapes, toJSON logs the
 * reason and returns an empty object.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.valtavik.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingProduct {
    private final ProductDetails productDetails;

    public BillingProduct(@NonNull ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    @NonNull
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            switch (productDetails.getProductType()) {
                case BillingClient.ProductType.INAPP:
                    ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
                    if (offer == null) {
                        Log.e("[BillingProduct] toJSON: Failed to create JSON. INAPP product has no OneTimePurchaseOfferDetails");
                        return result;
                    }
                    result.put("price_currency_code", offer.getPriceCurrencyCode());
                    // Micros are the price times one million; for example, 0.99 becomes 990000.
                    result.put("price_amount_micros", offer.getPriceAmountMicros());
                    break;
                case BillingClient.ProductType.SUBS:
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                    if (offers == null) {
                        Log.e("[BillingProduct] toJSON: Failed to create JSON. SUBS product has no SubscriptionOfferDetails");
                        return result;
                    }
                    // Subscriptions with several offers, or with several pricing phases such as a
                    // trial before the regular price, are rejected because only one price can be
                    // reported.
                    if (offers.size() > 1) {
                        Log.e(String.format("[BillingProduct] toJSON: Failed to create JSON. SUBS product has %s SubscriptionOfferDetails", offers.size()));
                        return result;
                    }
                    List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
                    if (phases.size() > 1) {
                        Log.e(String.format("[BillingProduct] toJSON: Failed to create JSON. SUBS product has %s PricingPhases", phases.size()));
                        return result;
                    }
                    ProductDetails.PricingPhase phase = phases.get(0);
                    result.put("price_currency_code", phase.getPriceCurrencyCode());
                    result.put("price_amount_micros", phase.getPriceAmountMicros());
                    break;
                default:
                    Log.e("[BillingProduct] toJSON: Failed to create JSON. " +
                            "Unsupported ProductType: " + productDetails.getProductType());
                    return result;
            }

            // These fields are written only after one of the price branches has completed, so a
            // result holding a productId also holds both price keys.
            result.put("productId", productDetails.getProductId());
            result.put("title", productDetails.getTitle());
            result.put("description", productDetails.getDescription());
            result.put("type", productDetails.getProductType());

        } catch (JSONException e) {
            Log.e("[BillingProduct] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }
}
