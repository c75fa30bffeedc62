/*
 * Holds preference keys, file names and other constants for the payment SDK, plus static helpers.
 * The helpers store and read strings in the default SharedPreferences, turn fen amounts into yuan
 * text and check input text against character patterns.
 */
package com.talvatia.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig {

	/**
	 * 商户后台回调URL
	 */
	public static final String MCHNT_BACK_URL = "mchnt_url";

	public static String appid = "";

	public static final String VERSION = "version.json";

	/**
	 * 回调给商户后台的交易流水号
	 */
	public static final String MCHNT_ORDER_ID = "mchnt_order_id";

	/**
	 * 交易金额
	 */
	public static final String MCHNT_AMT = "mchnt_amt";

	public static final String MCHNT_BANK_NUMBER = "mchnt_bank_number";

	public static final String MCHNT_SDK_TYPE = "mchnt_sdk_type";

	public static final String MCHNT_SDK_SIGNTP = "mchnt_sdk_signtp";

	public static final String MCHNT_SING_KEY = "mchnt_sing_key";

	public static final String MCHNT_SDK_VERSION = "mchnt_SDK_version";

	public static final String MCHNT_USER_ID = "mchnt_user_id";

	public static final String MCHNT_USER_NAME = "mchnt_user_name";

	public static final String MCHNT_USER_IDNU = "mchnt_user_idnu";

	public static final String MCHNT_USER_IDCARD_TYPE = "mchnt_user_idcard_type";

	public static final String PREFS_NAME = "Talvatia";

	/**
	 * 返回给商户后台的商户号
	 */
	public static final String MCHNT_CD = "mchnt_cd";

	public static final String BACK_TALVATIA_ORDEER = "talvatia_order";

	public static final String BACK_MCHNT_ORDEER = "mchnt_order";

	public static final String backUrl = "http://203.0.113.10:14652/mobile_pay/applePay/backNotify.pay";

	public static final String RSP_CODE = "rsp_code";
	public static final String RSP_DESC = "rsp_desc";
	public static final String RSP_SDK_DATA = "sdk_data";

	public static final String CARD_TYPE = "card_type";

	/**
	 * Same archive name that JsPlugin builds literally when locating the web files to digest.
	 */
	public static final String New_WEB_FILE_NM = "mobilepaysdk.zip";
	public static final String New_WEB_FILE_NM_FILE = "mobilepaysdk";

	public static final String VER_SDK = "1.0.0";
	/**
	 * SharedPreferences
	 */
	private static final String tag = "talvatia_proference";

	public static void setData(Context context, String name, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		// commit writes synchronously and blocks the caller until the preference file is saved.
		editor.commit();

	}

	public static String getData(Context context, String name) {
		// Missing keys read back as an empty string, never null.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(name, "");
	}

	public static String Fen2Yuan(String fen) {
		// Inserts a decimal point two digits from the right: "5" gives "0.05", "12" gives "0.12",
		// "12345" gives "123.45"; an empty or blank string gives "0", and a null argument throws.
		if (fen.trim().length() == 0) {
			return "0";
		}
		if (fen.trim().length() == 1) {
			return "0.0" + fen;
		}
		if (fen.trim().length() == 2) {
			return "0." + fen;
		}
		String first = fen.substring(0, fen.length() - 2);
		String end = fen.substring(fen.length() - 2, fen.length());
		return first + "." + end;

	}

	public static boolean isContainChinese(String str) {

		// Covers the CJK Unified Ideographs range U+4E00 to U+9FA5; one such character anywhere is
		// enough for find to return true.
		Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher m = p.matcher(str);
		return m.find();
	}

	public static boolean hasCrossScriptRisk(String content) {
		boolean hascross = false;
		// Null input counts as no risk; otherwise a single ASCII or full-width symbol from the
		// list anywhere in the trimmed text returns true.
		if (content != null) {
			content = content.trim();
			String str = "!|！|@|◎|#|＃|(\\$)|￥|%|％|(\\^)|……|(\\&)|※|(\\*)|×|(\\()|（|(\\))|）|_|——|(\\+)|＋|(\\|)|§";
			Pattern pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			hascross = matcher.find();
		}
		return hascross;
	}

	/**
	 * 是否是数字
	 */
	public static boolean isNumeric(String str) {

		// The star allows zero digits, so an empty string counts as numeric, while signs, decimal
		// points and spaces do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static boolean hasDigit(String content) {

		boolean flag = false;

		// matches must cover the whole string and the dot excludes line breaks, so text containing
		// a newline returns false even when it holds a digit.
		Pattern p = Pattern.compile(".*\\d+.*");
		Matcher m = p.matcher(content);
		if (m.matches())
			flag = true;
		return flag;
	}

}
