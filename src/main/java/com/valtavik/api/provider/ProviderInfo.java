/*
 * Holds a social id, a name and a provider class, and converts them to and from a JSON object with
 * the keys SOCIAL_ID, NAME and CLASS. The class is written as its fully qualified name and
 * resolved again with Class.forName, so parse needs that class to be loadable where it runs.
 */
package com.valtavik.api.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.Jsonizable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names a provider class to be built in the other process; the class travels by its name.
 */
public class ProviderInfo implements Jsonizable {
	private final String socialId;
	private final String name;
	private final Class<?> providerClass;

	public ProviderInfo(String socialId, String name, Class<?> providerClass) {
		this.socialId = socialId;
		this.name = name;
		this.providerClass = providerClass;
	}

	/**
	 * Any missing key or unknown class yields null.
	 */
	@Nullable
	public static ProviderInfo parse(JSONObject data) {
		// Class.forName with a single argument also initialises the class it loads.
		try {
			return new ProviderInfo(
					data.getString("SOCIAL_ID"),
					data.getString("NAME"),
					Class.forName(data.getString("CLASS")));
		} catch (JSONException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getSocialId() {
		return socialId;
	}

	public String getName() {
		return name;
	}

	public Class<?> getProviderClass() {
		return providerClass;
	}

	@NonNull
	@Override
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		// When socialId or name is null, put removes that key instead of storing it, so parse of
		// the result fails on getString and returns null.
		try {
			result.put("SOCIAL_ID", socialId);
			result.put("NAME", name);
			result.put("CLASS", providerClass.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
