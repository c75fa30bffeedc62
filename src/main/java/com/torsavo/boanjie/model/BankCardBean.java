package com.torsavo.boanjie.model;

/**
 * 绑定银行卡
 */
public class BankCardBean extends BaseBean {
}
