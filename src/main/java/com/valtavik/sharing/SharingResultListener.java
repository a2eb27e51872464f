/*
 * Outcome of one share; success gets the chosen package name or "[unknown]".
 */
package com.valtavik.sharing;

public interface SharingResultListener {
    void success(String shareKind);
    void cancel();
    void fail();
}
