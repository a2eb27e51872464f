/*
 * Holds a player's profile: social name and uid, nick, avatar string, invitable flag and a
 * last-login number. It maps to and from a flat JSON object, and parse and toJson use the same six
 * upper-case keys, so output from one is accepted by the other. parseAll applies parse to every
 * element of a JSON array to build the friend lists that the friends providers exchange.
 */
package com.valtavik.api.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.Jsonizable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfo implements Jsonizable {

    private final String social;
    private final String socialUid;
    private final String nick;
    private final String avatar;
    private final boolean invitable;
    private final long lastLogin;

    public PlayerInfo(String social, String socialUid, String nick, String avatar, boolean invitable, long lastLogin) {
        this.social = social;
        this.socialUid = socialUid;
        this.nick = nick;
        this.avatar = avatar;
        this.invitable = invitable;
        this.lastLogin = lastLogin;
    }

    /**
     * All six keys are required; a missing key or a value of the wrong type makes the method print
     * the stack trace and return null.
     */
    @Nullable
    public static PlayerInfo parse(JSONObject data) {
        try {
            return new PlayerInfo(
                    data.getString("SOCIAL"),
                    data.getString("SOCIAL_UID"),
                    data.getString("NICK"),
                    data.getString("AVATAR"),
                    data.getBoolean("INVITABLE"),
                    data.getLong("LAST_LOGIN"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the array's order. Only an element that is not a JSON object makes the whole call
     * return null; an object that fails parse still adds a null entry, so a three-element array
     * with one bad object yields a list of three holding one null.
     */
    @Nullable
    public static List<PlayerInfo> parseAll(JSONArray data) {
        try {
            List<PlayerInfo> players = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                players.add(PlayerInfo.parse(data.getJSONObject(i)));
            }
            return players;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean getInvitable() {
        return invitable;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public String getNick() {
        return nick;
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
            result.put("SOCIAL", social);
            result.put("SOCIAL_UID", socialUid);
            result.put("NICK", nick);
            result.put("AVATAR", avatar);
            result.put("INVITABLE", invitable);
            result.put("LAST_LOGIN", lastLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
