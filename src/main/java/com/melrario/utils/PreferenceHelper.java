/*
 * Wraps getSharedPreferences in MODE_PRIVATE with one call per value. Each write opens an editor,
 * puts one key and commits. Each read returns a fixed default when the key is missing.
 */
package com.melrario.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named SharedPreferences file.
 */
public class PreferenceHelper {

	private static SharedPreferences getPreferences(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void write(Context context, String fileName, String k, int v) {
		// commit writes synchronously on the calling thread. Its boolean result is dropped, so a
		// failed write goes unnoticed.
		getPreferences(context, fileName).edit().putInt(k, v).commit();
	}

	public static void write(Context context, String fileName, String k, boolean v) {
		getPreferences(context, fileName).edit().putBoolean(k, v).commit();
	}

	public static void write(Context context, String fileName, String k, String v) {
		getPreferences(context, fileName).edit().putString(k, v).commit();
	}

	/** false when the key is missing */
	public static boolean readBoolean(Context context, String fileName, String k) {
		// Reading a key stored with a different type throws ClassCastException, so read each key
		// with the type it was written with.
		return getPreferences(context, fileName).getBoolean(k, false);
	}

	/** 0 when the key is missing */
	public static int readInt(Context context, String fileName, String k) {
		return getPreferences(context, fileName).getInt(k, 0);
	}

	/** "" when the key is missing */
	public static String readString(Context context, String fileName, String k) {
		return readString(context, fileName, k, "");
	}

	/**
	 * defv is returned only when the key is absent; a stored empty string is returned as is.
	 */
	public static String readString(Context context, String fileName, String k, String defv) {
		return getPreferences(context, fileName).getString(k, defv);
	}
}
