/*
 * Wraps a libGDX JsonValue that must be an array. A String is parsed first, with libGDX's
 * SerializationException turned into JSONException, and getJSONObject wraps one element, which
 * must itself be an object.
 */
package com.telnelix.libjson;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

/**
 * Ordered list of JSON values, parsed by libGDX's JsonReader.
 */
public class JSONArray {
	private final JsonValue mValue;

	public JSONArray(String source) throws JSONException {
		this(parse(source));
	}

	JSONArray(JsonValue value) throws JSONException {
		// Both a parse that gives null and a value of any other kind end here, so every failure
		// surfaces as JSONException.
		if (value == null || !value.isArray()) {
			throw new JSONException("A JSONArray text must start with '['");
		}
		mValue = value;
	}

	private static JsonValue parse(String source) throws JSONException {
		try {
			return new JsonReader().parse(source);
		} catch (SerializationException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return mValue.size;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		return new JSONObject(mValue.get(index));
	}
}
