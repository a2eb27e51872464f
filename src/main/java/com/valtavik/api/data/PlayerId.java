/*
 * Identifies a player by a numeric id, a social name and a social uid, serialized as a JSON object
 * with keys ID, SOCIAL and SOCIAL_UID. Only parse can set all three values, through the private
 * constructor; other code builds an instance from the social pair alone.
 */
package com.valtavik.api.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.Jsonizable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerId implements Jsonizable {
    private final long playerId;
    private final String social;
    private final String socialUid;

    private PlayerId(long playerId, String social, String socialUid) {
        this.playerId = playerId;
        this.social = social;
        this.socialUid = socialUid;
    }

    /**
     * The id is fixed at -1, so an instance made here serializes with ID -1 and parses back with
     * that id.
     */
    public PlayerId(String social, String socialUid) {
        this.playerId = -1;
        this.social = social;
        this.socialUid = socialUid;
    }

    /**
     * All three keys are required; if any is missing or mistyped, the stack trace is printed and
     * null is returned.
     */
    @Nullable
    public static PlayerId parse(JSONObject data) {
        try {
            return new PlayerId(
                    data.getLong("ID"),
                    data.getString("SOCIAL"),
                    data.getString("SOCIAL_UID"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getId() {
        return playerId;
    }

    public String getSocial() {
        return social;
    }

    public String getSocialUid() {
        return socialUid;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("ID", playerId);
            result.put("SOCIAL", social);
            result.put("SOCIAL_UID", socialUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
