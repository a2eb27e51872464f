/*
 * String-based friends operations in which requests and results are JSON strings and replies go
 * through a DataListener.
 */
package com.valtavik.api.friends;

import com.valtavik.api.DataListener;

public interface FriendsProvider {
    String getSocialId();

    void getFriends(DataListener listener);

    void findBuddy(String data, DataListener listener);

    void inviteToTable(String playerId, String url);
}
