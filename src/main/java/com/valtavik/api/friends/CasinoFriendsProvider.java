/*
 * Typed friends operations that CasinoServiceFriendsManager forwards incoming requests to,
 * answering through a CasinoListener with PlayerInfo results.
 */
package com.valtavik.api.friends;

import com.valtavik.api.CasinoListener;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.data.PlayerInfo;

import java.util.List;

public interface CasinoFriendsProvider {
    String getSocialId();

    void getFriends(CasinoListener<List<PlayerInfo>> listener);

    void findBuddy(PlayerId id, CasinoListener<PlayerInfo> listener);

    void inviteToTable(PlayerId id, String url);
}
