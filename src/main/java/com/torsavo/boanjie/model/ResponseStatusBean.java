/*
 * Code and message pair from a response's responseStatus object. ApiClient and the payment list
 * treat code "00" as success and show the message as a toast for other codes. Setters return this
 * so they chain.
 */
package com.torsavo.boanjie.model;

public class ResponseStatusBean {
    /**
     * 状态码
     */
    private String code;
    /**
     * 描述
     */
    private String message;

    public ResponseStatusBean() {

    }

    public String getCode() {
        return code;
    }

    public ResponseStatusBean setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ResponseStatusBean setMessage(String message) {
        this.message = message;
        return this;
    }
}
