/*
 * Plain string holder for a payment result: response code, message, merchant order id, amount and
 * the card value. FuYouResultHandler fills it while parsing XML, and no field is converted to a
 * number. Setters return this so they chain, and toString prints all five fields in one line.
 */
package com.torsavo.boanjie.model;

public class FuYouResultBean {
    /**
     * 响应码
     */
    private String responseCode;
    /**
     * 响应信息
     */
    private String responseMsg;
    /**
     * 商家订单号
     */
    private String mchntOrderid;
    /**
     * 交易金额
     */
    private String amt;
    /**
     * 银行卡号
     */
    private String bankCode;

    /**
     * Every field stays null until its setter is called.
     */
    public FuYouResultBean() {
    }

    public String getResponseCode() {
        return responseCode;
    }

    public FuYouResultBean setResponseCode(String responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public FuYouResultBean setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
        return this;
    }

    public String getMchntOrderid() {
        return mchntOrderid;
    }

    public FuYouResultBean setMchntOrderid(String mchntOrderid) {
        this.mchntOrderid = mchntOrderid;
        return this;
    }

    public String getAmt() {
        return amt;
    }

    public FuYouResultBean setAmt(String amt) {
        this.amt = amt;
        return this;
    }

    public String getBankCode() {
        return bankCode;
    }

    public FuYouResultBean setBankCode(String bankCode) {
        this.bankCode = bankCode;
        return this;
    }

    @Override
    public String toString() {
        return "FuYouResultBean{" +
                "responseCode='" + responseCode + '\'' +
                ", responseMsg='" + responseMsg + '\'' +
                ", mchntOrderid='" + mchntOrderid + '\'' +
                ", amt='" + amt + '\'' +
                ", bankCode='" + bankCode + '\'' +
                '}';
    }
}
