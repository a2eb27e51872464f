/*
 * Receiver for every event, as an IronSourceEventType code plus a string payload.
 */
package com.valtavik.ironsource.service;

public interface IronSourceMessageListener {
    void onMessage(int event, String data);
}
