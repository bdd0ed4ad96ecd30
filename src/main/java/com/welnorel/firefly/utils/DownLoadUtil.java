/*
 * Streams an HTTP response body into a file in 4096-byte chunks. The announced length and the
 * running count of written bytes sit in volatile fields, so another thread can poll getRealSize
 * and getTotalSize for progress while downloadUpdateFile blocks.
 */
package com.welnorel.firefly.utils;

import com.welnorel.firefly.events.DownloadFileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {
	private volatile int realSize;// 文件总大小
	private volatile int totalSize;// 已写入的大小

	/**
	 * Writes the body of downloadUrl to folder/fileName and returns the bytes written. An HTTP
	 * error status or an I/O failure is reported to callback.
	 */
	public int downloadUpdateFile(String downloadUrl, File folder, String fileName,
			DownloadFileCallback callback) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			// Any status other than 200 is reported and nothing is written, leaving realSize as it
			// was.
			if (code != HttpURLConnection.HTTP_OK) {
				callback.downloadError("HTTP " + code);
				return totalSize;
			}
			// getContentLength gives -1 when the server sends no length.
			realSize = conn.getContentLength();
			folder.mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(new File(folder, fileName));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				totalSize += len;
			}
		} catch (IOException e) {
			callback.downloadError(e.toString());
		} finally {
			// Close failures are ignored so the connection is still disconnected.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		return totalSize;
	}

	public int getRealSize() {
		return realSize;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
