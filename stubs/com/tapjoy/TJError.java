// Stand-in for the Tapjoy SDK's error type, which is not served here.
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(String message) {
        this.message = message;
    }
}
