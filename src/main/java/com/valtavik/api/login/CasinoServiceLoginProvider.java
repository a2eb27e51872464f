/*
 * Supplies login data to CasinoServiceLoginManager and reports the outcome through a
 * LoginListener.
 */
package com.valtavik.api.login;

public interface CasinoServiceLoginProvider {
    void login(LoginListener<DgvgLoginData> listener);
}
