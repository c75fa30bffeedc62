/*
 * Reports the active network's ConnectivityManager type, or -1 when there is no network.
 */
package com.talvatia.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * @return 当前网络类型(ConnectivityManager.TYPE_*), 无网络返回-1
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is not yet connected also gives -1, the same result as no
		// network.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
