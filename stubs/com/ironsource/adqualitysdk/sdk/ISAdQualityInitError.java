// Stand-in for the IronSource ad quality SDK's init error codes, which are not served here.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError {
    NO_CONTEXT(1),
    NO_APP_KEY(2);

    private final int value;

    ISAdQualityInitError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
