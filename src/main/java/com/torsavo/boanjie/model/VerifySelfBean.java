package com.torsavo.boanjie.model;

/**
 * 身份验证
 */
public class VerifySelfBean extends BaseBean {
}
