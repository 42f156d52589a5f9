/*
 * Fetches a user token on a background thread that either constructor starts: one calls
 * JstrdNetworkRequest.doUserAuth, the other GstaNetworkRequest.doUserLogin. getUserToken returns
 * null until the worker has stored a result, then that result, which may be an ERROR_PERFIX
 * string.
 */
package ctc.livevideo.android.network;

import android.content.Context;

public class GetUserTokenTask {
	private String authUrl;
	private String username;
	private String password;
	private Context mContext;
	/**
	 * Written by the worker thread and read by callers; volatile, so a caller polling sees it.
	 */
	private volatile String userToken=null;
	public GetUserTokenTask(String nativeAuth,Context context){
		this.authUrl = nativeAuth;
		this.mContext = context;
		new GetUserTokenThread().start();
	}
	public GetUserTokenTask(String gstaAuth,
			String username, String password){
		this.authUrl = gstaAuth;
		this.username = username;
		this.password = password;
		new UserLoginGetUserTokenThread().start();
	}
	
	public String getUserToken(){
		return this.userToken;
	}
	
	class GetUserTokenThread extends Thread{
		public void run(){
			userToken = JstrdNetworkRequest.doUserAuth(authUrl, mContext);
		}		
	}
	
	class UserLoginGetUserTokenThread extends Thread{
		public void run(){
			userToken = GstaNetworkRequest.doUserLogin(authUrl, username,password);
		}		
	}
	
}
