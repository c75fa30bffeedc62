/*
 * Serializable holder for a user's recorded day count, sign-in score, signed-in flag and the bank
 * card bean currently in use. Each setter returns the same object, so calls chain, e.g. new
 * ExtraInfo().setCountDays(3).setSign(true).
 */
package com.torsavo.boanjie.model;

import com.torsavo.boanjie.base.EmptyBase;

import java.io.Serializable;

public class ExtraInfo extends EmptyBase implements Serializable {

    /**
     * 已记录天数
     */
    private int countDays;
    /**
     * 签到积分
     */
    private double scores;
    /**
     * 是否签到
     */
    private boolean isSign;
    /**
     * 查询用户正在使用的银行卡
     */
    private SelectBankCardAndBankVoBean selectBankCardAndBankVoBean;

    public int getCountDays() {
        return countDays;
    }

    public ExtraInfo setCountDays(int countDays) {
        this.countDays = countDays;
        return this;
    }

    public double getScores() {
        return scores;
    }

    public ExtraInfo setScores(double scores) {
        this.scores = scores;
        return this;
    }

    public SelectBankCardAndBankVoBean getSelectBankCardAndBankVoBean() {
        return selectBankCardAndBankVoBean;
    }

    public ExtraInfo setSelectBankCardAndBankVoBean(SelectBankCardAndBankVoBean selectBankCardAndBankVoBean) {
        this.selectBankCardAndBankVoBean = selectBankCardAndBankVoBean;
        return this;
    }

    public boolean isSign() {
        return isSign;
    }

    /**
     * The boolean field is named isSign, so its accessors are isSign() and setSign().
     */
    public ExtraInfo setSign(boolean sign) {
        isSign = sign;
        return this;
    }
}
