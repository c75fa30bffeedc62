/*
 * Gives the fypay directory under the app's internal files directory and creates it if needed;
 * FyPay uses it both to store the page package and to build the page URL.
 */
package com.talvatia.mobile.util;

import android.content.Context;

import java.io.File;

/**
 * 本地支付页面包
 */
public class ZipUtil {

	/**
	 * @return 页面包的保存与解压目录(已创建, 末尾无分隔符)
	 */
	public static String getRootPath(Context context) {
		File root = new File(context.getFilesDir(), "fypay");
		// The mkdirs result is ignored; it returns false when the directory already exists, which
		// is the normal case after the first call.
		root.mkdirs();
		return root.getAbsolutePath();
	}
}
