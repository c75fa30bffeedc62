package com.torsavo.boanjie.model;

/**
 * 设置交易密码
 */
public class SetTradingPwdBean extends BaseBean {
}
