/*
 * Downloads a file on a background thread, then on the UI thread unzips it into savePath, deletes
 * the archive and sends THREAD_FINISHED or THREAD_ERROR to the given handler.
 */
package com.talvatia.mobile.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talvatia.mobile.http.HttpDownloader;
import com.talvatia.mobile.util.FileUtils.WRITE_STATUS;

import java.io.File;

public class AppLibTask extends AsyncTask<Void, Void, WRITE_STATUS> {

	private String downLoadUrl = "";

	private String savePath = "";

	private String localFileName = "";

	private Handler handler;

	public final static int THREAD_BEGIN = 0x01;

	public final static int THREAD_FINISHED = 0x02;

	public final static int THREAD_ERROR = 0x03;

	public AppLibTask(String downLoadUrl, String savePath, String localFileName, Handler handler) {

		this.downLoadUrl = downLoadUrl;

		this.savePath = savePath;

		this.localFileName = localFileName;

		this.handler = handler;
	}

	@Override
	protected WRITE_STATUS doInBackground(Void... params) {

		return HttpDownloader.downFile(downLoadUrl, savePath, localFileName);

	}

	@Override
	protected void onPostExecute(WRITE_STATUS result) {

		super.onPostExecute(result);

		Message msg = new Message();

		if (result == WRITE_STATUS.SUCCESS) {

			// The path is built by plain concatenation, so savePath must end with a separator for
			// it to name the downloaded file.
			File f = new File(savePath + localFileName);

			if (UnzipHelper.unzip(f, savePath)) {

				// The archive is removed only after a successful unzip; on failure it stays on
				// disk.
				f.delete();
				// 成功
				msg.what = THREAD_FINISHED;
				handler.sendMessage(msg);
			} else {
				// 失败
				msg.what = THREAD_ERROR;
				handler.sendMessage(msg);
			}
		} else {
			msg.what = THREAD_ERROR;
			handler.sendMessage(msg);
		}

	}

}
