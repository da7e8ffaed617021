/*
 * Hands an angle straight to View.setRotation for callers that use this static helper.
 */
package com.melrario.utils;

import android.view.View;

public class ViewHelper {

	/**
	 * Turns the view to the given angle in degrees around its pivot.
	 */
	public static void setRotation(View view, float rotation) {
		view.setRotation(rotation);
	}
}
