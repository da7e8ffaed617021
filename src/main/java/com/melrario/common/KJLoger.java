/*
 * Writes debug lines to Logcat under the fixed tag "amapp".
 */
package com.melrario.common;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class KJLoger {

	private static final String TAG = "amapp";

	public static void debug(String msg) {
		// valueOf prints a null msg as "null".
		Log.d(TAG, String.valueOf(msg));
	}
}
