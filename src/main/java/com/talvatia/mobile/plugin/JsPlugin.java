/*
 * Bridges a payment web page and native code. Each method marked @JavascriptInterface is called
 * from page script, posts its work to the main thread through mHandler, and answers by having
 * jsCallBack run JavaScript or end the payment flow. Outgoing data is either encrypted (DES with
 * an RSA-sealed key) or summarized as MD5 digests of the local web files and the sign text. encry
 * and getCmtInfo use jsCallBack without a null check, so setJsCallBack must run before the page
 * calls them.
 */
package com.talvatia.mobile.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.GetDevicInformation;
import com.talvatia.mobile.activity.FyWebActivity;
import com.talvatia.mobile.bean.DeviceBean;
import com.talvatia.mobile.util.Base64;
import com.talvatia.mobile.util.DESUtils;
import com.talvatia.mobile.util.EncryptUtils;
import com.talvatia.mobile.util.KeyUtilRandom;
import com.talvatia.mobile.util.MD5Util;
import com.talvatia.mobile.util.ZipUtil;
import com.talvatia.mobile.view.KeyBoardView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class JsPlugin {

	/**
	 * Bound to the context's main looper, so every posted Runnable runs on the UI thread, where
	 * WebView calls like loadUrl must be made; JavascriptInterface methods themselves are invoked
	 * on a background thread.
	 */
	private Handler mHandler;
	public static final String jsInterfaceName = "fypay";
	private JSCallBack jsCallBack;
	private Context mContext;
	/**
	 * Shared scratch list: processLocalFileMac clears it and getFile only appends to it, so only
	 * that clear keeps repeated calls from piling up entries.
	 */
	private List mFileList = new ArrayList();
	/**
	 * mMd5s accumulates per-file digests and mMAC is that text with "null" removed; both persist
	 * between calls.
	 */
	private String mMAC;
	private String mMd5;
	private String mMd5s;

	public JsPlugin(Context context) {
		this.mContext = context;
		mHandler = new Handler(mContext.getMainLooper());
	}

	public void setJsCallBack(JSCallBack jsCallBack) {
		this.jsCallBack = jsCallBack;
	}

	/**
	 * 合并数组
	 * 
	 * @param a
	 *            数组
	 * @param b
	 *            数组
	 * @return 返回合并后的数组
	 * */
	public static byte[] arraycat(byte[] a, byte[] b) {
		// Result stays null when both inputs are null or empty; otherwise a's bytes come first and
		// b's follow at offset aLen, e.g. 3 bytes and 2 bytes give a 5-byte array with b starting
		// at index 3.
		byte[] result = null;
		int aLen = 0;
		int bLen = 0;
		if (a != null) {
			aLen = a.length;
		}
		if (b != null) {
			bLen = b.length;
		}
		if ((aLen + bLen) > 0) {
			result = new byte[aLen + bLen];
		}
		if (aLen > 0) {
			System.arraycopy(a, 0, result, 0, aLen);
		}
		if (bLen > 0) {
			System.arraycopy(b, 0, result, aLen, bLen);
		}
		return result;
	}

	@JavascriptInterface
	public void encry(final String url, final String data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A fresh 8-character key per call encrypts the data with DES, and only the
					// key is RSA-encrypted, so the receiver must recover the key before the data.
					String key = KeyUtilRandom.getRandom(8, KeyUtilRandom.TYPE.LETTER_CAPITAL_NUMBER_SIGN);
					String encryptedData = DESUtils.encryptDES(data, key);
					String encryptedKey = EncryptUtils.rsaEncrypt(key);

					byte[] encryptedDataBytes = Base64.decode(encryptedData);
					byte[] encryptedKeyBytes = Base64.decode(encryptedKey);
					// Envelope layout is the DES ciphertext bytes followed directly by the
					// RSA-encrypted key bytes, re-encoded as one Base64 string.
					byte[] envelope = JsPlugin.arraycat(encryptedDataBytes, encryptedKeyBytes);
					// Values are wrapped in single quotes to form JavaScript string literals in
					// the payOrder.sendPost call.
					String mUrl = "'" + url + "'";
					String mParam = "'" + Base64.encode(envelope) + "'";
					jsCallBack.loadUrl("javascript:payOrder.sendPost(" + mUrl + "," + mParam + ")");
				} catch (Exception e) {
					e.printStackTrace();
					jsCallBack.exit("网络异常，支付失败");
				}
			}
		});
	}

	@JavascriptInterface
	public void getCmtInfo(final String signSrc) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DeviceBean deviceInfo = new DeviceBean();
				deviceInfo.setDevMac(GetDevicInformation.getDevMac(JsPlugin.this.mContext));
				deviceInfo.setDevModel(Build.MANUFACTURER + Build.MODEL);
				deviceInfo.setDevSn(GetDevicInformation.getDevSn(JsPlugin.this.mContext));
				deviceInfo.setSysVersion(Build.VERSION.RELEASE);
				// Each argument is quoted as a JavaScript string; the file digest and signature
				// are computed here on the main thread before the single payOrder.payWithBankCard
				// call.
				String deviceArg = "'" + deviceInfo.toString() + "'";
				String fileMacArg = "'" + processLocalFileMac() + "'";
				String signArg = "'" + processSign(signSrc) + "'";
				jsCallBack.loadUrl("javascript:payOrder.payWithBankCard(" + deviceArg + "," + fileMacArg + "," + signArg + ")");
			}
		});
	}

	protected String processSign(String signSrc) {
		return EncryptUtils.md5Encrypt(signSrc);
	}

	protected String processLocalFileMac() {
		String rootPath = ZipUtil.getRootPath(mContext);
		File zipFile = new File(rootPath, "mobilepaysdk.zip");
		// Clearing first matters because getFile only appends to mFileList.
		mFileList.clear();
		mMd5s = "";
		List fileList = getFile(zipFile);
		for (int i = 0; i < fileList.size(); i++) {
			// Each file's MD5 text is appended in list order, so the result depends on the order
			// File.listFiles returns; string concatenation writes a null digest as "null", which
			// the next line strips.
			mMd5 = MD5Util.getFileMD5((File) fileList.get(i));
			mMd5s += mMd5;
			mMAC = mMd5s.replaceAll("null", "").trim();
		}
		// The combined hex text is hashed once more, giving one MD5 for the whole tree.
		return EncryptUtils.md5Encrypt(mMAC);
	}

	public List getFile(File F) {
		// Walks the root from ZipUtil.getRootPath rather than its argument, up to three levels
		// deep: a subdirectory's contents are added before the subdirectory itself, and
		// directories at the third level are added but not entered.
		File root = new File(ZipUtil.getRootPath(mContext));
		// listFiles returns null when the root is missing or not a directory, and the loop then
		// throws.
		File[] listFiles = root.listFiles();
		for (File child : listFiles) {
			if (child.isDirectory()) {
				for (File grandchild : child.listFiles()) {
					if (grandchild.isDirectory()) {
						for (File greatGrandchild : grandchild.listFiles()) {
							mFileList.add(greatGrandchild);
						}
					}
					mFileList.add(grandchild);
				}
			}
			mFileList.add(child);
		}
		return mFileList;
	}

	@JavascriptInterface
	public void getOrderBaseInfo(final String functionName) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (jsCallBack != null) {
					// Passes FyPay's current order info to the page function named by
					// functionName; like the other relays it does nothing when no callback is set.
					jsCallBack.loadJsFunction(functionName, FyPay.getInstance().getOrderInfo());
				}
			}
		});

	}

	@JavascriptInterface
	public void giveUpPay() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (jsCallBack != null) {
					jsCallBack.giveUpPay();
				}
			}
		});
	}

	@JavascriptInterface
	public void paySuccess(final String paySerial) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (jsCallBack != null) {
					jsCallBack.paySuccess(paySerial);
				}
			}
		});
	}

	@JavascriptInterface
	public void showKeyBoard(final String callBack) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (jsCallBack != null) {
					KeyBoardView keyBoardView = new KeyBoardView(mContext);
					// Requires mContext to be a FyWebActivity; any other Context throws
					// ClassCastException here.
					Activity curActivity = ((FyWebActivity) mContext);
					keyBoardView.initKeyboard(curActivity.getWindow().getDecorView(), KeyBoardView.KEYBOARD_TYPE.PLAINTEXT);
					keyBoardView.setOnResultCallback(new KeyBoardView.onResultCallback() {
						@Override
						public void onResult(String shownText, String typedText) {
							// Calls the page function named by callBack with the typed text, not
							// the shown text, as a single-quoted string argument.
							jsCallBack.loadUrl("javascript:" + callBack + "('" + typedText + "')");
						}
					});
				}
			}
		});
	}

	@JavascriptInterface
	public void exit(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (jsCallBack != null) {
					jsCallBack.exit(msg);
				}
			}
		});
	}

	@JavascriptInterface
	public void getRSA(final String callBackFunction, final String content) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (jsCallBack != null) {
					try {
						jsCallBack.loadJsFunction(callBackFunction, EncryptUtils.rsaEncrypt(content));
					} catch (Exception e) {
						// On encryption failure the callback still receives an empty string, so
						// the page always gets a reply.
						jsCallBack.loadJsFunction(callBackFunction, "");
					}
				}
			}
		});
	}

	/**
	 * Host-side actions the plugin triggers; the implementation decides how loadUrl and
	 * loadJsFunction reach the WebView and what paySuccess, giveUpPay and exit do to the payment
	 * screen.
	 */
	public interface JSCallBack {
		public void loadUrl(String jsFunc);

		public void loadJsFunction(String callBackFunction);

		public void paySuccess();

		public void paySuccess(String paySerial);

		public void giveUpPay();

		public void loadJsFunction(String callBackFunction, String data);

		public void loadJsFunction(String callBackFunction, boolean data);

		public void exit(String msg);
	}
}
