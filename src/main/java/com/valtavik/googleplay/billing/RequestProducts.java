/*
 * Collects product details from one or more asynchronous billing queries and runs the callback
 * once the number of answers reaches the count given to the constructor. An OK answer adds one
 * BillingProduct per ProductDetails. A failed code or an onException call adds one BillingError
 * instead. All three paths bump the same counter while holding this object's lock. The callback
 * receives this object, and getProducts or toJSON then read what was gathered.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.valtavik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the answers of the product queries (inapp, and subs when supported) and calls back once
 * all of them are in.
 */
public class RequestProducts implements ProductDetailsResponseListener {
    public interface Callback {
        void invoke(RequestProducts requestProducts);
    }

    private final List<BillingProduct> products = new ArrayList<>();
    private final List<BillingError> errors = new ArrayList<>();
    /**
     * Must equal the number of queries that will answer. With 2, the first answer makes responses
     * 1 and the second makes it 2, which fires the callback. With 0, the first answer already
     * makes it 1, so the count never matches and no callback runs.
     */
    private final int expectedResponses;
    private final Callback callback;
    private int responses;

    public RequestProducts(int expectedResponses, @NonNull Callback callback) {
        this.expectedResponses = expectedResponses;
        this.callback = callback;
    }

    /**
     * Returns the live list, not a copy, so it is complete only once the callback has run.
     */
    public List<BillingProduct> getProducts() {
        return products;
    }

    /**
     * Synchronized like onException, so answers arriving together add to the lists and the counter
     * one at a time.
     */
    @Override
    public synchronized void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails details : list) {
                products.add(new BillingProduct(details));
            }
        } else {
            Log.e("[RequestProducts] onProductDetailsResponse: Failed. Code: " + result.getResponseCode() + ", Message: " + result.getDebugMessage());
            // The cast selects which BillingError constructor takes the null. No single product
            // can be named for a failed query.
            errors.add(new BillingError((String) null, result.getResponseCode(), result.getDebugMessage()));
        }
        // Success and failure both count as one answer, so a failed query cannot keep the callback
        // from firing.
        onResponse();
    }

    /**
     * A query that could not be sent counts as one answer, so the callback still fires.
     */
    public synchronized void onException(Exception e) {
        Log.e("[RequestProducts] onException: " + e);
        errors.add(new BillingError((String) null, BillingClient.BillingResponseCode.ERROR, String.valueOf(e)));
        onResponse();
    }

    private void onResponse() {
        // Pre-increment counts this answer before the comparison. Because the test is ==, the
        // callback fires exactly once, and any answers beyond the expected count pass without
        // effect.
        if (++responses == expectedResponses) {
            // Runs inside the lock, on the thread that delivered the last answer.
            callback.invoke(this);
        }
    }

    /**
     * {"products":[BillingProduct...],"errors":[BillingError...]}. Products that BillingProduct
     * cannot describe (empty objects) are left out.
     */
    @NonNull
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        JSONArray productsJson = new JSONArray();
        JSONArray errorsJson = new JSONArray();
        for (BillingProduct product : products) {
            JSONObject productJson = product.toJSON();
            // An empty object means BillingProduct could not describe the product, so it is
            // dropped.
            if (productJson.length() > 0) {
                productsJson.put(productJson);
            }
        }
        for (BillingError error : errors) {
            errorsJson.put(error.toJSON());
        }
        try {
            result.put("products", productsJson);
            result.put("errors", errorsJson);
        } catch (JSONException e) {
            Log.e("[RequestProducts] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }
}
