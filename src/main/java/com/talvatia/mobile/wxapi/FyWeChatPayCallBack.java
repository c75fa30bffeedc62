package com.talvatia.mobile.wxapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * <h1>代理接口</h1>
 * 
 * <h2>功能</h2>
 * 微信支付产生响应后的接口
 * 
 */
public interface FyWeChatPayCallBack {
		/**
		 * 获取到响应时调用
		 */
		public void onWeChatPayComplete(String result,String des,PayReq payReq) ;
}
