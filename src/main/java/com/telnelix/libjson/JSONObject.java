/*
 * Reads named members of a JsonValue that must be an object; instances are made only inside this
 * package. Every lookup goes through get, so a missing key throws a JSONException naming the key
 * rather than giving null.
 */
package com.telnelix.libjson;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Named JSON values, read from a JsonValue that JSONArray parsed.
 */
public class JSONObject {
	private final JsonValue mValue;

	JSONObject(JsonValue value) throws JSONException {
		if (value == null || !value.isObject()) {
			throw new JSONException("A JSONObject text must start with '{'");
		}
		mValue = value;
	}

	public int getInt(String key) throws JSONException {
		JsonValue value = get(key);
		// A number written as a string is refused rather than converted; a fractional number goes
		// through asInt, so 2.7 gives 2.
		if (!value.isNumber()) {
			throw new JSONException("JSONObject[" + key + "] is not a number.");
		}
		return value.asInt();
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		return new JSONArray(get(key));
	}

	private JsonValue get(String key) throws JSONException {
		JsonValue value = mValue.get(key);
		if (value == null) {
			throw new JSONException("JSONObject[" + key + "] not found.");
		}
		return value;
	}
}
