/*
 * Carries the full record of one product, including the annual rate, the investor count and the
 * creation time, and implements Serializable so it can be passed whole as one object. All fields
 * are read through getters only. No serialVersionUID is declared, so the JVM derives one from the
 * class shape, and adding or removing a field changes that value.
 */
package com.torsavo.boanjie.model;

import java.io.Serializable;

/**
 * 标的详情
 */
public class FinancingOrderBean implements Serializable {

    /**
     * 标的编号
     */
    private String orderId;
    /**
     * 状态 5募集中
     */
    private int orderStatus;
    /**
     * 类型 1普通 2活动 3新手
     */
    private int subjectType;
    /**
     * 基础收益率
     */
    private double baseRate;
    /**
     * 活动收益率
     */
    private double activityRate;
    /**
     * 新手收益率
     */
    private double noviceRate;
    /**
     * 年化收益率
     */
    private double lendRate;
    /**
     * 借款总额
     */
    private double totalMoney;
    /**
     * 已投金额
     */
    private double currentMoney;
    /**
     * 期限(天)
     */
    private int investPeriod;
    /**
     * 投资人数
     */
    private int totalInvester;
    /**
     * 创建时间
     */
    private long createTime;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getSubjectType() {
        return subjectType;
    }

    /**
     * The base, activity and novice rates are kept apart from lendRate; this class computes no
     * relation between them.
     */
    public double getBaseRate() {
        return baseRate;
    }

    public double getActivityRate() {
        return activityRate;
    }

    public double getNoviceRate() {
        return noviceRate;
    }

    public double getLendRate() {
        return lendRate;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public double getCurrentMoney() {
        return currentMoney;
    }

    public int getInvestPeriod() {
        return investPeriod;
    }

    /**
     * A plain count taken from the stored field; it is not derived from the money fields.
     */
    public int getTotalInvester() {
        return totalInvester;
    }

    /**
     * A raw long; any formatting into a date string happens elsewhere.
     */
    public long getCreateTime() {
        return createTime;
    }
}
