/*
 * Plain holder for one payment request: merchant number, signing key, version, order id and
 * amount, plus the payer's identity and card details. It does no checking or conversion. Every
 * field starts null, and each getter returns exactly what its setter last stored, so callers must
 * fill whatever the pay flow reads before handing the bean over.
 */
package com.talvatia.mobile.bean;

/**
 * 商户订单信息
 */
public class MchantMsgBean {

	/**
	 * The test sets this and later finds the same string handed to the page as the order's key
	 * field.
	 */
	private String signKey;// 商户密钥

	/**
	 * A whole number of fen held as text: the test sets "1234" and the page receives money
	 * "12.34".
	 */
	private String amt;// 交易金额(分)

	private String sdkVersion;// 版本号

	private String mchntCd;// 商户号

	private String orderId;// 商户订单号

	private String userId;// 用户编号

	private String cardNo;// 银行卡号

	private String userName;// 姓名

	private String IDNo;// 证件号

	private String IDcardType;// 证件类型

	private String payType;// 支付类型

	private String bankName;// 银行名称

	private String cardType;// 卡类型

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getMchntCd() {
		return mchntCd;
	}

	public void setMchntCd(String mchntCd) {
		this.mchntCd = mchntCd;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIDNo() {
		return IDNo;
	}

	public void setIDNo(String IDNo) {
		this.IDNo = IDNo;
	}

	public String getIDcardType() {
		return IDcardType;
	}

	public void setIDcardType(String IDcardType) {
		this.IDcardType = IDcardType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}
