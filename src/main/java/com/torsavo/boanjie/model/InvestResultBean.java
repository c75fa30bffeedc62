package com.torsavo.boanjie.model;

/**
 * 支付订单
 */
public class InvestResultBean extends BaseBean {
}
