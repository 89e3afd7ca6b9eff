/*
 * Downloads one URL to one file over a single connection. The constructor names the file, creates
 * the directory and asks for the length with a HEAD request. Then download streams the body into
 * the file and reports the running total after each chunk. exit sets a volatile flag that download
 * checks before each read, so another thread can stop a running download.
 */
package com.talvano.audioguide.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 文件下载器：把 URL 指向的文件下载到 saveDir，文件名取 URL 的最后一段（解码后）
 */
public class FileDownloader {
	private static final int BUFFER = 8192;
	private final String downloadUrl;
	private final File saveFile;
	private final int fileSize;
	private volatile boolean exited = false;

	/**
	 * 连接服务器取得文件长度
	 * @param threadNum 下载线程数，这里按顺序读取一个连接
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
		this.downloadUrl = downloadUrl;
		// The name is the percent-decoded last path segment, so a URL ending in "a%20b.mp3" saves
		// to "a b.mp3".
		String name = URLDecoder.decode(downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1), "UTF-8");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		saveFile = new File(saveDir, name);
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setRequestMethod("HEAD");
		try {
			// A non-200 status, or a missing or zero length, throws here, so a constructed
			// downloader always has a positive fileSize.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() <= 0) {
				throw new IOException("cannot download " + downloadUrl + ": " + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/** 停止下载 */
	public void exit() {
		exited = true;
	}

	/**
	 * 开始下载，每读一块报告一次已下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		int downloaded = 0;
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(saveFile)) {
			byte[] buffer = new byte[BUFFER];
			int len;
			while (!exited && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				if (listener != null) {
					listener.onDownloadSize(downloaded);
				}
			}
		} finally {
			conn.disconnect();
		}
		return downloaded;
	}
}
