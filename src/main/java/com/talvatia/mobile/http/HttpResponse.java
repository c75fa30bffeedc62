/*
 * Status and body pair returned by HttpClient.post, unchanged after construction; status 0 with
 * null content means no response was received.
 */
package com.talvatia.mobile.http;

/**
 * 请求响应
 */
public class HttpResponse {

	// http状态码, 0表示没有响应
	private int httpStatus;

	// 响应报文
	private String content;

	public HttpResponse(int httpStatus, String content) {
		this.httpStatus = httpStatus;
		this.content = content;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public String getContent() {
		return content;
	}
}
