package com.obvotor.meetup.util;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * User-related helpers.
 */
public class UserUtils {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * A new six-digit verification code for the SMS that binds a mobile number.
	 */
	public static String getRegcode() {
		return String.format(Locale.US, "%06d", random.nextInt(1000000));
	}
}
