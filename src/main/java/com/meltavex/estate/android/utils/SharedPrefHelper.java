/*
 * Static shortcuts for reading and writing typed values in the app's default SharedPreferences.
 * Methods without a Context argument use EstateApplication.getContext(), and the InContext
 * variants use the context passed in; any context of the app resolves to the same default
 * preferences file. Every setter writes with commit(), which blocks the calling thread until the
 * write finishes.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.meltavex.estate.android.EstateApplication;

public class SharedPrefHelper {

	/**
	 * Under the SharedPreferences contract, reading a key that was stored with another type throws
	 * ClassCastException.
	 */
	public static boolean getBoolean(final String key, final boolean defaultVaule) {
		return PreferenceManager.getDefaultSharedPreferences(EstateApplication.getContext()).getBoolean(key,
				defaultVaule);
	}

	/**
	 * A missing key returns 0, which looks the same as a stored 0.
	 */
	public static int getInt(String key) {
		return getIntWithDefault(key, 0);
	}

	public static int getIntWithDefault(String key, int defaultValue) {
		return getIntInContext(key, defaultValue, EstateApplication.getContext());
	}

	public static int getIntInContext(String key, int defaultValue, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static int getIntOrZero(String key, Context context) {
		return getIntInContext(key, 0, context);
	}


	public static long getLong(final String key, final long defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(EstateApplication.getContext()).getLong(key,
				defaultValue);

	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getString(String key) {
		return getStringInContext(key, null, EstateApplication.getContext());
	}


	public static String getStringWithDefault(String key, String defaultValue) {
		return getStringInContext(key, defaultValue, EstateApplication.getContext());
	}

	public static String getStringInContext(String key, String defaultValue, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}


	public static void setBoolean(final String key, final boolean value) {

			PreferenceManager.getDefaultSharedPreferences(EstateApplication.getContext()).edit()
					.putBoolean(key, value).commit();
	}

	public static void setInt(String key, int value) {
		setIntInContext(key, value, EstateApplication.getContext());
	}

	public static void setIntInContext(String key, int value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}


	public static void setLong(final String key, final long value) {
			PreferenceManager.getDefaultSharedPreferences(EstateApplication.getContext()).edit()
					.putLong(key, value).commit();

	}

	public static void setString(String key, String value) {
		setStringInContext(key, value, EstateApplication.getContext());
	}

	public static void setStringInContext(String key, String value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}


}
