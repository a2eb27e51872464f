/*
 * Callback that CasinoServiceAppLifecycleManager invokes when a minimize message arrives.
 */
package com.valtavik.api.appLifecycle;

public interface CasinoServiceAppLifecycleProvider {
    void minimize();
}
