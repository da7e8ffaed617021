/*
 * isFastDoubleClick keeps the last accepted tap time in a static field, so all callers share one
 * window. formatDate turns epoch milliseconds into text.
 */
package com.melrario.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.os.SystemClock;

public class CommonUtils {

	/** calls this close to the accepted one belong to the same tap */
	private static final long SAME_TAP_MS = 50;
	/** a tap this soon after the accepted one is a double click */
	private static final long DOUBLE_CLICK_MS = 800;

	/**
	 * Starts one full window back, so the first call is always accepted.
	 */
	private static long lastClickTime = -DOUBLE_CLICK_MS;

	/**
	 * True for a tap that comes less than DOUBLE_CLICK_MS after the last accepted tap. A handler
	 * may check twice while handling one tap: a repeated check within SAME_TAP_MS of the
	 * accepted one is part of that tap and also returns false.
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// Accepted at 1000: a call at 1030 counts as the same tap, 1500 is a double click, and
		// 1900 is a new accepted tap. Rejected taps don't move the window.
		long delta = time - lastClickTime;
		if (delta >= 0 && delta < SAME_TAP_MS) {
			return false;
		}
		if (delta >= SAME_TAP_MS && delta < DOUBLE_CLICK_MS) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String formatDate(long millis, String pattern) {
		// Builds a new formatter on each call, using the default locale and time zone, so no
		// instance is shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
