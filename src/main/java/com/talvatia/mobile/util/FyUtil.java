package com.talvatia.mobile.util;

/**
 * 工具
 */
public class FyUtil {

	/**
	 * @return null返回空串, 否则原值
	 */
	public static String notNullValue(String value) {
		return value == null ? "" : value;
	}
}
