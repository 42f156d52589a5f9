/*
 * Its success and failure callbacks do nothing, so a request handled by this class without
 * overrides ignores its outcome.
 */
package org.ralravo.wow.Util;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AsyncTextResponseHandler extends TextHttpResponseHandler{

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		
	}

}
