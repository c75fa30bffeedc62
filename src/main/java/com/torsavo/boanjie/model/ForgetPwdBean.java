/*
 * Wraps the user info returned when the login password is reset; it is null if that object is
 * absent.
 */
package com.torsavo.boanjie.model;

/**
 * 找回登录密码
 */
public class ForgetPwdBean extends BaseBean {

    /**
     * 用户信息
     */
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}
