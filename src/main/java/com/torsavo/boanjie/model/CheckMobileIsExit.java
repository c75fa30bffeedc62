/*
 * Response model reporting whether a mobile number is already registered.
 */
package com.torsavo.boanjie.model;

/**
 * 检查手机号是否已注册
 */
public class CheckMobileIsExit extends BaseBean {

    /**
     * 手机号是否已注册
     */
    private boolean isExist;

    public boolean isIsExist() {
        return isExist;
    }
}
