/*
 * Static helpers used across the app: toasts, request parameters, screen metrics, timestamps,
 * picture decoding and saving, head images, the camera flash and picker intents. Several read the
 * application context from GlobalData and fail until it is set. The picture helpers pair up:
 * getExifOrientation gives the angle that rotateImage applies, and saveBitmapTo writes the result
 * as a JPEG.
 */
package org.ralravo.wow.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ralravo.wow.R;
import org.ralravo.wow.Lib.EnvInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;

/**
 * 公用方法
 */
public class FunCom {

	private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.4.4; zh-cn; MI 3C Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.0.1";

	/**
	 * Last millisecond handed out by getUniqueDateString. The method's class lock guards it.
	 */
	private static long lastUnique = 0;

	public static void showToast(String msg) {
		Toast.makeText(GlobalData.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 公共参数, 同 ShaoXingInfo.doHttp 与 TaskHttpRequestSyn: 登录后带 SessionKey(参数和头)和
	 * ASP.NET_SessionId(头), 另带 User-Agent, DEVICE_ID, VER_CODE。
	 */
	public static void addCommonParams(RequestParams params, AsyncHttpClient httpclient) {
		// Session values go only on a logged-in user's requests; the rest are added to every
		// request.
		if (GlobalData.isLogin()) {
			String sessionKey = GlobalData.getUserInfo().getSessionKey();
			params.put("SessionKey", sessionKey);
			httpclient.addHeader("SessionKey", sessionKey);
			httpclient.addHeader("ASP.NET_SessionId", GlobalData.getUserInfo().getSessionID());
		}
		httpclient.setUserAgent(USER_AGENT);
		params.put("DEVICE_ID", MyTools.getDeviceID(GlobalData.getContext()));
		// A missing package only skips VER_CODE, because the other parameters are already set.
		try {
			params.put("VER_CODE", Integer.toString(EnvInfo.getVersionCode(GlobalData.getContext())));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写日志; LogFile 不保持打开的文件, 无需关闭
	 */
	public static void closeLogFile(String tag, String msg) {
		if (msg != null) {
			LogFile.v(tag, msg);
		}
	}

	public static int dip2px(float dpValue) {
		float scale = GlobalData.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. 10 dp at density 1.5 is 15 + 0.5 =
		// 15.5, giving 15, and 3 dp is 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕大小(像素): [0]宽 [1]高
	 */
	public static int[] getScreenSize() {
		DisplayMetrics dm = GlobalData.getContext().getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 用于文件名的时间串, 每次调用不同
	 */
	public static synchronized String getUniqueDateString() {
		long now = System.currentTimeMillis();
		// Calls in the same millisecond, or after the clock steps back, would format alike, so the
		// later call is pushed one millisecond past the last value. Two calls at ...123 give
		// ...123 and ...124.
		if (now <= lastUnique) {
			now = lastUnique + 1;
		}
		lastUnique = now;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(now));
	}

	public static String getCurrentDatetime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * 图片的EXIF旋转角度: 0/90/180/270
	 */
	public static int getExifOrientation(String path) {
		try {
			// A missing tag reads as normal, and mirrored or unknown orientations fall through to
			// 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			LogFile.v(e);
		}
		return 0;
	}

	/**
	 * 读入图片(边长缩到1280以内)并旋转; 读不出时返回null
	 */
	public static Bitmap rotateImage(String path, int degrees) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, so the sample factor is chosen without decoding any
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles until the longer side fits. For 4000x3000: 4000/1 and 4000/2 exceed
		// 1280 and 4000/4 = 1000 does not, so sample 4 decodes about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		// An unreadable file gives null, and a zero angle returns the decoded bitmap as is.
		if (bm == null || degrees == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		// createBitmap may return the source itself, so the source is recycled only when a new
		// bitmap was made.
		if (rotated != bm) {
			bm.recycle();
		}
		return rotated;
	}

	/**
	 * 存为JPEG
	 */
	public static boolean saveBitmapTo(Bitmap bm, String path) {
		if (bm == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			// compress returns false when it could not write the JPEG, and that result is passed
			// on to the caller.
			boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return ok;
		} catch (Exception e) {
			LogFile.v(e);
			return false;
		}
	}

	/**
	 * 显示头像, 没有地址时用默认头像
	 */
	public static void setHeadIco(String url, ImageView iv) {
		if (MyTools.isEmpty(url)) {
			iv.setImageResource(R.drawable.user_head);
		} else {
			// Uses the network options without rounding, so the head shows square.
			ImageLoader.getInstance().displayImage(url, iv, LoadImageOptions.getHttpImageOptions());
		}
	}

	/**
	 * 打开闪光灯
	 */
	public static void setLightOn(Camera camera) {
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void setLightOff(Camera camera) {
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
	}

	private static void setFlashMode(Camera camera, String mode) {
		// A null camera is ignored. Otherwise the mode is changed by reading, editing and writing
		// back the parameters.
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	/**
	 * 打开图库选图片, 结果回到 onActivityResult(requestCode)
	 */
	public static void openImageLibrary(Context context, int requestCode) {
		// The context must be an Activity, because the cast fails otherwise and only an activity
		// can receive the result.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void openVideoLibrary(Context context, int requestCode) {
		// Same as openImageLibrary but filtered to videos.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
