/*
 * Receives the string payload of a one-way cross-process message.
 */
package com.valtavik.api;

public interface DataReceiver {
	void receive(String data);
}
