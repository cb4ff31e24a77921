/*
 * Checked exception that carries just a message string.
 */
package com.telnelix.libjson;

public class JSONException extends Exception {
	public JSONException(final String message) {
		super(message);
	}
}
