/*
 * Wraps the user info returned by the user query; it is null when that object is absent.
 */
package com.torsavo.boanjie.model;

/**
 * 查询用户信息
 */
public class UserBean extends BaseBean {

    /**
     * 用户信息
     */
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}
