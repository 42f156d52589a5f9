/*
 * Calls HTTP GET endpoints for login, getting a live channel, editing a live video and stopping
 * it, each through ConnectHelper.httpGet with a parameter map and the value 10. Every method turns
 * the three failure strings checked here into ERROR_PERFIX plus a message from NetworkRequest and
 * logs it; any other body counts as success. Video name and description are URL-encoded by
 * encodeChs before they go into the map.
 */
package ctc.livevideo.android.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GstaNetworkRequest implements NetworkRequest {

	private static final String TAG = "SurfingLive";
	
	/**
	 * 南分认证接口
	 * @param gstaAuth 南分认证接口
	 * @return 返回用户认证令牌usertoken
	 */
	public static String doUserLogin(String gstaAuth, String username, String password){
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", username);
		params.put("password", password);
		// A failure comes back as one of these literal strings rather than as an exception, so
		// each whole body is compared against them. For example, "Connection Timeout" becomes
		// "ERROR:Bad Network status,Connection Timeout!!!".
		String loginResponse = ConnectHelper.httpGet(gstaAuth,params,10);
		String userToken = null;
		if(loginResponse.equals("Response Exception")){
			userToken = ERROR_PERFIX + SERVER_EXCEPTION;
			Log.e(TAG, "GstaNetworkRequest~doUserLogin:"+SERVER_EXCEPTION);
			}else if(loginResponse.equals("Connection Timeout")){
			userToken = ERROR_PERFIX + CONNECTION_TIMEOUT;
			Log.e(TAG, "GstaNetworkRequest~doUserLogin:"+CONNECTION_TIMEOUT);
			}else if(loginResponse.equals("Network Exception")){
			userToken = ERROR_PERFIX + NETWORK_EXCEPTION;
			Log.e(TAG, "GstaNetworkRequest~doUserLogin:"+NETWORK_EXCEPTION);
		}else{
			// Any other body, including an empty one, is returned as the token without further
			// checks.
			userToken=loginResponse;
			Log.d(TAG, "GstaNetworkRequest~doUserLogin:The Returned UserId Is:" + userToken);
		}
		return userToken;
	}
	
	/**
	 * 南分推流接口
	 * @param getChannel 获取服务器推流地址的接口 
	 * @param videoName 视频名称
	 * @param videoDesc 视频描述文字
	 * @return 服务器推流地址
	 */
	public static String getLiveChannel(String getChannel,String videoName, String videoDesc, String userId, int type, int share,String phones){
		//编码可能 的汉字
		String vName = encodeChs(videoName, "Live Video");
		String vDesc = encodeChs(videoDesc, "Live Video");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("videoName",vName);
		params.put("videoDesc",vDesc );
		params.put("userId", userId);
		// type and share are sent as decimal text, and userId and phones are sent as given.
		params.put("type", String.valueOf(type));
		params.put("share",String.valueOf(share));
		params.put("phones", phones);
		String applyResponse = ConnectHelper.httpGet(getChannel,params,10);
		String liveChannel = null;
		if(applyResponse.equals("Response Exception")){
			liveChannel = ERROR_PERFIX + SERVER_EXCEPTION;
			Log.e(TAG, "GstaNetworkRequest~getLiveChannel:"+SERVER_EXCEPTION);
			}else if(applyResponse.equals("Connection Timeout")){
				liveChannel = ERROR_PERFIX + CONNECTION_TIMEOUT;
				Log.e(TAG, "GstaNetworkRequest~getLiveChannel:"+CONNECTION_TIMEOUT);
			}else if(applyResponse.equals("Network Exception")){
				liveChannel = ERROR_PERFIX + NETWORK_EXCEPTION;
				Log.e(TAG, "GstaNetworkRequest~getLiveChannel:"+NETWORK_EXCEPTION);
			}else{
				liveChannel=applyResponse;
				Log.d(TAG, "GstaNetworkRequest~getLiveChannel:The Live channel Is:" + liveChannel);
			}
		return liveChannel;
	}
	
	/**
	 * 南分编辑接口
	 * @param gstaEdit 编辑接口地址
	 * @param videoName 直播视频名称
	 * @param videoDesc 直播视频描述文字
	 * @param pubUrl 直播流地址
	 * @return 成功，失败信息
	 */
	public static String editLiveVideo(String gstaEdit,String videoName, String videoDesc, String pubUrl,String userId,String phones){
		//编码可能 的汉字
		String vName = encodeChs(videoName, "Live Video");
		String vDesc = encodeChs(videoDesc, "Live Video");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("videoName", vName);
		params.put("videoDesc",vDesc );
		params.put("pubUrl", pubUrl);
		params.put("userId", userId);
		params.put("phones", phones);
		String editResponse = ConnectHelper.httpGet(gstaEdit,params,10);
		String editResult = null;
		if(editResponse.equals("Response Exception")){
			editResult = ERROR_PERFIX + SERVER_EXCEPTION;
			Log.e(TAG, "GstaNetworkRequest~getLiveChannel:"+SERVER_EXCEPTION);
			}else if(editResponse.equals("Connection Timeout")){
				editResult = ERROR_PERFIX + CONNECTION_TIMEOUT;
				Log.e(TAG, "GstaNetworkRequest~getLiveChannel:"+CONNECTION_TIMEOUT);
			}else if(editResponse.equals("Network Exception")){
				editResult = ERROR_PERFIX + NETWORK_EXCEPTION;
				Log.e(TAG, "GstaNetworkRequest~getLiveChannel:"+NETWORK_EXCEPTION);
			}else{
				// On success the body is discarded and the fixed EDIT_LIVE_SUCCESS string is
				// returned, so callers compare against that constant.
				editResult=EDIT_LIVE_SUCCESS;
				Log.d(TAG, "GstaNetworkRequest~getLiveChannel: Edit the Live Video Success!");
			}
		return editResult;
	}
	
	/**
	 * 南分停止直播接口
	 * @param stopUrl 停止直播的接口地址 
	 * @param pubUrl 直播通道地址
	 * @param version 版本串
	 * @return 服务器返回的版本串
	 */
	public static String stopLiveVideo(String stopUrl, String pubUrl, String version){
		Map<String, String> params = new HashMap<String, String>();
		params.put("pubUrl", pubUrl);
		params.put("version", version);
		String stopResponse = ConnectHelper.httpGet(stopUrl,params,10);
		String stopServerVersion = null;
		if(stopResponse.equals("Response Exception")){
			stopServerVersion = ERROR_PERFIX + SERVER_EXCEPTION;
			Log.e(TAG, "GstaNetworkRequest~stopLiveVideo:"+SERVER_EXCEPTION);
			}else if(stopResponse.equals("Connection Timeout")){
				stopServerVersion = ERROR_PERFIX + CONNECTION_TIMEOUT;
				Log.e(TAG, "GstaNetworkRequest~stopLiveVideo:"+CONNECTION_TIMEOUT);
			}else if(stopResponse.equals("Network Exception")){
				stopServerVersion = ERROR_PERFIX + NETWORK_EXCEPTION;
				Log.e(TAG, "GstaNetworkRequest~stopLiveVideo:"+NETWORK_EXCEPTION);
			}else{
				// On success the raw reply is returned unchanged as the server's version string.
				stopServerVersion=stopResponse;
				Log.d(TAG, "GstaNetworkRequest~stopLiveVideo:Stop The Live Video Success! And the version is："+stopServerVersion);
			}
		return stopServerVersion;
	}
	
	private static String encodeChs(String chars,String defaultChars){
		//编码可能 的汉字
		String encoderChars = null;
		try {
			// Letters, digits and the few safe symbols pass through unchanged, and other
			// characters become %XX escapes of their UTF-16 bytes. UTF-16 is a standard charset on
			// every Java platform, so defaultChars is used only if that lookup fails.
			encoderChars = URLEncoder.encode(chars,"UTF-16");
		} catch (UnsupportedEncodingException e) {
			encoderChars = defaultChars;
			e.printStackTrace();
		}
		return encoderChars;
	}
	
}
