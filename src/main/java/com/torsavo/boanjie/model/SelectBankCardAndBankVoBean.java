/*
 * Describes the bank card in use, with its number, bank name and per-transaction and per-day
 * limits. It is Serializable, and every field has a getter and a setter. No serialVersionUID is
 * declared, so changing the fields changes the computed one.
 */
package com.torsavo.boanjie.model;

import java.io.Serializable;

/**
 * 用户正在使用的银行卡
 */
public class SelectBankCardAndBankVoBean implements Serializable {

    /**
     * 银行卡号
     */
    private String cardCode;
    /**
     * 银行名称
     */
    private String bankName;
    /**
     * 单笔限额
     */
    private double singleQuota;
    /**
     * 单日限额
     */
    private double singleDayLimit;

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * The per-transaction limit; nothing here checks it against singleDayLimit or enforces either
     * limit.
     */
    public double getSingleQuota() {
        return singleQuota;
    }

    public void setSingleQuota(double singleQuota) {
        this.singleQuota = singleQuota;
    }

    public double getSingleDayLimit() {
        return singleDayLimit;
    }

    public void setSingleDayLimit(double singleDayLimit) {
        this.singleDayLimit = singleDayLimit;
    }
}
