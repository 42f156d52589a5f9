/*
 * Sends GET and POST requests through one AsyncHttpClient shared by the whole app. Its timeout is
 * set once, when the class loads. Each overload passes url, params and handler straight to the
 * client, with no base prefix added, so the url must be complete. The overloads differ only in the
 * handler type they accept.
 */
package org.ralravo.wow.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.ralravo.wow.Lib.ConfigInfo;

public class AsyncHttpHelper {
	private static final String BASE_URL = ConfigInfo.Link_Base;
	private static AsyncHttpClient httpclient = new AsyncHttpClient();
	static {
		// The value is in milliseconds, so 30 * 1000 = 30000 ms, which is 30 seconds.
		httpclient.setTimeout(30 * 1000);
	}
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		httpclient.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		httpclient.post(url, params, responseHandler);
	}
	public static void get(String url, RequestParams params,
			TextHttpResponseHandler rspHandler) {
		httpclient.get(url, params, rspHandler);
	}

	public static void post(String url, RequestParams params,
			TextHttpResponseHandler rspHandler) {
		httpclient.post(url, params, rspHandler);
	}
	public static void get(String url, RequestParams params,
			AsyncTextResponseHandler rspHandler) {
		httpclient.get(url, params, rspHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncTextResponseHandler rspHandler) {
		httpclient.post(url, params, rspHandler);
	}
	/**
	 * Returns the shared instance itself, so any setting changed on it applies to every later
	 * request made through this helper.
	 */
	public static AsyncHttpClient getClient() {
		return httpclient;
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
