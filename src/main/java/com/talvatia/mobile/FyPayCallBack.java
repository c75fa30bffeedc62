package com.talvatia.mobile;

import android.os.Bundle;

/**
 * 支付结果回调
 */
public interface FyPayCallBack {
	/**
	 * 支付完成(用户取消时 rspCode 为 0001)
	 */
	public void onPayComplete(String rspCode, String rspDesc, Bundle extraData);

	/**
	 * 支付页面返回的结果报文
	 */
	public void onPayBackMessage(String msg);
}
