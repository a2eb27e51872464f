/*
 * Implements FriendsProvider by turning each call into a message whose key carries the social id
 * as a prefix, matching the keys CasinoServiceFriendsManager registers for that id. getFriends and
 * findBuddy pass the caller's DataListener along with the request, while inviteToTable sends a
 * one-way message.
 */
package com.valtavik.api.friends;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.DataListener;
import com.valtavik.api.ExternalProcessBroadcastReceiver;
import com.valtavik.api.data.PlayerId;
import com.valtavik.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFriendsProvider implements FriendsProvider {
    final String socialId;

    public ServiceFriendsProvider(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @NonNull
    private String scopeKey(@NonNull String key) {
        return getSocialId() + ":" + key;
    }

    @Override
    public void findBuddy(String data, DataListener listener) {
        // data is forwarded unchanged and must be PlayerId JSON, because the receiving side parses
        // it as one.
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), scopeKey("ServiceFriendsProvider.buddy"), data, listener);
    }

    @Override
    public void getFriends(DataListener listener) {
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), scopeKey("ServiceFriendsProvider.friends"), null, listener);
    }

    @Override
    public String getSocialId() {
        return socialId;
    }

    /**
     * playerId passes through PlayerId.parse and toJson, so only ID, SOCIAL and SOCIAL_UID
     * survive. If parsing fails, putting null removes the PLAYER_ID key. Text that is not JSON
     * aborts the invite and logs an error.
     */
    @Override
    public void inviteToTable(String playerId, String url) {
        try {
            final PlayerId id = PlayerId.parse(new JSONObject(playerId));
            ExternalProcessBroadcastReceiver.send(MainActivity.current(), scopeKey("ServiceFriendsProvider.invite"), new JSONObject()
                    .put("PLAYER_ID", id != null ? id.toJson() : null)
                    .put("URL", url)
                    .toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Can't invite friend: " + e.getMessage());
        }
    }
}
