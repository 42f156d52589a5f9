// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): a plain stand-in; the app
// does its own version check, so this asks no service and offers no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Would ask the update service for a newer build; the stand-in has none to offer. */
	public static void update(Context context) {
	}
}
