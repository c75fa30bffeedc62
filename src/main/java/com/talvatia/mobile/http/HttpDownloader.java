/*
 * Blocking download with a 10 s connect and 30 s read timeout that streams a 200 response body to
 * a file in 4 KB chunks and always disconnects. A status other than 200, or any exception, yields
 * FAIL instead of propagating.
 */
package com.talvatia.mobile.http;

import com.talvatia.mobile.util.FileUtils.WRITE_STATUS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class HttpDownloader {

	/**
	 * 下载文件(阻塞)
	 * @param url 文件地址
	 * @param saveDir 保存目录(以分隔符结尾)
	 * @param fileName 文件名
	 */
	public static WRITE_STATUS downFile(String url, String saveDir, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return WRITE_STATUS.FAIL;
			}
			new File(saveDir).mkdirs();
			InputStream in = conn.getInputStream();
			// Plain concatenation, so saveDir needs its trailing separator: "cache/" + "a.zip"
			// gives cache/a.zip, but "cache" gives cachea.zip.
			OutputStream out = new FileOutputStream(saveDir + fileName);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return WRITE_STATUS.SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return WRITE_STATUS.FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
