/*
 * Thin wrappers around Toast.makeText with LENGTH_SHORT, taking either text or a string resource
 * id.
 */
package com.melrario.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short tips shown as a Toast.
 */
public class MsgDialogTip {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as showShort with text; there is no longer-duration variant.
	 */
	public static void toast(Context context, String msg) {
		showShort(context, msg);
	}
}
