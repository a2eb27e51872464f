/*
 * Describes a billing failure as a list of product ids, a numeric code and a message, and
 * serializes it to the JSON that billing listeners receive. toListJSON wraps a single toJSON
 * result in an "errors" array, which is the form BillingManager passes to its listener.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingError {
    private final List<String> productIds;
    private final int errorCode;
    private final String errorMessage;

    /**
     * A null id leaves the list empty.
     */
    public BillingError(@Nullable String productId, int errorCode, @NonNull String errorMessage) {
        this.productIds = new ArrayList<>();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        if (productId != null) {
            productIds.add(productId);
        }
    }

    /**
     * Keeps the given list object itself, and null is accepted.
     */
    public BillingError(@Nullable List<String> productIds, int errorCode, @NonNull String errorMessage) {
        this.productIds = productIds;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @NonNull
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            // A null or empty id list leaves the "productsId" key out entirely instead of writing
            // an empty array.
            if (productIds != null && productIds.size() > 0) {
                JSONArray products = new JSONArray(productIds);
                result.put("productsId", products);
            }
            result.put("errorCode", errorCode);
            result.put("errorMessage", errorMessage);

        } catch (JSONException e) {
            Log.e("[BillingError] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }

    @NonNull
    public JSONObject toListJSON() {
        JSONObject result = new JSONObject();
        JSONArray errors = new JSONArray();
        errors.put(toJSON());
        try {
            result.put("errors", errors);
        } catch (JSONException e) {
            Log.e("[BillingError] toListJSON: Failed to create JSON. Exception: " + e.getMessage());
        }
        return result;
    }
}
