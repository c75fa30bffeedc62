/*
 * Common part of the response models here: a success flag and a status object, with subclasses
 * adding their own payload. RechargeActivity checks isSuccess before reading the status code.
 */
package com.torsavo.boanjie.model;

/**
 * 接口返回的公共部分
 */
public class BaseBean {

    /**
     * 是否成功
     */
    private boolean success;
    /**
     * 响应状态
     */
    private ResponseStatusBean responseStatus;

    public boolean isSuccess() {
        return success;
    }

    public ResponseStatusBean getResponseStatus() {
        return responseStatus;
    }
}
