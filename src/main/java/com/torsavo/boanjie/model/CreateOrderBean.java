/*
 * Order-creation response: BaseBean's status plus the order code and pay code, which have getters
 * but no setters.
 */
package com.torsavo.boanjie.model;

/**
 * 创建订单
 */
public class CreateOrderBean extends BaseBean {

    /**
     * 订单号
     */
    private String orderCode;
    /**
     * 支付码
     */
    private String payCode;

    public String getOrderCode() {
        return orderCode;
    }

    public String getPayCode() {
        return payCode;
    }
}
