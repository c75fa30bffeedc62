/*
 * Hosts the payment web page in a WebView and bridges it to native code. The page URL comes from
 * the KEY_URL extra. A JsPlugin exposed as "fypay" lets the page call back into this activity
 * through the JSCallBack methods, which report results to FyPay.fyPayCallBack and finish. Calls
 * from native code to the page go the other way by loading javascript: URLs, and back-key presses
 * are sent this way too.
 */
package com.talvatia.mobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.bean.OrderBean;
import com.talvatia.mobile.plugin.JsPlugin;
import com.talvatia.mobile.util.DialogUtils;
import com.talvatia.mobile.view.FyWebView;
import com.talvatia.mobile.view.WebViewLayout;

/**
 * 基于webview的支付界面
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class FyWebActivity extends FyBaseActivity implements JsPlugin.JSCallBack {
	// html页面url的key
	public static final String KEY_URL = "key_url";

	private WebViewLayout layout;
	private JsPlugin jsInterface;
	private FyWebView webView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new WebViewLayout(this);
		setContentView(layout);
		initWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on every resume, including the first one after onCreate, so a connection
		// lost while paused closes the screen.
		if (!checkNetwork()) {
    		// 		网络不可用、关闭WebViewActivity
    		finish();
    	}
	}

	/**
	 * webView的初始化
	 */
	private void initWebView() {
		webView = (FyWebView)layout.getWebView();
		WebSettings ws = webView.getSettings();
		ws.setAllowFileAccessFromFileURLs(true);
		//关闭webview中缓存
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//与js交换信息的接口对象
		jsInterface = new JsPlugin(FyWebActivity.this);
		jsInterface.setJsCallBack(this);
		webView.addJavascriptInterface(jsInterface, "fypay");
		String url = getIntent().getExtras().getString(KEY_URL);
		//加载需要显示的网页
		webView.loadUrl(url);
		//设置WebViewClient类
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error aborts the load instead of proceeding.
				handler.cancel();// 拒绝无效证书
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the back key is consumed. It is handed to the page's PageManager.back, so the page
		// decides whether to navigate or exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadJsFunction("PageManager.back");
			handled = true;
		} 
		return handled;
	}

	@Override
	public void loadJsFunction(String js) {
		webView.loadUrl("javascript:" + js + "()");
		
	}

	@Override
	public void loadJsFunction(String js, boolean flag) {
		webView.loadUrl("javascript:" + js + "(" + flag + ")");
	}

	@Override
	public void loadJsFunction(String jsMethod, String result) {
		// Backslashes are escaped before single quotes so the added quote escapes aren't doubled.
		// For example, a'b\c becomes 'a\'b\\c'. Escaping quotes first would turn a' into a\\', and
		// that would end the string early.
		webView.loadUrl("javascript:" + jsMethod + "('" + result.replace("\\", "\\\\").replace("'", "\\'") + "')");
	}

	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void giveUpPay() {
		super.giveUpPay();
	}
	
	@Override
	public void paySuccess() {
		if (FyPay.fyPayCallBack != null) {
			// Success reports "0000" with the order bundle, unlike the "0001" cancel code.
			FyPay.fyPayCallBack.onPayComplete("0000", " 支付成功", OrderBean.getInstance().getmBundle());
		}
		this.finish();
	}

	@Override
	public void exit(String message) {
		// A null or whitespace-only message closes the screen silently. Otherwise the message is
		// shown, and the activity closes when the dialog button is pressed.
		if (message == null || message.trim().length() == 0) {
			finish();
		} else {
			DialogUtils.showDialog(this, message, "支付失败",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}

	}

	@Override
	public void paySuccess(String message) {
		if (FyPay.fyPayCallBack != null) {
			// This overload forwards only the page's raw message through onPayBackMessage, without
			// a result code or bundle.
			FyPay.fyPayCallBack.onPayBackMessage(message);
		}
		this.finish();
	}

}
