package com.torsavo.boanjie.model;

/**
 * 修改登录密码
 */
public class ModifyLoginPwdBean extends BaseBean {
}
