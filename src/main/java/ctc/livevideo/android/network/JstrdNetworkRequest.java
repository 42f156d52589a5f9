/*
 * Calls the auth, channel, edit and stop endpoints with query strings assembled by hand, through
 * ConnectHelper.httpGet with a Context. Each reply is first checked against the failure strings;
 * "Response Exception" and "Network Exception" both map to NETWORK_EXCEPTION. Otherwise
 * parseResult splits the reply into a result code and a description. A code equal to
 * REQUEST_SUCCESS means success; any other code returns the description behind ERROR_PERFIX, so
 * the caller gets one string that is either the value or the error.
 */
package ctc.livevideo.android.network;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JstrdNetworkRequest implements NetworkRequest {
	private static final String TAG = "SurfingLive";
	/**
	 * 江苏电信视讯认证接口
	 * @param nativeAuth 江苏电信视讯平台的认证接口地址
	 * @return 返回用户认证令牌usertoken
	 * @see JstrdNetworkRequest#parseResult(String)
	 */
	public static String doUserAuth(String nativeAuth, Context context){
		String authResponse= ConnectHelper.httpGet(nativeAuth,10,context);
		String userToken = null;
		// A body longer than 280 characters is also reported as a network failure, before any
		// parsing: a 300-character page becomes "ERROR:Bad Request OR Bad Gatway!!!".
		if(authResponse.equals("Response Exception") || authResponse.equals("Network Exception") ||  authResponse.length() > 280){
			userToken = ERROR_PERFIX + NETWORK_EXCEPTION;
			Log.e(TAG, "NetworkRequest~doUserAuth:"+NETWORK_EXCEPTION);
		}else if(authResponse.equals("Connection Timeout")){
			userToken = ERROR_PERFIX + CONNECTION_TIMEOUT;
			Log.e(TAG, "NetworkRequest~doUserAuth:"+CONNECTION_TIMEOUT);
		}else{
			Log.d(TAG, ">>>>>>>>The Raw Auth Response Received>>>>>>> ");
			// On success the token is the Description text:
			// "<Result>0</Result><Description>t1</Description>" yields "t1", while Result "5" with
			// Description "no user" yields "ERROR:no user".
			String[] parseResult = parseResult(authResponse);
			String success = parseResult[0];
			userToken = parseResult[1];
			if(REQUEST_SUCCESS.equals(success)){
				Log.d(TAG, ">>>>>>>>>>Parse UserToken From the Auth Response>>>>>>>>");
			}else{
				userToken = ERROR_PERFIX + userToken;
			}
		}
		return userToken;
	}
	
	/**
	 * 推流地址获取接口
	 * @param getchannelUrl 获取推流地址的接口
	 * @param userToken 用户认证令牌
	 * @param videoName 视频名称
	 * @param phones 共享的联系人手机号码
	 * @return 服务器推流地址
	 * @see JstrdNetworkRequest#parseResult(String)
	 */
	public static String getLiveChannel(String getchannelUrl, String userToken, int share,String videoName, String phones ,Context context){
		String vName = null;
		try {
			// Only videoName is URL-encoded, as UTF-8; userToken and phones are appended as given,
			// and videoDesc is always sent empty. A fixed name is used only if the UTF-8 lookup
			// throws.
			vName = URLEncoder.encode(videoName, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			vName = "Surfing Live Video";
			e1.printStackTrace();
		}
		
		StringBuffer url = new StringBuffer(getchannelUrl).append("?");
		url.append("userToken=").append(userToken).append("&");
		url.append("share=").append(share).append("&");
		url.append("videoName=").append(vName).append("&");
		url.append("videoDesc=").append("").append("&");
		url.append("phones=").append(phones);
		// This logs the base endpoint, not the full URL with its parameters.
		Log.d(TAG, ">>>>>>>>The Request Url of Getting ChannelUrl >>>>>>>"+getchannelUrl);
		
		String channelResponse = ConnectHelper.httpGet(url.toString(),10,context);
		String channelUrl = null;
		Log.d(TAG, ">>>>>>>>The Raw ChannelUrl From Response>>>>>>>"+channelResponse);
		if(channelResponse.equals("Response Exception") || channelResponse.equals("Network Exception")){
			channelUrl = ERROR_PERFIX + NETWORK_EXCEPTION;
			Log.e(TAG, "NetworkRequest~getLiveChannel:"+NETWORK_EXCEPTION);
		}else if(channelResponse.equals("Connection Timeout")){
			channelUrl = ERROR_PERFIX + CONNECTION_TIMEOUT;
			Log.e(TAG, "NetworkRequest~getLiveChannel:"+CONNECTION_TIMEOUT);
		}else{
			// On success the Description text is the channel address that is returned to the
			// caller.
			String[] parseResult = parseResult(channelResponse);
			String success = parseResult[0];
			channelUrl = parseResult[1];
			Log.d(TAG, ">>>>>>>>Parse Upload Address From Response>>>>>>>"+channelUrl);
			if(!REQUEST_SUCCESS.equals(success)){
				channelUrl = ERROR_PERFIX + channelUrl;
			}
		}
		return channelUrl;
	}
	
	/**
	 * 编辑视频
	 * @param editVideoUrl 需要编辑的视频接口地址
	 * @param userToken 用户认证令牌
	 * @param channelId 直播的ID
	 * @param videoName 视频名称
	 * @param phones 联系人号码
	 * @return 成功，失败信息
	 * @see JstrdNetworkRequest#parseResult(String)
	 */
	public static String editLiveVideo(String editVideoUrl, String userToken, String channelId, int share,String videoName, String phones,Context context){
		String vName = null;
		try {
			vName = URLEncoder.encode(videoName, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			vName = "Surfing Live Video";
			e1.printStackTrace();
		}
		StringBuilder url = new StringBuilder(editVideoUrl).append("?");
		url.append("userToken=").append(userToken).append("&");
		// Same parameters as getLiveChannel, with ChannelId inserted after userToken.
		url.append("ChannelId=").append(channelId).append("&");
		url.append("share=").append(share).append("&");
		url.append("videoName=").append(vName).append("&");
		url.append("videoDesc=").append("").append("&");
		url.append("phones=").append(phones);
		String editResponse = ConnectHelper.httpGet(url.toString(),10,context);
		String editResult = null;
		if(editResponse.equals("Response Exception") || editResponse.equals("Network Exception")){
			editResult = ERROR_PERFIX + NETWORK_EXCEPTION;
			Log.e(TAG, "NetworkRequest~editLiveVideo:"+NETWORK_EXCEPTION);
		}else if(editResponse.equals("Connection Timeout")){
			editResult = ERROR_PERFIX + CONNECTION_TIMEOUT;
			Log.e(TAG, "NetworkRequest~editLiveVideo:"+CONNECTION_TIMEOUT);
		}else{
			String[] parseResult = parseResult(editResponse);
			String success = parseResult[0];
			String desc = parseResult[1];
			// On success only the code matters: the description is dropped and EDIT_LIVE_SUCCESS
			// is returned. On failure the description becomes the error message.
			if(REQUEST_SUCCESS.equals(success)){
				editResult = EDIT_LIVE_SUCCESS;
			}else{
				editResult = ERROR_PERFIX + desc;
			}
		}
		return editResult;
	}
	
	/**
	 * 停止视频
	 * @param stopVideoUrl 需要停止视频的url
	 * @param userToken 用户认证令牌
	 * @param channelId 需要停止的视频ID
	 * @param context 
	 * @return
	 */
	public static String stopLiveVideo(String stopVideoUrl, String userToken, String channelId,Context context){
		StringBuffer requestUrl = new StringBuffer(stopVideoUrl).append("?");
		// userToken and channelId are appended without encoding, so they must already be valid
		// inside a query string.
		requestUrl.append("userToken=").append(userToken);
		requestUrl.append("&ChannelId=").append(channelId);
		String stopResponse = ConnectHelper.httpGet(requestUrl.toString(),10,context);
		String stopResult = null;
		if(stopResponse.equals("Response Exception") || stopResponse.equals("Network Exception")){
			stopResult = ERROR_PERFIX + NETWORK_EXCEPTION;
			Log.e(TAG, "NetworkRequest~stopLiveVideo:"+NETWORK_EXCEPTION);
		}else if(stopResponse.equals("Connection Timeout")){
			stopResult = ERROR_PERFIX + CONNECTION_TIMEOUT;
			Log.e(TAG, "NetworkRequest~stopLiveVideo:"+CONNECTION_TIMEOUT);
		}else{
			Log.d(TAG, ">>>>>>>>stopResponse>>>>>>> "+stopResponse);
			String[] parseResult = parseResult(stopResponse);
			String success = parseResult[0];
			String desc = parseResult[1];
			if(REQUEST_SUCCESS.equals(success)){
				stopResult = STOP_LIVE_SUCCESS;
			}else{
				stopResult = ERROR_PERFIX + desc;
			}
		}
		return stopResult;
	}
	
	/**
	 * 解析接口返回的结果，格式如下：
	 * <Result>0</Result><Description>Description</Description>
	 * @param respose 需要解析的数据
	 * @return 返回的结果两部分组成，第一部分为请求是否成功，0表示请求成功，其他表示请求失败，第二部分返回的描述信息
	 * 当请求成功时，返回的内容格式为<Result>0</Result><Description>推流地址</Description>
	 * 当请求失败时，返回的内容格式为<Result>错误代码</Result><Description>错误码描述</Description>
	 */
	private static String[] parseResult(String respose){
		
		// The response must start with <Result>: the code is read from index 8, the tag's length,
		// up to the first </Result>. If </Result>, <Description> or </Description> is missing,
		// indexOf gives -1 and substring throws StringIndexOutOfBoundsException, which none of the
		// callers here catch.
		final String RESULT_LABEL = "<Result>";
		String result = respose.substring(RESULT_LABEL.length(), respose.indexOf("</Result>"));
		
		final String DESC_START_LABEL = "<Description>";
		final String DESC_END_LABEL = "</Description>";
		// For "<Result>0</Result><Description>ab</Description>", descBegin is 18+13 = 31 and
		// descEnd is 33, which gives "ab".
		int descBegin = respose.indexOf(DESC_START_LABEL)+DESC_START_LABEL.length();
		int descEnd = respose.indexOf(DESC_END_LABEL);
		String desc = respose.substring(descBegin, descEnd);
		
		return new String[]{result, desc};
	}
}
