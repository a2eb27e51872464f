/*
 * Hands out one PurchasesResponseListener per product type queried. All of these listeners share
 * this object's purchase list, error list and answer counter. Each answer, under the lock, adds a
 * BillingPurchase tagged with the queried type for every owned purchase, or one BillingError if
 * the query failed, and then counts itself. When the count reaches expectedResponses, the callback
 * gets this object so it can serialise the result with toJSON.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.valtavik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the owned purchases of one or two product types and calls back once all queries have
 * answered.
 */
public class RequestPurchases {
    public interface Callback {
        void invoke(RequestPurchases requestPurchases);
    }

    private final List<BillingPurchase> purchases = new ArrayList<>();
    private final List<BillingError> errors = new ArrayList<>();
    /**
     * Must match the number of listeners from getRequest that will actually answer, for example 2
     * when both inapp and subs are queried.
     */
    private final int expectedResponses;
    private final Callback callback;
    private int responses;

    public RequestPurchases(int expectedResponses, @NonNull Callback callback) {
        this.expectedResponses = expectedResponses;
        this.callback = callback;
    }

    /**
     * The listener for the query of one product type; the type is not in the answer, so each
     * purchase takes it from here.
     */
    @NonNull
    public PurchasesResponseListener getRequest(String productType) {
        return (result, list) -> {
            // Inside the lambda, this is the enclosing RequestPurchases rather than the lambda.
            // Every listener therefore locks the same object, and concurrent answers cannot race
            // on the lists or the counter.
            synchronized (this) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        // productType is captured from getRequest's argument, because the Purchase
                        // itself does not say which query returned it.
                        purchases.add(new BillingPurchase(productType, purchase));
                    }
                } else {
                    Log.e("[RequestPurchases] " + productType + ": Failed. Code: " + result.getResponseCode() + ", Message: " + result.getDebugMessage());
                    // One error per failed query. The cast selects a constructor overload for the
                    // null product id.
                    errors.add(new BillingError((String) null, result.getResponseCode(), result.getDebugMessage()));
                }
                // The count moves on success and failure alike. With == the callback fires exactly
                // once, when the last expected answer arrives.
                if (++responses == expectedResponses) {
                    callback.invoke(this);
                }
            }
        };
    }

    /**
     * {"restore":bool,"purchases":[BillingPurchase...],"errors":[BillingError...]}. restore tells
     * the answer to restorePurchases from the one to requestPurchases.
     */
    @NonNull
    public JSONObject toJSON(boolean restore) {
        JSONObject result = new JSONObject();
        JSONArray purchasesJson = new JSONArray();
        JSONArray errorsJson = new JSONArray();
        for (BillingPurchase purchase : purchases) {
            // Unlike RequestProducts, nothing is filtered out here; every gathered purchase is
            // written.
            purchasesJson.put(purchase.toJSON());
        }
        for (BillingError error : errors) {
            errorsJson.put(error.toJSON());
        }
        try {
            result.put("restore", restore);
            result.put("purchases", purchasesJson);
            result.put("errors", errorsJson);
        } catch (JSONException e) {
            Log.e("[RequestPurchases] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }
}
