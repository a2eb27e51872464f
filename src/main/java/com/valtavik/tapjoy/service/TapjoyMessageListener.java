/*
 * Gets each event as its integer code, placement name and message.
 */
package com.valtavik.tapjoy.service;

public interface TapjoyMessageListener {
    void message(int eventCode, String placementName, String msg);
}
