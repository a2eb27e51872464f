/*
 * Holds an immutable pair of a numeric thread id and a social string, and maps it to and from a
 * JSON object with keys ID and SOCIAL. parse and toJson use the same keys, so toJson output parses
 * back into the same values.
 */
package com.valtavik.api.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.Jsonizable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageThreadId implements Jsonizable {
    private final long threadId;
    private final String social;

    public MessageThreadId(long threadId, String social) {
        this.threadId = threadId;
        this.social = social;
    }

    /**
     * Returns null instead of throwing when either key is missing or holds a value that cannot be
     * read as the required type, after printing the stack trace.
     */
    @Nullable
    public static MessageThreadId parse(JSONObject data) {
        try {
            return new MessageThreadId(
                    data.getLong("ID"),
                    data.getString("SOCIAL"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getId() {
        return threadId;
    }

    public String getSocial() {
        return social;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("ID", threadId);
            result.put("SOCIAL", social);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
