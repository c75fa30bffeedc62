/*
 * Base for screens that post requests through HttpClient and receive the results through
 * HttpInterface, with a shared failure dialog.
 */
package com.talvatia.mobile.activity;

import android.os.Bundle;

import com.talvatia.mobile.http.HttpClient;
import com.talvatia.mobile.http.HttpInterface;
import com.talvatia.mobile.http.HttpResponse;
import com.talvatia.mobile.util.DialogUtils;

import java.util.HashMap;

public abstract class HttpRequestActivity extends FyBaseActivity implements HttpInterface {
	
	protected enum REQUEST_TYPE {QUERY, PAY};
	protected REQUEST_TYPE reqType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void requestFailed(HttpResponse httpResponse) {
		// Status 0 is shown as a network failure, and any other status is shown with its code; for
		// example, 500 gives 请求失败，错误代码:500.
		DialogUtils.showDialog(this, httpResponse.getHttpStatus() == 0 ? "请求失败，网络不给力" : "请求失败，错误代码:" + httpResponse.getHttpStatus());
    }
	
	
	/**
	 * post请求具体执行者
	 * @param url 请求的url
	 * @param params 请求参数
	 * @param hp 实现了HttpInterface接口的对象
	 * @param charset 字符串编码格式
	 */
	protected final void sendRequest(String url, HashMap<String, String> params, HttpRequestActivity hp, String charset) {
		// With no connection, checkNetwork already shows a toast and nothing is sent, so hp gets
		// no callback at all.
		if (checkNetwork()) {
			// 网络可用
			HttpClient.getXMLWithPostUrl(url, params, hp);
		}
	}
	
}
