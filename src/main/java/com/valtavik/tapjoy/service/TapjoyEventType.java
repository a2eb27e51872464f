/*
 * Tapjoy events with fixed codes 0 to 9; the listener receives only the number from getInt, so
 * renumbering changes what it sees.
 */
package com.valtavik.tapjoy.service;

public enum TapjoyEventType {
    CONNECT_SUCCESS(0),
    CONNECT_FAILED(1),
    REQUEST_DID_SUCCESS(2),
    REQUEST_DID_FAILED(3),
    CONTENT_IS_READY(4),
    CONTENT_DID_APPEAR(5),
    CONTENT_DID_DISAPPEAR(6),
    CONTENT_SHOW_FAILED(7),
    DID_REQUEST_PURCHASE(8),
    DID_REQUEST_REWARD(9);

    private final int code;

    TapjoyEventType(int code) {
        this.code = code;
    }

    public final int getInt() {
        return this.code;
    }
}
