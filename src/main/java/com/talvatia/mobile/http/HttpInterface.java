/*
 * Callback pair used by HttpClient; both methods are invoked on the main thread.
 */
package com.talvatia.mobile.http;

/**
 * 请求回调(主线程)
 */
public interface HttpInterface {

	public void requestSuccess(HttpResponse httpResponse);

	public void requestFailed(HttpResponse httpResponse);
}
