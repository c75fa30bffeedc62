/*
 * Holds the single current payment order. init copies a merchant message into string fields,
 * passing each value through FyUtil.notNullValue. checkReqInfo confirms that the required fields
 * are non-empty, and getOrderInfo serializes them to JSON. The activities send mBundle along with
 * each result they report to FyPay.fyPayCallBack.
 */
package com.talvatia.mobile.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.talvatia.mobile.util.AppConfig;
import com.talvatia.mobile.util.FyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单bean
 * @ClassName: OrderBean.java
 */
public final class OrderBean {
	
	private  String version;// 版本号
	
	private  String mchntCd;// 商户号
	
	private  String orderNo;// 订单号
	
	private  String name;
	
	private  String idCard;
	
	private  String mchntOrderId;
	
	private  String userId;
	
	private  String cardno;
	
	private  String cardType;
	
	private  String idcardtype;
	
	private  String paytype;
	
	private  String money;
	
	private  String yuan;
	
	private  String bankname;
	
	private  String key;
	
	private Bundle mBundle;
	
	/**
	 * getInstance creates this lazily, and nothing here resets it to null.
	 */
	private static OrderBean INSTANCE = null;
	
	/**
	 * 单例初始化
	 */
	private static synchronized void syncInit() {
		// The check is repeated under the class lock, so two threads racing past the
		// unsynchronized check in getInstance still create only one instance.
		if (INSTANCE == null) {
			INSTANCE = new OrderBean();
			INSTANCE.mBundle = new Bundle();
		}
	}
	
	/**
	 *获取订单实例
	 */
	public static OrderBean getInstance() {
		if (INSTANCE == null) {
			syncInit();
		}
		return INSTANCE;
	}
	
	/**
	 * 初始化
	 * @param mchntMsgBean 商户信息
	 */
	public void init(MchantMsgBean mchntMsgBean) {
		// This clears the shared instance, which is this object when reached through getInstance,
		// before the fields are overwritten.
		OrderBean.getInstance().clear();
		
		key = FyUtil.notNullValue(mchntMsgBean.getSignKey());
		
		money = FyUtil.notNullValue(mchntMsgBean.getAmt());
		
		version = FyUtil.notNullValue(mchntMsgBean.getSdkVersion());
		
		mchntCd = FyUtil.notNullValue(mchntMsgBean.getMchntCd());
		
		bankname = FyUtil.notNullValue(mchntMsgBean.getBankName());
		
		orderNo = FyUtil.notNullValue(mchntMsgBean.getOrderId());
		
		// orderNo and mchntOrderId both take the merchant's order id.
		mchntOrderId = FyUtil.notNullValue(mchntMsgBean.getOrderId());
		
		userId = FyUtil.notNullValue(mchntMsgBean.getUserId());
		
		cardno = FyUtil.notNullValue(mchntMsgBean.getCardNo());
		
		name = FyUtil.notNullValue(mchntMsgBean.getUserName());
		
		idCard = FyUtil.notNullValue(mchntMsgBean.getIDNo());
		
		cardType = FyUtil.notNullValue(mchntMsgBean.getCardType());
		
		idcardtype = FyUtil.notNullValue(mchntMsgBean.getIDcardType());
		
		paytype = FyUtil.notNullValue(mchntMsgBean.getPayType());
	}
	
	 /**
	  * 初始化数据
	  */
	public void clear() {
		// key, money and paytype are left unchanged here; init overwrites all three.
		version = "";
		mchntCd = "";
		orderNo = "";
		name = "";
		idCard = "";
		mchntOrderId = "";
		userId = "";
		cardno = "";
		idcardtype = "";
		bankname = "";
		cardType = "";
		// The bundle contents are dropped too, so entries from an earlier order don't reach the
		// next callback.
		mBundle.clear();
	}
	
	/**
	 * @return 返回付游支付所需信息的json字符串
	 */
	public String getOrderInfo() {
        JSONObject obj = new JSONObject();
        try {
			obj.put("version", version);
			obj.put("mchntCd", mchntCd);
			obj.put("orderNo", orderNo);
			obj.put("mchntOrderId", mchntOrderId);
			obj.put("userId", userId);
			obj.put("cardno", cardno);
			obj.put("cardType", cardType);
			obj.put("idCard", idCard);
			obj.put("name", name);
			obj.put("paytype", paytype);
			// money is stored as given and passes through AppConfig.Fen2Yuan only at
			// serialization.
			obj.put("money", AppConfig.Fen2Yuan(money));
			obj.put("bankname", bankname);
			obj.put("idcardtype", idcardtype);
			obj.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return obj.toString();
    }
	
	/**
	 * 检测各个字段是否为空，若有字段为空值则返回假
	 * @return 布尔值
	 */
	public boolean checkReqInfo() {
        boolean flag = true;
        // key and yuan are not checked here, and any single empty field makes the whole order
        // invalid.
        if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(version) || TextUtils.isEmpty(mchntCd) 
        		|| TextUtils.isEmpty(mchntOrderId) || TextUtils.isEmpty(userId) 
        		|| TextUtils.isEmpty(cardno) || TextUtils.isEmpty(cardType) || TextUtils.isEmpty(idCard) ||
                TextUtils.isEmpty(name) || TextUtils.isEmpty(idcardtype) || TextUtils.isEmpty(paytype)
                || TextUtils.isEmpty(money) || TextUtils.isEmpty(bankname)) {
            flag = false;
        }
        return flag;
    }
	
	public Bundle getmBundle() {
		return mBundle;
	}
	
	/**
	 * @return 返回订单类型
	 */
	public String getType() {
		// The order type returned is the card type field.
		return cardType;
	}
	
}
