/*
 * Handles WeChat SDK callbacks for login and share, and chains asynchronous HTTP requests to turn
 * a login authorization code into an app session. A successful login response fetches an access
 * token, then the WeChat user profile, then calls the app's third-party check endpoint. On status
 * "0" it posts to the app login endpoint with the unionid as both user id and password. Each
 * request is started from the previous request's success callback, so a failure at any stage only
 * logs and ends the chain. On success the user is stored in GlobalData, the user's space info is
 * requested and the main screen is opened.
 */
package org.ralravo.wow.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.LoginActivity;
import org.ralravo.wow.MainActivity_New;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.ShaoXingInfo;
import org.ralravo.wow.Util.AsyncHttpHelper;
import org.ralravo.wow.Util.Xml.LoginBean;
import org.ralravo.wow.Util.Xml.UserSpaceInfoBean;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private final static String TAG = "WXEntryActivity";
	/**
	 * These values are compared with resp.getType() to tell a login response from a share
	 * response.
	 */
	private final static int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private final static int RETURN_MSG_TYPE_SHARE = 2; // 分享

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否安装微信客户端
		if (!WoWApplication.api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
		} else {
			WoWApplication.api.handleIntent(getIntent(), this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() in step with the newest callback when this
		// activity is reused.
		setIntent(intent);
		WoWApplication.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK and the deny or cancel codes are acted on; ERR_COMM and any other code leave
		// the activity open.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				// 拿到了微信返回的code,立即再去请求access_token
				String code = ((SendAuth.Resp) resp).code;
				AsyncHttpClient client = new AsyncHttpClient();
				String OauthUrl = GlobalData.getConfig().getWXOauthUrl();
				String appId =GlobalData.getConfig().getWXAppId();
				String appSecret = GlobalData.getConfig().getWXAppSecret(); 
				// The logged URL masks the secret.
				LogFile.v(OauthUrl + "?appid=" + appId+ "&secret=***"
						+ "&code=" + code + "&grant_type=authorization_code"); 
				client.get(OauthUrl + "?appid=" + appId+ "&secret="
						+ appSecret + "&code=" + code + "&grant_type=authorization_code", LoginCallback); 
				break;
			case RETURN_MSG_TYPE_SHARE:
				// 微信分享的回调
				Toast.makeText(this, "微信分享成功", Toast.LENGTH_LONG).show();
				this.finish();
				break;
			default:
				break;
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消授权微信登录
			// Cancelling or denying a share only closes this activity, while the same codes for a
			// login return the user to LoginActivity.
			if(RETURN_MSG_TYPE_SHARE == resp.getType()){
				this.finish();
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				this.finish();
			}
	        // 这里也包含,用户不允许授权微信登录
			break;
		case BaseResp.ErrCode.ERR_COMM:
		default:
			break;
		}
	}

	/**
	 * Receives the token-exchange response; a body without access_token or openid throws
	 * JSONException, which is printed and ends the login chain.
	 */
	TextHttpResponseHandler LoginCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String res, Throwable t) {
			Log.v(TAG, statusCode + ",失败返回:" + res);
			LogFile.v("onFailure:" + t + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String res) {
			Log.v(TAG, statusCode + ",成功返回:" + res);
			LogFile.v(res);
			
			JSONObject json;
			try {
				json = new JSONObject(res);
				if (null != json) {
					String access_token=json.getString("access_token");
					GetUserInfo(access_token,json.getString("openid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Static so that the unionid set in GetUserInfoCallback is still available in
	 * RegisterCallback; every instance of this activity shares it.
	 */
	private static String userUnionid = "";
	
	/**
	 * Queries the profile endpoint with the token and openid from the exchange; the result arrives
	 * in GetUserInfoCallback.
	 */
	private void GetUserInfo(String access_token,String openid){
		AsyncHttpClient client = new AsyncHttpClient();  
        client.get(GlobalData.getConfig().getWXUserInfoUrl() + "?" +  
                 "access_token=" + access_token +  
                 "&openid=" + openid, GetUserInfoCallback);  
	}
	
	
	TextHttpResponseHandler GetUserInfoCallback	 = new TextHttpResponseHandler() {  
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String res, Throwable t) {
			Log.v(TAG, statusCode + ",失败返回:" + res);
			LogFile.v("onFailure:" + t + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String res) {
			Log.v(TAG, statusCode + ",成功返回:" + res);
			try {  
                JSONObject json;//access_token
                json = new JSONObject(res);
                if(null != json ){
                	// If any of these keys is missing, a JSONException is thrown before the
                	// register request is sent.
                	String UserName = json.getString("nickname");
                	// Sex "1" maps to 男; any other value, such as "0" or "2", maps to 女.
                	String UserSex = json.getString("sex").equals("1")?"男" : "女";
                	String Province = json.getString("province");
                	String city = json.getString("city");
                	String headimgurl = json.getString("headimgurl");
                	userUnionid = json.getString("unionid");
                	AsyncHttpClient client = new AsyncHttpClient(); 
                	// Only the nickname is URL-encoded, and province and city are joined with no
                	// separator, so province "A" and city "B" give Address "AB".
                	client.get(ConfigInfo.Link_Base  
                			+ "mobile/UserRegAuthCode.aspx?a=checkThirdLoad&OpenId="+userUnionid+"&sex=" +UserSex+"&UserName="
                			+ URLEncoder.encode(UserName)+ "&HeadPath="+headimgurl+"&type=3&Address="
                			+Province+city+ "&platform=1", RegisterCallback);  
                }
                
            } catch (JSONException e) { 
                e.printStackTrace();  
            }  
			
			
			
		}  
	};
	

	TextHttpResponseHandler RegisterCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String res, Throwable t) {
			LogFile.v("注册失败onFailure:" + t + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String res) {
			JSONObject json;
			try {
				// Removes every square bracket so that a one-element array such as
				// [{"status":"0"}] parses as an object; brackets inside string values are removed
				// as well.
				res=res.replace("[", "").replace("]", "");
				LogFile.v(res);
				json = new JSONObject(res);
				if (null != json) {
					String status= json.getString("status");
					// The value is discarded, but a missing info key still throws and skips the
					// login.
					json.getString("info");
					// Only status "0" goes on to login; any other status ends the chain without a
					// message.
					if(status.equals("0"))
					{
						login(userUnionid,userUnionid);
					}
				}
			} catch (JSONException e) {
				LogFile.v(e.toString());
				e.printStackTrace();
			}

		}
	};
	

	/**
	 * 微信登录处理
	 */
	
	void login(final String UserId,final String password) {
		// The credentials are posted with the signature built by getLoginParams.
		RequestParams params = getLoginParams(UserId,password);
		AsyncHttpHelper.post(ConfigInfo.Link_Login, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String res, Throwable t) {
						String strException=res==null?"":res ;
						LogFile.v(" 登录异常：" + ConfigInfo.Link_Login+" \n "+strException);
						LogFile.v(t);
						Toast.makeText(WXEntryActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
						LogFile.v( statusCode+" 登录调用成功. "+res);  
						// A 200 with an unsuccessful LoginBean shows its description, while any
						// other success status logs out the current GlobalData user.
						if (statusCode==200) {
							LoginBean loginBean=new LoginBean();
							try {
								loginBean.resolveRst(res);
								if (!loginBean.isSuc()) {
									Toast.makeText(WXEntryActivity.this,"登录失败。"+loginBean.getDesc(), Toast.LENGTH_LONG).show();
									return;
								}
								
								UserInfo userInfo =loginBean.getmUser();
								LogFile.d(TAG,userInfo.getUserName());
								// The password passed in is set on the user before it becomes the
								// global user.
								userInfo.setPassword(password);
								GlobalData.setUserInfo(userInfo);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(WXEntryActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
								return;
							} 
							// 查询登录用户的个人信息
							String link = ConfigInfo.Link_BlogInfo;
							// The space-info request is asynchronous: MainActivity_New is started
							// and this activity is finished without waiting, so doOver may run
							// after the finish.
							ShaoXingInfo sxi = new ShaoXingInfo(link);
							sxi.getUserSpace(spaceInfo);
							Intent intent = new Intent(WXEntryActivity.this, MainActivity_New.class);
							startActivity(intent);
							WXEntryActivity.this.finish();

						} else {
							Toast.makeText(WXEntryActivity.this,
									"登录失败。状态码：" + statusCode, Toast.LENGTH_LONG).show();
							GlobalData.getUserInfo().LogOut();
						} 
					}
				});
	}

	RequestParams getLoginParams(String UserId,String password) {
		RequestParams params = new RequestParams();
		try {
			params.put("u", UserId);
			params.put("p", password);
			// The signature v is the upper-cased MD5 of the user id, the password and a fixed
			// suffix, joined by $$; for an id and password both "x", the hashed input is x$$x$$
			// followed by the suffix.
			String sKey = MyTools.md5(UserId + "$$" + password
					+ "$$YOUR_LOGIN_SALT");
			sKey = sKey.toUpperCase();
			params.put("v", sKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * Receives the result of the user-space query started after login; progress updates are
	 * ignored.
	 */
	IProtocolUIUpdate spaceInfo = new IProtocolUIUpdate() {
		@Override
		public void doProcess(long current, long total, Object statusInfo) {

		}

		@Override
		public void doOver(Object rst) {
			try {
				// A null result or an unsuccessful bean shows a toast and returns; only a
				// successful bean finishes the activity.
				if (rst == null) {
					Toast.makeText(WXEntryActivity.this, "登录失败,请重试", Toast.LENGTH_LONG).show();
					return;
				}
				// A result of any other type throws ClassCastException, which is caught and
				// printed.
				UserSpaceInfoBean uspace = (UserSpaceInfoBean) rst;
				if (uspace == null || !uspace.isSuc()) {
					String msg = uspace == null ? "登录失败。"
							: uspace.getDesc();
					Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
					return;
				}
				WXEntryActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
}
