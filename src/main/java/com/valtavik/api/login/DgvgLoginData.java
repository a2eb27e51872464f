/*
 * Holds a login result made of a token and a sandbox flag, serialized as a JSON string with keys
 * token and isSandbox.
 */
package com.valtavik.api.login;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DgvgLoginData {
    private final String token;
    private final boolean sandbox;

    public DgvgLoginData(String token, boolean sandbox) {
        this.token = token;
        this.sandbox = sandbox;
    }

    /**
     * Returns null only when building the JSON object throws.
     */
    @Nullable
    public String toJson() {
        try {
            final JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("isSandbox", sandbox);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
