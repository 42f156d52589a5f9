/*
 * Sends a GET request through HttpURLConnection and returns the body as trimmed UTF-8 text, or one
 * of three fixed marker strings when the request fails. The map overload builds a query string and
 * then calls doGet. The Context overload first checks for an active network connection and then
 * calls doGet with the URL unchanged. Callers tell success from failure by comparing the result
 * with the marker constants.
 */
package ctc.livevideo.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * GET with a timeout in seconds. Returns the reply body, or on failure one of the markers
 * "Response Exception" (reply other than 200), "Connection Timeout" or "Network Exception";
 * never null.
 */
public class ConnectHelper {
	private static final String TAG = "SurfingLive";
	public static final String RESPONSE_EXCEPTION = "Response Exception";
	public static final String CONNECTION_TIMEOUT = "Connection Timeout";
	public static final String NETWORK_EXCEPTION = "Network Exception";

	/**
	 * Parameters are appended to the query as given (callers encode what needs it).
	 */
	public static String httpGet(String url, Map<String, String> params, int timeoutSec){
		StringBuilder requestUrl = new StringBuilder(url);
		if(params != null && params.size() > 0){
			// Picks the separator so that a URL that already has a query gets its parameters after
			// "&". For example, "a?x=1" with {y=2} gives "a?x=1&y=2". Pairs follow the map's
			// iteration order.
			requestUrl.append(url.indexOf("?") == -1 ? "?" : "&");
			for(Map.Entry<String, String> param : params.entrySet()){
				requestUrl.append(param.getKey()).append("=").append(param.getValue() == null ? "" : param.getValue()).append("&");
			}
			// Drops the trailing "&" left by the loop. The size check above ensures at least one
			// pair was written, so there is always a character to remove.
			requestUrl.setLength(requestUrl.length() - 1);
		}
		return doGet(requestUrl.toString(), timeoutSec);
	}

	/**
	 * Without an active network connection the request is not tried.
	 */
	public static String httpGet(String url, int timeoutSec, Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			Log.e(TAG, "ConnectHelper~httpGet: no network");
			return NETWORK_EXCEPTION;
		}
		return doGet(url, timeoutSec);
	}

	private static String doGet(String url, int timeoutSec){
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are converted from seconds to milliseconds. A value of 0 means
			// HttpURLConnection waits without limit.
			conn.setConnectTimeout(timeoutSec * 1000);
			conn.setReadTimeout(timeoutSec * 1000);
			// getResponseCode sends the request. Any status other than 200 yields
			// RESPONSE_EXCEPTION, including the other 2xx codes.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				Log.e(TAG, "ConnectHelper~httpGet: " + url + " returned " + conn.getResponseCode());
				return RESPONSE_EXCEPTION;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while((len = in.read(buf)) != -1){
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8").trim();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "ConnectHelper~httpGet: " + url + " timed out");
			return CONNECTION_TIMEOUT;
		} catch (IOException e) {
			Log.e(TAG, "ConnectHelper~httpGet: " + url + " failed: " + e.getMessage());
			return NETWORK_EXCEPTION;
		} finally {
			// Runs on every path, including the early return for a non-200 reply, so the
			// connection is always released.
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
