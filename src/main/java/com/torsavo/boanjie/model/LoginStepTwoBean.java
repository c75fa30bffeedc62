/*
 * Wraps the user info returned by the login step; it is null when the response has no user object.
 */
package com.torsavo.boanjie.model;

/**
 * 登录
 */
public class LoginStepTwoBean extends BaseBean {

    /**
     * 用户信息
     */
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}
