/*
 * Implemented by objects that can render themselves as a JSONObject.
 */
package com.valtavik.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface Jsonizable {
	@NonNull
	JSONObject toJson();
}
