/*
 * Extracts every entry of a zip file under destDir, making directories as needed and copying file
 * bodies through one shared 4 KB buffer. Any failure, including an entry that would land outside
 * destDir, is printed and reported as false, and the stream is closed in every case.
 */
package com.talvatia.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压
 */
public class UnzipHelper {

	/**
	 * @param zip zip文件
	 * @param destDir 解压目录
	 * @return 成功返回真
	 */
	public static boolean unzip(File zip, String destDir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				// Canonical paths resolve ".." and links, so an entry named ../x lands outside
				// destDir and aborts the whole extraction.
				if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
					throw new IOException("illegal entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtils.close(in);
		}
	}
}
