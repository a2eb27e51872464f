// Stand-in for the Tapjoy SDK's connect callback type, which is not served here.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
