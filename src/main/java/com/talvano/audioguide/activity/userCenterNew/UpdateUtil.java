/*
 * Downloads one file from a URL into a "Download/" folder under FileUtil.getDefultPath() on a
 * background thread and reports progress and outcome as broadcasts. start() builds the target path
 * and launches UpdateThread. The thread calls downloadFile(), which streams the body to disk and
 * posts DOWNLOAD_ING messages as the byte count grows. The handler turns each message into a
 * BaseActivity.UPDATE_ACTION intent with status extras and shows a toast on failure or success.
 * updateTotalSize is shared between the thread and downloadFile() and is set from the response
 * before run() compares against it.
 */
package com.talvano.audioguide.activity.userCenterNew;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类名：UpdateUtil.java
 * 类说明：检查更新功能的处理
 */

public class UpdateUtil {
	private Context context;
	private String fileName = "";// 下载的软件名
	private String savePath = "";// 软件下载的目录
	private String downloadLink = "";// 下载地址
	private File updateFile;
	/**
	 * Stays -1 until downloadFile reads the response's content length; if the server sends none,
	 * it is replaced by the bytes actually read.
	 */
	private int updateTotalSize = -1;// 要下载的文件大小
	/**
	 * While this is 0, downloadFile sends no RANGE header and requests the whole file.
	 */
	private int currentSize = 0;// 当前下载文件的大小

	public static final int DOWNLOAD_ING = 1;// 下载中
	public static final int DOWNLOAD_FAIL = 2;// 下载失败
	public static final int DOWNLOAD_SUCCESS = 3;// 下载成功

	public UpdateUtil(Context context, String downloadLink, String fileName) {
		this.context = context;
		this.downloadLink = downloadLink;
		this.fileName = fileName;
	}

	/**
	 * 下载文件
	 */
	public void start() {
		// Without a context, link or name it returns quietly: no thread starts and nothing is
		// broadcast.
		if (context == null || CommonUtil.isEmptyOrNull(downloadLink)
			|| CommonUtil.isEmptyOrNull(fileName)) {
			return;
		}
		Log.e("", "下载链接    ：   " + downloadLink);

		String xijiPath = FileUtil.getDefultPath();
		// 创建Download文件夹
		File dir = new File(xijiPath + "Download/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The base path is concatenated directly, so it must end with a separator; base "/x/" and
		// name "a.apk" give "/x/Download/a.apk".
		savePath = xijiPath + "Download/" + fileName;

		if (xijiPath != null) {
			updateFile = new File(savePath);
			// 开启更新线程
			new Thread(new UpdateThread()).start();
		}
	}

	/**
	 * 更新线程
	 */
	class UpdateThread implements Runnable {
		/**
		 * Obtained when the runnable is constructed and sent once, so each download needs a new
		 * UpdateThread.
		 */
		Message msg = handler.obtainMessage();

		public void run() {
			try {
				// 创建文件
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadFile(downloadLink, updateFile);
				// Success needs a non-empty body whose byte count equals updateTotalSize, which is
				// the content length, or the bytes read when the length was unknown.
				if (downloadSize > 0 && downloadSize == updateTotalSize) {
					// 下载成功
					msg.what = DOWNLOAD_SUCCESS;
					handler.sendMessage(msg);
				} else {
					// 下载失败
					msg.what = DOWNLOAD_FAIL;
					// Percent reached before stopping, e.g. 300 of 1000 bytes gives 30.
					msg.arg1 = (int) (downloadSize * 100 / updateTotalSize);
					handler.sendMessage(msg);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// downloadFile catches its own stream errors and returns a partial count, so this
				// branch is reached by errors from createNewFile or from the closes in its finally
				// block.
				msg.what = DOWNLOAD_FAIL;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created without a Looper, so messages run on the thread that constructs UpdateUtil; the
	 * toasts and sendBroadcast need that thread to have a Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent it = new Intent(BaseActivity.UPDATE_ACTION);
			switch (msg.what) {
				// 下载中
				case DOWNLOAD_ING:
					it.putExtra(BaseActivity.UPDATE_PROGRESS, msg.arg1);
					it.putExtra(BaseActivity.UPDATE_STATUS, DOWNLOAD_ING);
					break;
				// 下载失败
				case DOWNLOAD_FAIL:
					it.putExtra(BaseActivity.UPDATE_STATUS, DOWNLOAD_FAIL);
					Toast.makeText(context, "更新下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
					break;
				// 下载成功
				case DOWNLOAD_SUCCESS:
					it.putExtra(BaseActivity.UPDATE_STATUS, DOWNLOAD_SUCCESS);
					Toast.makeText(context, "下载成功，安装文件保存在" + savePath, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}

			// Every message produces a broadcast; an unknown what value sends one with no status
			// extra.
			context.sendBroadcast(it);
		}
	};

	/**
	 * 下载文件
	 * @throws Exception
	 */
	private long downloadFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		long totalSize = 0l;
		int progress = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				// Asks for bytes currentSize through updateTotalSize, both ends inclusive in HTTP
				// range syntax.
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-" + updateTotalSize);
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength returns -1 when the server gives no length.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("Download connect net 404!");
			}
			is = httpConnection.getInputStream();
			// Opening without append truncates any earlier partial file at this path.
			fos = new FileOutputStream(saveFile);
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				totalSize += count;
				// Integer percent, e.g. 512 of 2048 bytes gives 25.
				progress = (int) (totalSize * 100 / updateTotalSize);
				// The first chunk always posts; afterwards a message goes out only while progress
				// exceeds downloadCount, which rises by one per message, so the reported value
				// climbs one step per chunk until it catches up with the real percent.
				if (downloadCount != 0 && progress <= downloadCount) {
					continue;
				}
				downloadCount += 1;

				Message msg = handler.obtainMessage();
				msg.what = DOWNLOAD_ING;
				msg.arg1 = downloadCount;
				handler.sendMessage(msg);
			}
			// Lets run()'s equality check succeed when the length was unknown.
			if (updateTotalSize < 0) updateTotalSize = (int) totalSize;
		} catch (Exception ex) {
			// The error is swallowed and the bytes written so far are returned, which run() treats
			// as a failure.
			ex.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
}
