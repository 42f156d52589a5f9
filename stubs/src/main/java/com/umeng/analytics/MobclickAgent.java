// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): a plain stand-in with
// the calls the app makes; page sessions are not reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** Marks the start of a page session; nothing is sent. */
	public static void onResume(Context context) {
	}

	/** Marks the end of a page session; nothing is sent. */
	public static void onPause(Context context) {
	}
}
