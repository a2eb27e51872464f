/*
 * Serves friends requests by routing each incoming message to a CasinoFriendsProvider and relaying
 * its outcome. registerProvider registers three handlers whose keys are prefixed with the
 * provider's social id. The friends and buddy handlers answer through a DataListener, turning
 * typed results into JSON strings. The invite handler only forwards and sends nothing back.
 * Argument strings are the JSON that ServiceFriendsProvider sends.
 */
package com.valtavik.api.friends;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valtavik.api.CasinoListener;
import com.valtavik.api.DataListener;
import com.valtavik.api.JsonizableUtils;
import com.valtavik.api.ProcessBroadcastReceiver;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.data.PlayerInfo;
import com.valtavik.api.provider.ProviderInfo;
import com.valtavik.api.provider.ProvidersManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CasinoServiceFriendsManager {
    /**
     * args is never read; cancel and fail pass straight through, and success serializes the list
     * into a JSON array string.
     */
    private static void replyFriends(CasinoFriendsProvider provider, String args, DataListener response) {
        provider.getFriends(new CasinoListener<List<PlayerInfo>>() {
            @Override
            public void cancel() {
                response.cancel();
            }

            @Override
            public void fail(String error) {
                response.fail(error);
            }

            @Override
            public void success(List<PlayerInfo> data) {
                response.success(JsonizableUtils.toJsonArray(data).toString());
            }
        });
    }

    /**
     * Expects args to be a JSON object string with the PlayerId keys ID, SOCIAL and SOCIAL_UID;
     * text that is not valid JSON fails the response with a fixed message and never reaches the
     * provider.
     */
    private static void replyBuddy(CasinoFriendsProvider provider, String args, DataListener response) {
        final PlayerId playerId;
        try {
            playerId = PlayerId.parse(new JSONObject(args));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Unity", "[Native] Can't get player id from data: " + args);
            response.fail("FindBuddy: Can't get player id from data");
            return;
        }

        provider.findBuddy(playerId, new CasinoListener<PlayerInfo>() {
            @Override
            public void cancel() {
                response.cancel();
            }

            @Override
            public void fail(String error) {
                response.fail(error);
            }

            @Override
            public void success(PlayerInfo data) {
                response.success(data.toJson().toString());
            }
        });
    }

    /**
     * Expects a JSON object with an optional PLAYER_ID object and a required URL string; if URL is
     * missing or args is not JSON, the invite is dropped after printing the stack trace.
     */
    private static void handleInvite(CasinoFriendsProvider provider, String args) {
        try {
            final JSONObject json = new JSONObject(args);
            final JSONObject id = json.optJSONObject("PLAYER_ID");
            provider.inviteToTable(id != null ? PlayerId.parse(id) : null, json.getString("URL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void registerProvider(@NonNull Context context, @NonNull CasinoFriendsProvider provider) {
        String socialId = provider.getSocialId();
        // For social id "x" the friends key becomes "x:ServiceFriendsProvider.friends", the same
        // string ServiceFriendsProvider.scopeKey builds for that id.
        String scope = socialId + ":";

        ProcessBroadcastReceiver.registerResponse(context, scope + "ServiceFriendsProvider.friends", (args, response) -> replyFriends(provider, args, response));
        ProcessBroadcastReceiver.registerResponse(context, scope + "ServiceFriendsProvider.buddy", (args, response) -> replyBuddy(provider, args, response));
        ProcessBroadcastReceiver.register(scope + "ServiceFriendsProvider.invite", args -> handleInvite(provider, args));

        // registers the service-side friends provider class for this social id
        final ProviderInfo info = new ProviderInfo(socialId, "AndroidFriendsProvider", ServiceFriendsProvider.class);
        ProvidersManager.registerExternal(context, info);
    }
}
