package com.torsavo.boanjie.model;

/**
 * 修改交易密码
 */
public class ModifyTradingPwdBean extends BaseBean {
}
