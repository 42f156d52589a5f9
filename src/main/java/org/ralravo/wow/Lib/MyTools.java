/*
 * Static helpers with no shared state: string checks, MD5 hex, device id and media path lookups,
 * and a key/value splitter. md5, getDeviceID and getRealPathFromURI catch their exceptions and
 * return an empty string instead of throwing.
 */
package org.ralravo.wow.Lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class MyTools {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// Pattern.matches must cover the whole string, so spaces, a leading + or a country code
		// make it fail.
		return mobiles != null && Pattern.matches("^1\\d{10}$", mobiles);
	}

	/**
	 * 32位小写十六进制MD5(UTF-8)
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so the byte -1 prints as "ff" and
				// not as "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogFile.v(e);
			return "";
		}
	}

	/**
	 * 设备ID(ANDROID_ID), 取不到时为空串
	 */
	public static String getDeviceID(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * content:// 转为文件路径, 取不到时为空串
	 */
	public static String getRealPathFromURI(Uri contentUri, Context context) {
		String path = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			// moveToFirst is false on an empty result, so a URI with no row leaves the empty path.
			if (cursor != null && cursor.moveToFirst()) {
				String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				if (data != null) {
					path = data;
				}
			}
		} catch (Exception e) {
			LogFile.v(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/***
	 * 把字符串str中类似Key=Value格式的数据放到map中，返回map中的个数
	 */
	public static int SplitKVtoMap(String str, String sFieldFlag, String sKVFlag, Map<String, String> mapSplited) {
		int nCount = 0;
		// Any null argument skips everything, leaving the map untouched and returning 0.
		if (mapSplited != null && str != null && sKVFlag != null && sFieldFlag != null) {
			// Both flags are regular expressions for String.split, so a flag like "|" or "." has
			// to be escaped by the caller.
			String[] saRet = str.split(sFieldFlag);
			// The map is cleared first, so afterwards it holds only this string's pairs.
			mapSplited.clear();
			for (int i = 0; i < saRet.length; i++) {
				String[] sTmp = saRet[i].split(sKVFlag);
				// Pieces that do not split into exactly two parts are dropped. With "&" and "=",
				// "a=1&b&c=2=3&d=" keeps only a=1, since "d=" splits to one part. A later
				// duplicate key overwrites an earlier one.
				if (sTmp.length == 2) {
					mapSplited.put(sTmp[0], sTmp[1]);
				}
			}
			// The count is the map's size, so duplicate keys count once.
			nCount = mapSplited.size();
		}
		return nCount;
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("\\s*|\t|\r|\n", "");
	}

	/**
	 * 头像地址的小图地址; 服务器另给缩略图(headPicResizeUrl), 这里保持原地址
	 */
	public static String addSmallUrl(String url) {
		return url;
	}
}
