/*
 * File helpers: an enum for write outcomes and a quiet close that MD5Util uses.
 */
package com.talvatia.mobile.util;

import java.io.Closeable;

/**
 * 文件工具
 */
public class FileUtils {

	/** 文件写入结果 */
	public enum WRITE_STATUS {
		SUCCESS, FAIL
	}

	/**
	 * Accepts null and only prints close failures, so it can be called from finally blocks without
	 * replacing the original exception.
	 */
	static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
