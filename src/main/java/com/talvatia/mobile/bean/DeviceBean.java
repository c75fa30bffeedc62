/*
 * Holds device details that are set one by one and serialises them as a single-line JSON object
 * through toString.
 */
package com.talvatia.mobile.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息bean
 */
public class DeviceBean {

	private String devMac;// 设备MAC地址

	private String devModel;// 设备型号

	private String devSn;// 设备标识

	private String sysVersion;// 系统版本

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	/**
	 * @return 设备信息的json字符串(单行)
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so unset fields are left out of
			// the output rather than written as null.
			obj.put("devMac", devMac);
			obj.put("devModel", devModel);
			obj.put("devSn", devSn);
			obj.put("sysVersion", sysVersion);
		} catch (JSONException e) {
			// The exception is only printed; the keys added before the failure still appear in the
			// returned string.
			e.printStackTrace();
		}
		return obj.toString();
	}
}
