package ctc.livevideo.android.helper;

import android.os.Build;

/**
 * SDK levels that decide which contacts provider is read: the old "contacts" provider up to
 * Android 1.6 (API 4), ContactsContract from Android 2.0 (API 5).
 */
public class EnvCheck {
	/**
	 * Last level on the old provider. V2_MIN is the level right after it.
	 */
	public static final int ANDROID_SDK_LEVEL_V1_MAX = Build.VERSION_CODES.DONUT;
	public static final int ANDROID_SDK_LEVEL_V2_MIN = Build.VERSION_CODES.ECLAIR;
}
