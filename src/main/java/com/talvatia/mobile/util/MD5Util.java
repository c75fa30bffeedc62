/*
 * Computes the MD5 of a file's contents as lowercase hex, reading in 4 KB blocks; the hex
 * conversion is shared with EncryptUtils.
 */
package com.talvatia.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件MD5
 */
public class MD5Util {

	/**
	 * @return 文件内容的MD5(小写十六进制), 目录或读取失败返回null
	 */
	public static String getFileMD5(File file) {
		// Null, missing paths and directories return null without opening anything.
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		} finally {
			FileUtils.close(in);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps negative bytes to 0 to 255, so -1 becomes ff rather than
			// ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
