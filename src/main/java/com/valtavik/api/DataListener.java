/*
 * Receives a cross-process request's outcome: result, failure text or cancellation.
 */
package com.valtavik.api;

public interface DataListener {
	void success(String data);
	void fail(String text);
	void cancel();
}
