/*
 * Fetches a URL's body into memory over a blocking HttpURLConnection. Any status other than 200,
 * or any exception, gives null. The connection is disconnected in the finally block whenever it
 * was opened.
 */
package org.ralravo.wow.Lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享用工具
 */
public class WXUtil {

	/**
	 * 下载url的内容(分享缩略图), 失败返回null; 不要在主线程调用
	 */
	public static byte[] getHtmlByteArray(final String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads 4 KB at a time until read returns -1, and the output buffer grows to hold the
			// whole body.
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			LogFile.v(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
