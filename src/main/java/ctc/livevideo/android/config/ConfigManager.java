package ctc.livevideo.android.config;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取配置项
 *
 */
public class ConfigManager {
	/**
	 * Asset path opened by the one-argument constructor; the two-argument form takes any asset
	 * path instead.
	 */
	private static final String ConfigFileName = "config.txt";
	private Map<String, String> configInfo;
	private static final String TAG = "SurfingLive";
	public static final String JSTRD="1";
	public static final String GSTA="0";
	public static final String CTC_WHICH="ctcwhich";
	public ConfigManager(AssetManager am) {
		configInfo = load(am, ConfigFileName);
	}
	public ConfigManager(AssetManager am, String fullFilename) {
		configInfo = load(am, fullFilename);
	}
	/**
	 * Each line is split at its first '=', so values may contain '='; lines without '=' are
	 * skipped. A later duplicate key overwrites an earlier one. If the asset cannot be opened or
	 * read, the error is logged and the keys read so far are returned, possibly an empty map.
	 */
	private Map<String, String> load(AssetManager am, String fullFilename) {
		Map<String,String> initConfig = new HashMap<String,String>();
		try {
			InputStream is = am.open(fullFilename);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			String instring = null;
			String key = null;
			String value = null;
			while ((instring = br.readLine()) != null) {
				int sp = instring.indexOf("=");
				if (sp < 0) {
					continue;
				}
				// Keys and values are not trimmed, so "Type = x" stores the key "Type " with the
				// value " x".
				key = instring.substring(0, sp);
				value = instring.substring(sp + 1);
				initConfig.put(key, value);
			}
		} catch (IOException e) {
			Log.e(TAG, "ConfigManager~load:" + e.getMessage());
		}
		return initConfig;
	}
	/**
	 * 直播接口类别
	 * @return
	 */
	public String getInterfaceType(){
		// Getters return null when the key is absent; values are never parsed or checked.
		return configInfo.get("Interface");
	}
	/**
	 * 直播服务(权限验证)端口
	 * 
	 * @return
	 */
	public String getLiveAuthUrl() {
		return configInfo.get("LiveAuthUrl");
	}
	/**
	 * 直播服务(获取URL)端口
	 * 
	 * @return
	 */
	public String getApplyLiveUrl() {
		return configInfo.get("LiveUrl");
	}

	/**
	 * 直播服务(编辑信息)端口
	 * 
	 * @return
	 */
	public String getEditLiveUrl() {
		return configInfo.get("EditLiveUrl");
	}

	/**
	 * 直播服务(停止直播)端口
	 * 
	 * @return
	 */
	public String getStopLiveUrl() {
		return configInfo.get("StopLiveUrl");
	}

	/**
	 * 直播视频标题
	 * 
	 * @return
	 */
	public String getVideoTitle() {
		return configInfo.get("VIDEOTITLE");
	}

	/**
	 * 直播视频描述
	 * 
	 * @return
	 */
	public String getVideoDesc() {
		return configInfo.get("VIDEODESC");
	}

	/**
	 * 视频视频类型
	 * 
	 * @return
	 */
	public String getType() {
		return configInfo.get("Type");
	}

	/**
	 * 视频视频的编码
	 * 
	 * @return
	 */
	public String getVideoCodec() {
		return configInfo.get("VideoCodec");
	}

	/**
	 * 视频的Audio编码
	 * 
	 * @return
	 */
	public String getAudioCodec() {
		return configInfo.get("AudioCodec");
	}
	/**
	 * A missing or non-numeric AmrSpec value yields 0, because parseInt throws on null or bad text
	 * and the exception is swallowed.
	 */
	public int getAmrSpec(){
		int i =0;
		try{
			i= Integer.parseInt(configInfo.get("AmrSpec"));
		}catch(Exception e){
			
		}
		return i;
	}

	/**
	 * 直播延迟时间
	 * 
	 * @return
	 */
	public String getDelayTime() {
		return configInfo.get("DelayTime");
	}
	/**
	 * 手机分辨率宽度
	 * @return
	 */
	public String getscreenSizeWidth(){
		return configInfo.get("screenSizeWidth");
	}
	/**
	 * 手机分辨率高度
	 * @return
	 */
	public String getscreenSizeHight(){
		return configInfo.get("screenSizeHight");
	}
	/**
	 * mpeg4直播的高质量
	 * @return
	 */
	public String getMpeg4High(){
		return configInfo.get("Mpeg4High");
	}
	/**
	 * mpeg4直播的低质量
	 * @return
	 */
	public String getMpeg4Low(){
		return configInfo.get("Mpeg4Low");
	}
	
}
