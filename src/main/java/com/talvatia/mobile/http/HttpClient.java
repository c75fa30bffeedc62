/*
 * Posts form-encoded requests to the payment gateway. post does the blocking exchange and returns
 * an HttpResponse instead of throwing. getXMLWithPostUrl runs post on a new thread and hands the
 * result to HttpInterface on the main thread. Paths are appended to FyPay's base URL.
 */
package com.talvatia.mobile.http;

import android.os.Handler;
import android.os.Looper;

import com.talvatia.mobile.FyPay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付网关请求
 */
public class HttpClient {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * 异步post请求, 响应为xml报文, 在主线程回调
	 * @param url 相对支付网关地址的路径
	 */
	public static void getXMLWithPostUrl(final String url, final HashMap<String, String> params, final HttpInterface hp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpResponse response = post(url, params);
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// Only status 200 counts as success; redirects, error codes and status 0
						// from a failed exchange all go to requestFailed.
						if (response.getHttpStatus() == HttpURLConnection.HTTP_OK) {
							hp.requestSuccess(response);
						} else {
							hp.requestFailed(response);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 同步post表单请求
	 * @param url 相对支付网关地址的路径
	 */
	public static HttpResponse post(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Keys and values are URL-encoded as UTF-8 and joined with '&'; for example a=1 and
			// b="x y" give a=1&b=x+y, in HashMap iteration order. A null value makes encode throw,
			// which ends in status 0.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(FyPay.getBaseUrl() + url).openConnection();
			// Ten-second limits, one for connecting and one for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from getErrorStream, which may be null, in which
			// case the body is empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				in.close();
			}
			return new HttpResponse(status, bytes.toString("UTF-8"));
		} catch (Exception e) {
			// Status 0 with null content marks an exchange that failed, such as a timeout or a bad
			// URL; callers must check the status before using the content.
			return new HttpResponse(0, null);
		} finally {
			if (conn != null) {
				// Runs on every path, including the failure return.
				conn.disconnect();
			}
		}
	}
}
