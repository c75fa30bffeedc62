package com.torsavo.boanjie.model;

/**
 * 发送验证码
 */
public class SendConfirmCodeBean extends BaseBean {
}
