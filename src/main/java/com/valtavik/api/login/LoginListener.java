/*
 * Callback with three outcomes: cancellation, failure with a message, or success carrying data.
 */
package com.valtavik.api.login;

public interface LoginListener<T> {
    void cancel();

    void fail(String error);

    void success(T data);
}
