/*
 * Reads key=value settings from an asset file once, at construction, into a map, and answers typed
 * lookups on it. String getters return null for a missing key, and int getters return 0 for a
 * missing or non-numeric value. isRelease is true only for the text "true" in any letter case. A
 * read failure is logged and keeps whatever lines were read before it, so the object is always
 * usable.
 */
package org.ralravo.wow.Lib;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取配置项(assets/config.txt, 每行 key=value)
 */
public class ConfigManager {
	private static final String TAG = "WOW";
	private Map<String, String> configInfo;

	public ConfigManager(AssetManager am, String fullFilename) {
		configInfo = load(am, fullFilename);
	}

	/**
	 * Each line is split at its first '='; lines without '=' are skipped. Keys and values are
	 * trimmed.
	 */
	private Map<String, String> load(AssetManager am, String fullFilename) {
		Map<String, String> initConfig = new HashMap<String, String>();
		try {
			InputStream is = am.open(fullFilename);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			String instring = null;
			while ((instring = br.readLine()) != null) {
				// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c", and "=x"
				// gives the empty key.
				int sp = instring.indexOf("=");
				if (sp < 0) {
					continue;
				}
				// A key that appears twice keeps the later line's value.
				initConfig.put(instring.substring(0, sp).trim(), instring.substring(sp + 1).trim());
			}
			br.close();
		} catch (IOException e) {
			Log.e(TAG, "ConfigManager~load:" + e.getMessage());
		}
		return initConfig;
	}

	private int getInt(String key) {
		try {
			// parseInt throws on null as well as on bad text, so an absent key and a value like
			// "30fps" both come back as 0.
			return Integer.parseInt(configInfo.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 服务器地址(以/结尾)
	 */
	public String getServerUrl() {
		return configInfo.get("ServerUrl");
	}

	/**
	 * 存储根目录下的应用目录
	 */
	public String getSdcardDir() {
		return configInfo.get("SdcardDir");
	}

	/**
	 * 发布版不写调试日志
	 */
	public boolean isRelease() {
		// equalsIgnoreCase on null is false, so a missing Release key counts as not release.
		return "true".equalsIgnoreCase(configInfo.get("Release"));
	}

	public String getGitId() {
		return configInfo.get("GitId");
	}

	public String getClientOS() {
		return configInfo.get("ClientOS");
	}

	public String getClientCustom() {
		return configInfo.get("ClientCustom");
	}

	public String getDefaultSiteID() {
		return configInfo.get("DefaultSiteID");
	}

	/**
	 * 直播接口地址(以/结尾)
	 */
	public String getLiveUrl() {
		return configInfo.get("LiveUrl");
	}

	/**
	 * The four video settings go through getInt, so 0 stands for absent or unparseable and callers
	 * must treat it as unset.
	 */
	public int getVideoFps() {
		return getInt("VideoFps");
	}

	public int getVideoKbps() {
		return getInt("VideoKbps");
	}

	public int getVideoWidth() {
		return getInt("VideoWidth");
	}

	public int getVideoHeight() {
		return getInt("VideoHeight");
	}

	public String getWXAppId() {
		return configInfo.get("WXAppId");
	}

	public String getWXAppSecret() {
		return configInfo.get("WXAppSecret");
	}

	public String getWXOauthUrl() {
		return configInfo.get("WXOauthUrl");
	}

	public String getWXUserInfoUrl() {
		return configInfo.get("WXUserInfoUrl");
	}

	public String getQQUserInfoUrl() {
		return configInfo.get("QQUserInfoUrl");
	}

	/**
	 * 上传服务器信息地址
	 */
	public String getUploadInfoUrl() {
		return configInfo.get("UploadInfoUrl");
	}
}
