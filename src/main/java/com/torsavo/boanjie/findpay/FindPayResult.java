/*
 * Mutable holder for one FindPay response: message, extras map, status code, title, description,
 * signature, content stream and raw JSON. Only message and extras have getters; the other fields
 * are set through setters or keep their defaults. Title and description start as empty strings,
 * while the stream, JSON, extras and signature start as null.
 */
package com.torsavo.boanjie.findpay;

import java.io.InputStream;

import org.json.JSONObject;

final public class FindPayResult {

    // 提示消息
    private String message;

    // 扩展参数
    private FindPayMap extras;

    // 状态码
    private int statusCode;

    // 标题
    private String title = "";

    // 内容
    private String description = "";

    // 签名
    private String signature;

    // 内容输入流
    private InputStream stream = null;

    // 返回报文
    private JSONObject json;

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FindPayMap getExtras() {
        return extras;
    }

    public void setExtras(FindPayMap extras) {
        this.extras = extras;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The stream is stored as given; nothing here reads or closes it.
     */
    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
