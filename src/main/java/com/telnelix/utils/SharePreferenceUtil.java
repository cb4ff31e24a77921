/*
 * Each instance opens the libGDX Preferences store of the given name once and does all its reads
 * and writes through it. Loads return the default when the key is absent.
 */
package com.telnelix.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Named key-value store on libGDX Preferences. Every save is flushed at once, so the values
 * survive a restart.
 */
public class SharePreferenceUtil {
	private Preferences mPreferences;

	public SharePreferenceUtil(String name) {
		mPreferences = Gdx.app.getPreferences(name);
	}

	public String loadStringSharedPreference(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean loadBooleanSharedPreference(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void saveSharedPreferences(String key, String value) {
		mPreferences.putString(key, value);
		mPreferences.flush();
	}

	/**
	 * putBoolean takes a primitive, so a null Boolean here fails on unboxing.
	 */
	public void saveSharedPreferences(String key, Boolean value) {
		mPreferences.putBoolean(key, value);
		mPreferences.flush();
	}

	public void removeAllKey() {
		// Clears only the keys of this named store; the flush makes the empty state last past a
		// restart.
		mPreferences.clear();
		mPreferences.flush();
	}
}
