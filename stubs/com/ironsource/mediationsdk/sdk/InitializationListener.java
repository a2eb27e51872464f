// Stand-in for the IronSource SDK's init callback type, which is not served here.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
