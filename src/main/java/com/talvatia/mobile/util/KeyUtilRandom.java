/*
 * Builds random strings of a given length from one of two fixed alphabets, using SecureRandom.
 */
package com.talvatia.mobile.util;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class KeyUtilRandom {

	public enum TYPE {
		// 数字
		NUMBER("0123456789"),
		// 字母、大写字母、数字、符号
		LETTER_CAPITAL_NUMBER_SIGN("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*");

		private final String chars;

		TYPE(String chars) {
			this.chars = chars;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @param len 长度
	 * @param type 字符类型
	 */
	public static String getRandom(int len, TYPE type) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Each character is drawn uniformly from the alphabet; for example, len 4 with NUMBER
			// gives four digits such as 0427, leading zeros kept. A len of 0 gives an empty
			// string; a negative len makes the StringBuilder constructor throw.
			sb.append(type.chars.charAt(RANDOM.nextInt(type.chars.length())));
		}
		return sb.toString();
	}
}
