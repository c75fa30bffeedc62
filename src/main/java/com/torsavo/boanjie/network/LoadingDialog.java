/*
 * Keeps a single static horizontal ProgressDialog. show dismisses any earlier dialog and builds a
 * new one for the given activity. updateProgress sets the value and closes the dialog once it
 * reaches the maximum, and dismiss closes it at any time.
 */
package com.torsavo.boanjie.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

public class LoadingDialog {
	
	private static ProgressDialog progressDialog;

	@SuppressLint("NewApi") 
	public static void show(Activity activity, String msg, boolean download) {
		// Dismissing first sets the field to null, so the block below always builds a new dialog
		// for the current activity.
		dismiss();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			if (download) {
				// Only download dialogs get an MB number label.
				progressDialog.setProgressNumberFormat("%2dMB/%1dMB");
			}
		}
		if (!TextUtils.isEmpty(msg)) {
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	public static void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public static void updateProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
			// The dialog closes itself when progress reaches max, e.g. 100 of a maximum of 100,
			// and later updates do nothing.
			if (progressDialog.getProgress() >= progressDialog.getMax()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
