/*
 * Validates the check character of an 18-character identity number and reads its gender digit.
 */
package com.melrario.utils;

/**
 * Checks on the 18-character resident identity card number.
 */
public class IdCardUtil {

	/** weights of the first 17 digits (ISO 7064 MOD 11-2) */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** check character for each remainder of the weighted sum modulo 11 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * True when the number is 17 digits followed by the matching check character (a digit or
	 * X; a lower-case x is taken as X).
	 */
	public static boolean checkIdCardNoBit(String idcard) {
		if (idcard.length() != 18) {
			return false;
		}
		// Upper-casing lets a trailing x match X.
		String number = idcard.toUpperCase();
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = number.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			// A digit 3 in the first place adds 3 * 7 = 21. A sum leaving remainder 0 needs check
			// character 1, and remainder 2 needs X.
			sum += (c - '0') * WEIGHTS[i];
		}
		return number.charAt(17) == CHECK_CODES.charAt(sum % 11);
	}

	/**
	 * 1 for male, 2 for female, from the 17th digit (odd for male).
	 */
	public static int getGender(String idcard) {
		// Nothing is validated here, so pass a number that has passed checkIdCardNoBit. A 17th
		// character of 4 gives 2.
		int digit = idcard.charAt(16) - '0';
		return digit % 2 == 1 ? 1 : 2;
	}
}
