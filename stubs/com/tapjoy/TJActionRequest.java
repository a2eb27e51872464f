// Stand-in for the Tapjoy SDK's purchase/reward request type, which is not served here; the
// stand-in SDK never makes such requests.
package com.tapjoy;

public interface TJActionRequest {
}
