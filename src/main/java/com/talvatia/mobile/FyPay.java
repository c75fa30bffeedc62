/*
 * Entry point of the payment SDK. init starts fetching the payment page package into the root
 * directory and loads the gateway RSA key on a background thread. pay stores the merchant
 * callback, fills the shared order and opens the web activity on the local index page. init should
 * run before pay so the pages are on disk; pay does not check this. The gateway base URL comes
 * from a system property, and the HTTP and key-loading code use the same value.
 */
package com.talvatia.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.talvatia.mobile.activity.FyBaseActivity;
import com.talvatia.mobile.activity.FyWebActivity;
import com.talvatia.mobile.bean.MchantMsgBean;
import com.talvatia.mobile.bean.OrderBean;
import com.talvatia.mobile.util.AppConfig;
import com.talvatia.mobile.util.AppLibTask;
import com.talvatia.mobile.util.EncryptUtils;
import com.talvatia.mobile.util.ZipUtil;

/**
 * 支付SDK入口
 */
public final class FyPay {

	private static final String TAG = "FyPay";

	// 支付页面(本地页面包中)
	private static final String PAY_PAGE = "index.html";

	// 商户的支付结果回调
	public static FyPayCallBack fyPayCallBack;

	private static FyPay INSTANCE = new FyPay();

	/**
	 * Bound to the main looper, so AppLibTask's completion messages are handled on the UI thread;
	 * it only logs them and does not block or cancel a later pay call.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AppLibTask.THREAD_FINISHED) {
				Log.d(TAG, "支付页面更新完成");
			} else if (msg.what == AppLibTask.THREAD_ERROR) {
				Log.e(TAG, "支付页面更新失败");
			}
		}
	};

	private FyPay() {
	}

	public static FyPay getInstance() {
		return INSTANCE;
	}

	/**
	 * 支付网关地址: 系统属性 fypay.baseUrl
	 */
	public static String getBaseUrl() {
		// The default applies when the property is unset; HttpClient appends paths directly after
		// this value, so it must end with a slash.
		return System.getProperty("fypay.baseUrl", "http://127.0.0.1:18090/");
	}

	/**
	 * 初始化: 下载并解压支付页面包, 获取支付网关的RSA公钥
	 */
	public static void init(Context context) {
		// A separator is added because getRootPath returns the directory without a trailing one.
		String rootPath = ZipUtil.getRootPath(context) + "/";
		new AppLibTask(getBaseUrl() + AppConfig.New_WEB_FILE_NM, rootPath, AppConfig.New_WEB_FILE_NM, handler).execute();
		// The key is loaded on its own thread because it may make a blocking gateway request; a
		// failure is only logged, and rsaEncrypt loads again while the cached key is still null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EncryptUtils.loadPublicKey();
				} catch (Exception e) {
					Log.e(TAG, "获取公钥失败", e);
				}
			}
		}).start();
	}

	/**
	 * 调试环境: 可调试支付页面
	 */
	public static void setDev(boolean dev) {
		// The WebView debugging API exists only from KitKat on; on older versions the flag is
		// ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(dev);
		}
	}

	/**
	 * 发起银行卡支付: 填写订单, 打开支付页面
	 */
	public static void pay(Context context, MchantMsgBean mchantMsgBean, FyPayCallBack callBack) {
		// Kept in a static field so the payment activity can reach it; a second pay call replaces
		// the earlier callback.
		fyPayCallBack = callBack;
		// The order singleton is filled before the activity starts, so getOrderInfo returns this
		// order during the payment.
		OrderBean.getInstance().init(mchantMsgBean);
		Intent intent = new Intent(FyBaseActivity.ACTION_PAY);
		intent.setClass(context, FyWebActivity.class);
		intent.putExtra(FyWebActivity.KEY_URL, "file://" + ZipUtil.getRootPath(context) + "/"
				+ AppConfig.New_WEB_FILE_NM_FILE + "/" + PAY_PAGE);
		context.startActivity(intent);
	}

	/**
	 * @return 订单信息json
	 */
	public String getOrderInfo() {
		return OrderBean.getInstance().getOrderInfo();
	}
}
