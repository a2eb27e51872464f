/*
 * Callback that receives a push token or, on failure, an error message.
 */
package com.valtavik.service;

public interface NotificationsTokenListener {
    void receivedToken(String token);
    void receivedError(String error);
}
