/*
 * Answers an incoming request by reporting its outcome to the listener.
 */
package com.valtavik.api;

public interface DataRequest {
	void request(String data, DataListener listener);
}
