/*
 * Holds one user's profile and account figures: identity and card details, three yes/no setup
 * flags, check-in state, points and four money totals. Most fields have only getters. Setters
 * exist just for the bank name, card number, trading-password flag and available balance, so only
 * those can be changed after the values are filled.
 */
package com.torsavo.boanjie.model;

/**
 * 用户信息
 */
public class UserInfoBean {

    /**
     * 用户id
     */
    private long id;
    /**
     * 手机号
     */
    private String mobilePhone;
    /**
     * 真实姓名
     */
    private String realName;
    /**
     * 银行名称
     */
    private String bankName;
    /**
     * 银行卡号
     */
    private String bankCardCode;
    /**
     * 是否绑定银行卡
     */
    private boolean isBandCard;
    /**
     * 是否实名认证
     */
    private boolean isIdentityVerified;
    /**
     * 是否设置交易密码
     */
    private boolean isTradersPwBinded;
    /**
     * 今天是否签到
     */
    private boolean sign;
    /**
     * 连续签到天数
     */
    private int signCount;
    /**
     * 积分
     */
    private double totalPoints;
    /**
     * 总资产
     */
    private double totalMoney;
    /**
     * 待收收益
     */
    private double investingIncome;
    /**
     * 累计收益
     */
    private double hasIncome;
    /**
     * 可用余额
     */
    private double balanceMoney;

    public long getId() {
        return id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Card fields can be overwritten through their setters; nothing ties them to isBandCard, so
     * changing them does not update that flag.
     */
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardCode() {
        return bankCardCode;
    }

    public void setBankCardCode(String bankCardCode) {
        this.bankCardCode = bankCardCode;
    }

    /**
     * Getter names keep the doubled "is" prefix from field names that already start with "is".
     */
    public boolean isIsBandCard() {
        return isBandCard;
    }

    public boolean isIsIdentityVerified() {
        return isIdentityVerified;
    }

    public boolean isIsTradersPwBinded() {
        return isTradersPwBinded;
    }

    /**
     * The only flag with a setter; the card and identity flags stay read-only.
     */
    public void setIsTradersPwBinded(boolean isTradersPwBinded) {
        this.isTradersPwBinded = isTradersPwBinded;
    }

    public boolean isSign() {
        return sign;
    }

    public int getSignCount() {
        return signCount;
    }

    public double getTotalPoints() {
        return totalPoints;
    }

    /**
     * The four money figures are independent doubles; none is computed from the others here.
     */
    public double getTotalMoney() {
        return totalMoney;
    }

    public double getInvestingIncome() {
        return investingIncome;
    }

    public double getHasIncome() {
        return hasIncome;
    }

    public double getBalanceMoney() {
        return balanceMoney;
    }

    /**
     * Overwrites the stored balance directly, with no check against totalMoney.
     */
    public void setBalanceMoney(double balanceMoney) {
        this.balanceMoney = balanceMoney;
    }
}
