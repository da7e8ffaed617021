/*
 * Accepts exactly 11 digits where the first is 1 and the second is 3 to 9. matches() needs the
 * whole string to fit, so spaces or a country prefix fail.
 */
package com.melrario.utils;

import java.util.regex.Pattern;

public class StringUtils {

	/** mainland mobile number: 11 digits starting with 13-19 */
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

	public static boolean isPhone(String phone) {
		return PHONE.matcher(phone).matches();
	}
}
