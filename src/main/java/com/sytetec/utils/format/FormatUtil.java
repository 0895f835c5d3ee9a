package com.sytetec.utils.format;

/**
 * Checks of user input formats.
 */
public class FormatUtil {

	/**
	 * A mainland China mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}
}
