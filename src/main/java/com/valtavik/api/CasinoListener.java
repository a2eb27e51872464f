/*
 * Callback for a typed success, a failure message, or cancellation.
 */
package com.valtavik.api;

public interface CasinoListener<T> {
	void success(T data);
	void fail(String text);
	void cancel();
}
