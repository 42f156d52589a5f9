/*
 * Sends live-broadcast requests to the host given at construction: login, createChannel and
 * stopLive each build a TaskHttpRequest, add parameters and execute it. Each listener forwards
 * progress to the caller's callback with a null object, and on completion parses the response
 * string into a bean passed to doOver. With a null callback the response is never parsed.
 */
package org.ralravo.wow.Protocol;

import org.ralravo.wow.Http.IHttpListener;
import org.ralravo.wow.Http.TaskHttpRequest;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.NewPowerLive.Data.LiveInfo;
import org.ralravo.wow.Protocol.Bean.LiveCreateChannelBean;
import org.ralravo.wow.Protocol.Bean.LiveLoginBean;
import org.ralravo.wow.Protocol.Bean.LiveStopBean;
import org.ralravo.wow.Util.FunCom;

public class Live extends BaseProtocol {
	private final static String TAG = "Live";

	/**
	 * createChannel and stopLive append page names directly to this base, so it needs its own
	 * trailing separator, while login sends to it unchanged.
	 */
	String mLiveHost = "";

	public Live(String url) {
		mLiveHost = url;

		// A null or empty host is only logged; requests are still built with it.
		if( mLiveHost==null||mLiveHost.length()<=0 )
		  LogFile.v("直播请求url错误");
	}

	// 登 录
	public void login(final String imsi, final IProtocolUIUpdate callback) {
		final IProtocolUIUpdate updateCallback = callback;

		TaskHttpRequest rh = new TaskHttpRequest(mLiveHost, new IHttpListener() {

			@Override
			public void doProcess(long cur, long total) {
				if (updateCallback != null) {
					updateCallback.doProcess(cur, total, null);
				}
			}

			@Override
			public void doOver(String rst) {
				if (updateCallback != null) {
					LiveLoginBean ret = new LiveLoginBean();
					ret.resolveRst(rst);
					updateCallback.doOver(ret);
				}
			}
		});

		rh.addParm(K_IMSI, imsi);

		rh.execute();
	}	
	
	public void createChannel(LiveInfo liveInfo,String sessionKey, final IProtocolUIUpdate callback) { 
		
		// Taken once so the request log line and the response log line share the same prefix and
		// can be matched.
		final String timeStr = String.valueOf(System.currentTimeMillis());
		LogFile.d(TAG, timeStr+"申请直播连接xml："+mLiveHost+ "LiveCreate.aspx?userToken=" + sessionKey);
		
		final IProtocolUIUpdate updateCallback = callback;

		TaskHttpRequest rh = new TaskHttpRequest(mLiveHost+"LiveCreate.aspx", new IHttpListener() {

			@Override
			public void doProcess(long cur, long total) {
				if (updateCallback != null) {
					updateCallback.doProcess(cur, total, null);
				}
			}

			@Override
			public void doOver(String rst) {
				LogFile.d(TAG, timeStr+"申请直播返回:" + rst);
				// The log file is closed after the response is logged and before the callback
				// runs.
				FunCom.closeLogFile(TAG, null);
				if (updateCallback != null) {
					
					LiveCreateChannelBean ret = new LiveCreateChannelBean();
					ret.resolveRst(rst);
					updateCallback.doOver(ret);
				}
			}
		});

		// The token goes through addParmNoCode, while the remaining fields use addParm.
		rh.addParmNoCode(K_LIVE_TOKEN, sessionKey);
		rh.addParm(K_LIVE_SHARE, liveInfo.getPublicFlag());
		// An empty title falls back to a fixed default name, and the description is always sent
		// empty.
		rh.addParm(K_LIVE_NAME, MyTools.isEmpty(liveInfo.getTitle()) ? "直播" : liveInfo.getTitle());
		rh.addParm(K_LIVE_DESC, "");
		rh.addParm(K_LIVE_PHONE, liveInfo.getContact());

		rh.execute();	
	}
        
	// 停止直播
	public void stopLive(final int channelID, final String sessionKey, final IProtocolUIUpdate callback) {
		LogFile.d(TAG, "停止直播连接xml："+mLiveHost+ "LiveStop.aspx?userToken=" + sessionKey+"&ChannelId="+channelID);
		
		final IProtocolUIUpdate liveCallback = callback;

		TaskHttpRequest rh = new TaskHttpRequest(mLiveHost+"LiveStop.aspx", new IHttpListener() {
			
			@Override
			public void doProcess(long cur, long total) {
				if (liveCallback != null) {
					liveCallback.doProcess(cur, total, null);
				}
			}
			
			@Override
			public void doOver(String rst) {
				if (liveCallback != null) {
					LiveStopBean ret = new LiveStopBean();
					ret.resolveRst(rst);
					liveCallback.doOver(ret);
				}
			}
		});
		rh.addParmNoCode(K_LIVE_TOKEN, sessionKey);
		rh.addParm(K_LIVE_CHANNELID, channelID);
		
		rh.execute();
	}
}
