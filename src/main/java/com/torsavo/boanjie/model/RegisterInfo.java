/*
 * Wraps the user info returned by registration; it is null when that object is absent.
 */
package com.torsavo.boanjie.model;

/**
 * 注册
 */
public class RegisterInfo extends BaseBean {

    /**
     * 用户信息
     */
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}
