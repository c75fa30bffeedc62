/*
 * Reads two device identifiers, returning an empty string instead of null so callers can place
 * them straight into request data.
 */
package com.talvatia.mobile;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 获取设备信息
 */
public class GetDevicInformation {

	/**
	 * @return 设备WiFi的MAC地址
	 */
	public static String getDevMac(Context context) {
		try {
			// The application context is used for the Wi-Fi service; any exception while reading,
			// such as a missing service, yields an empty string.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return 设备标识(ANDROID_ID)
	 */
	public static String getDevSn(Context context) {
		// Settings can return null for ANDROID_ID, which is mapped to an empty string.
		String sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return sn == null ? "" : sn;
	}
}
