/*
 * Numeric event codes passed to IronSourceMessageListener as its int argument, grouped as 0 for
 * init, 1–7 for rewarded video, 10–15 for interstitials and 100 for impression data. Changing a
 * number changes what the receiver sees.
 */
package com.valtavik.ironsource.service;

public enum IronSourceEventType {
    INITIALIZATION_COMPLETED(0),

    REWARDED_VIDEO_AVAILABLE(1),
    REWARDED_VIDEO_NOT_AVAILABLE(2),
    REWARDED_VIDEO_SHOW_SUCCESS(3),
    REWARDED_VIDEO_SHOW_FAILED(4),
    REWARDED_VIDEO_RECEIVED_REWARD(5),
    REWARDED_VIDEO_CLICKED(6),
    REWARDED_VIDEO_CLOSED(7),

    INTERSTITIAL_LOAD_SUCCEED(10),
    INTERSTITIAL_LOAD_FAILED(11),
    INTERSTITIAL_SHOW_SUCCEED(12),
    INTERSTITIAL_SHOW_FAILED(13),
    INTERSTITIAL_CLICKED(14),
    INTERSTITIAL_CLOSED(15),

    IMPRESSION_DATA_RECEIVED(100);

    private final int value;

    IronSourceEventType(int value) {
        this.value = value;
    }

    public final int getInt() {
        return this.value;
    }
}
