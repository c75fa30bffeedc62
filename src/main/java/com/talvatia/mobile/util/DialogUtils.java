/*
 * Shows simple alert dialogs with fixed button labels; each call builds and shows a new dialog, so
 * the context must be an activity able to host one.
 */
package com.talvatia.mobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框
 */
public class DialogUtils {

	/**
	 * 提示框
	 */
	public static void showDialog(Context context, String msg) {
		// A null listener means the confirm button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 确认框: 确定执行 ok, 取消关闭
	 */
	public static void showDialog(Context context, String msg, String title, DialogInterface.OnClickListener ok) {
		// Cancel has no listener and just dismisses; ok runs only when the confirm button is
		// pressed.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 单按钮对话框
	 */
	public static void showDialogOneBtn(Context context, String msg, String title, boolean cancelable,
			DialogInterface.OnClickListener ok) {
		// With cancelable false, back and outside taps do not dismiss the dialog, leaving the
		// confirm button as the only way to close it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("确定", ok).show();
	}
}
