package com.valtavik.api.login;

import com.valtavik.api.DataListener;

public interface LoginProvider {

    /**
     * Checks if current Login Provider implementation supported on current Device and Environment.
     *
     * @return true if it's supported, otherwise false.
     */
    boolean isSupported();

    void login(DataListener listener);
}
