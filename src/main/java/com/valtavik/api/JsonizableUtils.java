/*
 * Converts a list of Jsonizable objects to a JSONArray, one element per item in list order; an
 * empty list gives an empty array.
 */
package com.valtavik.api;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;

public final class JsonizableUtils {
	
	@NonNull
	public static <T extends Jsonizable> JSONArray toJsonArray(@NonNull List<T> jsonizables) {
		JSONArray array = new JSONArray();
		for (Jsonizable jsonizable : jsonizables) {
			array.put(jsonizable.toJson());
		}
		return array;
	}
}
