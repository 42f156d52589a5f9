/*
 * Signs the user in by one of three routes. The first posts the account form to the login URL,
 * stores the returned UserInfo in GlobalData and requests the space info, and spaceInfo.doOver
 * finishes the activity once that bean reports success. The second is a QQ chain: loginListener
 * (reached from Tencent.login through onActivityResult), then GetUserInfoCallback, then
 * RegisterCallback, which calls login with the openid. The third sends a WeChat SendAuth request
 * and finishes. userUnionid is written in the first QQ step and read by both later callbacks, so
 * the chain must run in that order.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.ShaoXingInfo;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.AsyncHttpHelper;
import org.ralravo.wow.Util.Xml.LoginBean;
import org.ralravo.wow.Util.Xml.UserSpaceInfoBean;

public class LoginActivity extends Activity {
	private static final String TAG="LoginAcitvity";

	/**
	 * Result codes for the caller: setResult(LOGIN_SUC) follows a successful login, and 0 is also
	 * the value of RESULT_CANCELED, which the return row sends; REQUEST_REGIST is matched in
	 * onActivityResult.
	 */
	public static final int LOGIN_FAIL=0;
	public static final int LOGIN_SUC=1;
	public static final int REQUEST_REGIST=1;

	Context mContext=null;

	TextView btnRegist=null;
	EditText edtUserName=null;
	EditText edtPassword=null;
	TextView tvForget=null;
	Button btnLogin=null;
    Button btnWX=null;
	Button btnQQ=null;
	LinearLayout btnReturn=null;

    /**
     * Static, so one Tencent instance is shared by every LoginActivity and by the static
     * initOpenidAndToken; onCreate creates it only while it is still null.
     */
    public static Tencent mTencent;
    public static String mAppid="YOUR_QQ_APP_ID";
    /**
     * Holds the QQ openid taken from the login response; GetUserInfoCallback sends it as OpenId
     * and RegisterCallback passes it to login as both account and password.
     */
    String userUnionid = "";

    /**
     * Static, so it survives re-creating the activity; when true and a QQ session is valid, a QQ
     * click logs out and starts a fresh login instead of only logging out.
     */
    private static boolean isServerSideLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_wow);
		mContext=this;
		
		// 将进行中的activity加入列表
		WoWApplication.getInstance().addActivity(this);

        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, this);
        }
		// Binds the views and their listeners, then prefills or clears the form from the stored
		// user.
		initCtrl();


	}

	public void onResume() {
		super.onResume();
		// Umeng session tracking needs the onResume/onPause calls paired in every activity.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Receives the result of getUserSpace after a login: it finishes the activity only when the
	 * UserSpaceInfoBean reports success, otherwise it toasts the bean's description and leaves the
	 * form open.
	 */
	IProtocolUIUpdate spaceInfo=new IProtocolUIUpdate() {

		@Override
		public void doProcess(long cur, long total, Object obj) {
		}

		@Override
		public void doOver(Object rst) {
			DialogTools.dismissProcessDialog();
			try {
				if(rst==null){
					DialogTools.dismissProcessDialog();
					Toast.makeText(LoginActivity.this, "登录失败,请重试", Toast.LENGTH_LONG).show();
				}
				else{
					// A result of any other type throws ClassCastException here, which the catch
					// below only prints.
					UserSpaceInfoBean bean=(UserSpaceInfoBean)rst;
					if(bean!=null && bean.isSuc()){
						finish();
					}
					else{
						Toast.makeText(LoginActivity.this, bean==null?"登录失败。":bean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Dispatch compares the view's exact class, so a view whose class is a subclass of Button,
	 * TextView or LinearLayout matches no branch and the click is ignored.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getClass()==Button.class){
				Button btn=(Button)v;
				if(btn==btnLogin){
					String name=edtUserName.getText().toString().trim();
					String password=edtPassword.getText().toString().trim();
					
					// Both fields must be non-empty after trimming; the progress dialog opened
					// here stays up until a login callback or spaceInfo dismisses it.
					if(!MyTools.isEmpty(name) && !MyTools.isEmpty(password)){
						DialogTools.showProcessDialog(LoginActivity.this);
						login(name, password);
					}
					else{
						DialogTools.showDialog(LoginActivity.this,DialogTools.T_INFO,"用户名及密码不能为空。",null);
					}
				}
			}
			else if(v.getClass()==TextView.class){
				TextView tvClick =(TextView)v;
				if(tvClick ==tvForget){ 
					Intent itt=new Intent(LoginActivity.this,ResetPasswordActivity.class);
					startActivity(itt);					
				}else if(tvClick ==btnRegist){ 
					Intent itt=new Intent(LoginActivity.this,RegistActivity.class);
					// Started for a result so onActivityResult can copy the new account's loginId
					// into the form.
					startActivityForResult(itt, REQUEST_REGIST);
				}
			}
			else if(v.getClass()==LinearLayout.class){
				// Only btnReturn is a LinearLayout with this listener, so this branch is the back
				// action and reports RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	void initCtrl(){
		TextView tvTitle=(TextView) findViewById(R.id.txt_title);
		tvTitle.setText("登录");

		btnRegist=(TextView) findViewById(R.id.tv_login_regist);
		btnRegist.setOnClickListener(click);

		edtUserName=(EditText) findViewById(R.id.edt_login_username);
		edtPassword=(EditText) findViewById(R.id.edt_login_password);

		tvForget=(TextView) findViewById(R.id.tv_login_forget);
		tvForget.setOnClickListener(click);

		btnLogin=(Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(click);

		btnReturn=(LinearLayout) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(click);

        btnWX=(Button)findViewById(R.id.login_btnWX);
        btnWX.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                    	CustomDialog.startProgressDialog(mContext, "加载中");
                        try{
                            // If sendReq throws, the exception is only logged, so the progress
                            // dialog stays open and the activity is not finished.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "WOW_wx_login";
                            WoWApplication.api.sendReq(req);
                            CustomDialog.stopProgressDialog();
                        	finish();
                        } catch (Exception e) {
                            LogFile.v(e);
                        }
                    }
                }
        );

        btnQQ=(Button) findViewById(R.id.login_btnQQ);
        btnQQ.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                    	DialogTools.showProcessDialog(LoginActivity.this.mContext);

                        // With no valid session a new login starts and its result arrives through
                        // loginListener; with a valid session and isServerSideLogin false, the
                        // click only logs out.
                        if (!mTencent.isSessionValid()) {
                            mTencent.login(LoginActivity.this, "all", loginListener);
                            isServerSideLogin = false;
                        } else {
                            if (isServerSideLogin) {
                                // Server-Side 模式的登陆, 先退出，再进行SSO登陆
                                mTencent.logout(LoginActivity.this);
                                mTencent.login(LoginActivity.this, "all", loginListener);
                                isServerSideLogin = false;
                                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                                // Returning here skips the dismiss below, so the dialog stays up
                                // while the forced re-login runs.
                                return;
                            }
                            mTencent.logout(LoginActivity.this);
                        }
                    	// Also reached right after starting a new login, so the dialog closes
                    	// while the QQ screen is showing.
                    	DialogTools.dismissProcessDialog();
                    }}
        );

		UserInfo user=GlobalData.getUserInfo();
		// The form is prefilled only when both the id and the saved password are non-empty;
		// autoLogin stores an empty password, so after it the form is cleared instead.
		if(user!=null && !MyTools.isEmpty(user.getLoginId()) && !MyTools.isEmpty(user.getPassword())){
			LogFile.d(TAG, "initCtrl初始Input...");
			edtPassword.setText(user.getPassword());
			edtUserName.setText(user.getLoginId());
		}
		else{
			clearInput();
		}
	}

    /**
     * Builds the u, p and v fields; v is the uppercase MD5 of id, password and the salt joined by
     * "$$". For example, id "a" with password "b" hashes "a$$b$$" followed by the salt. If hashing
     * throws, u and p are already set and only v is missing.
     */
    RequestParams getLoginParams(String loginId,String password) {
    	RequestParams params=new RequestParams();
    	try {
    		params.put(K_LOGIN_USER, loginId);
    		params.put(K_LOGIN_PASSWORD, password);
    		
    		// 校验码：md5(账户$$密码$$盐) 转大写
    		String vParam=loginId+ "$$"+password+"$$YOUR_LOGIN_SALT";
    		String sKey=MyTools.md5(vParam).toUpperCase();
    		params.put(K_LOGIN_KEY, sKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return params;
    }
    
    /**
     * Field initializers run before any method, so these keys are set by the time getLoginParams
     * uses them.
     */
    private final String K_LOGIN_USER="u";
    private final String K_LOGIN_PASSWORD="p";
    private final String K_LOGIN_KEY="v";

    /**
     * Read from ConfigInfo once, when the activity object is built.
     */
    private final String loginUrl=ConfigInfo.Link_Login;
    
    /**
     * Posts empty credentials. On success it stores the user with an empty password and sets
     * LOGIN_SUC, and the later spaceInfo callback decides whether the activity finishes. A non-200
     * status or a parse exception falls through to the failure toast and logout at the end.
     */
    void autoLogin() {
		RequestParams params=getLoginParams("","");
        AsyncHttpHelper.post(
        		loginUrl, 
        		params, 
        		new TextHttpResponseHandler(){
			@Override  
            public void onFailure(int statusCode, Header[] headers,
                    String content, Throwable error) {
				String cValue=content==null?"":content;
            	LogFile.v(" 自动登录异常："+loginUrl +" \n "+cValue);
            	LogFile.v(error);
            	DialogTools.dismissProcessDialog();
            	Toast.makeText(LoginActivity.this, "自动登录失败。", Toast.LENGTH_LONG).show();
            }   
			@Override  
            public void onSuccess(int statusCode, Header[] headers, String content) {
            	LogFile.v(" 自动登录："+loginUrl+" \n " +statusCode + " 调用成功. "+content);
            	DialogTools.dismissProcessDialog();
        		
            	if(statusCode==200){
	        		try {
	        			LoginBean loginBean=new LoginBean();
	        			loginBean.resolveRst(content);
	    				if(loginBean.isSuc()){
    	        			UserInfo userInfo=loginBean.getmUser();
    	        			LogFile.d(TAG,userInfo.getUserName());
    	        			userInfo.setPassword("");
    	        			GlobalData.setUserInfo(userInfo); 
    	        			getSpaceInfo();

	    					clearInput();
	    					setResult(LOGIN_SUC);
	    					return;
	    				}
	    				else{
	    					DialogTools.dismissProcessDialog();
	    					Toast.makeText(LoginActivity.this, "登录失败。"+loginBean.getDesc(), Toast.LENGTH_LONG).show();
	    					return;
	    				}
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
            	}
            	DialogTools.dismissProcessDialog();
            	Toast.makeText(LoginActivity.this, "自动登录失败。状态码："+statusCode, Toast.LENGTH_LONG).show();
				// Reached only when the status is not 200 or parsing threw, and it logs out
				// whatever user GlobalData currently holds.
				GlobalData.getUserInfo().LogOut();
            }   
        });		
    }
    
    /**
     * On status 200 with a successful LoginBean, it stores the user together with the typed
     * password, requests the space info, clears the form and sets LOGIN_SUC. Each failure path
     * dismisses the dialog and toasts, and only a non-200 status also logs out the stored user.
     */
    void login(final String loginId, final String password) {
		RequestParams params=getLoginParams(loginId,password);
        AsyncHttpHelper.post(
        		loginUrl, 
        		params, 
        		new TextHttpResponseHandler(){
			@Override  
            public void onFailure(int statusCode, Header[] headers,
                    String content, Throwable error) {
				String cValue=content==null?"":content;
            	LogFile.v(" 登录异常："+loginUrl +" \n "+cValue);
            	LogFile.v(error);
            	DialogTools.dismissProcessDialog();
            	Toast.makeText(LoginActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
            }   
			@Override  
            public void onSuccess(int statusCode, Header[] headers, String content) {
            	LogFile.v(statusCode + " 登录调用成功. "+content);
            	if(statusCode==200){
            		LoginBean loginBean=new LoginBean();
            		try {
        				loginBean.resolveRst(content);
        				if(loginBean.isSuc()){
    	        			UserInfo userInfo=loginBean.getmUser();
    	        			LogFile.d(TAG,userInfo.getUserName());
    	        			// Keeping the password is what lets initCtrl prefill both fields on
    	        			// the next visit.
    	        			userInfo.setPassword(password);
    	        			GlobalData.setUserInfo(userInfo); 
            			}
	    				else{
	    					DialogTools.dismissProcessDialog();
	    					Toast.makeText(LoginActivity.this, "登录失败。"+loginBean.getDesc(), Toast.LENGTH_LONG).show();
	    					return;
	    				}
            		} catch (Exception e) {
        				e.printStackTrace();
        				DialogTools.dismissProcessDialog();
        				Toast.makeText(LoginActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
        				return;
        			}

					// The progress dialog is still open here and is closed by spaceInfo.doOver
					// when the space request completes.
					getSpaceInfo();
					clearInput();
					setResult(LOGIN_SUC);
            	}
            	else{
	            	DialogTools.dismissProcessDialog();
               		Toast.makeText(LoginActivity.this, "登录失败。状态码："+statusCode, Toast.LENGTH_LONG).show();
					GlobalData.getUserInfo().LogOut();
            	}
            }   
        });		
    }
    
    void clearInput(){
    	LogFile.d(TAG, "clearInput");
		edtPassword.setText("");
		edtUserName.setText("");
    }
    
    //获取用户空间信息
    void getSpaceInfo(){
    	// The result is delivered to spaceInfo.doOver, which alone decides whether the login
    	// screen closes.
    	String link=ConfigInfo.Link_BlogInfo;
    	ShaoXingInfo sxInfo=new ShaoXingInfo(link);
    	sxInfo.getUserSpace(spaceInfo);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogFile.d(TAG, "onActivityResult:"+requestCode+", "+resultCode);
		
		// QQ登录SDK的请求码
		if(requestCode==11101 || requestCode==10102){
			// QQ login results arrive through this activity result and are forwarded to
			// loginListener, which starts the QQ callback chain.
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		if(requestCode==REQUEST_REGIST && resultCode==RESULT_OK){
			if(data!=null){
				Bundle extras=data.getExtras();
				// The registration screen is expected to return the new account id under the
				// "loginId" extra.
				String loginId=extras.getString("loginId");
				edtUserName.setText(loginId);
				
				LogFile.d(TAG, "注册成功后自动填充loginId");
			}
		}
	}

	/**
	 * Second QQ step. It parses the profile JSON and reads nickname, gender, province, city and
	 * figureurl_qq_2; a missing key throws JSONException, which ends the chain with only a stack
	 * trace. It then sends a GET that registers the openid with the server, and the reply goes to
	 * RegisterCallback.
	 */
	TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.v("LoginAcitvity",statusCode+",失败返回:"+responseString); 
            LogFile.v("onFailure:"+throwable + " statusCode:"+statusCode);
            DialogTools.dismissProcessDialog();
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
        	DialogTools.dismissProcessDialog();
        	LogFile.v(responseString); 
            Log.v("LoginAcitvity",statusCode+",成功返回:"+responseString); 
            try {
        	    JSONObject jsonObject=new JSONObject(responseString);
        	     if(jsonObject!=null){
        	    	 String userName=jsonObject.getString("nickname");
        	    	 String userSex=jsonObject.getString("gender");
        	    	 String userProvince=jsonObject.getString("province");
        	    	 String userCity=jsonObject.getString("city");  
        	    	 String userHeadUrl=jsonObject.getString("figureurl_qq_2"); 
        	    	 // Falls back to the smaller avatar field when the larger one is empty; if
        	    	 // that key is also absent, the empty value is kept.
        	    	 if(userHeadUrl==null || userHeadUrl.isEmpty()){
        	    		 try {
        	    			 userHeadUrl=jsonObject.getString("figureurl_qq_1"); 
						} catch (Exception e) {
						}
        	    	 } 
            		 AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象  
                     // Only the nickname is URL-encoded; Address is province and city joined with
                     // no separator, e.g. "Zhejiang" and "Shaoxing" give "ZhejiangShaoxing".
                     client.get(ConfigInfo.Link_Base + 
                    		 "mobile/UserRegAuthCode.aspx?a=checkThirdLoad&OpenId="+userUnionid
            				 +"&sex="+userSex+"&UserName="+URLEncoder.encode(userName)+"&HeadPath="+userHeadUrl
                        		 +"&type=2&Address="+userProvince+userCity+"&platform=1",  
                             RegisterCallback);  
        	     }
	   			 
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}  
        }
    };
    
	/**
	 * Third QQ step: a status of "0" in the reply signs in through login with the openid as both
	 * account and password; any other status ends the chain silently.
	 */
	TextHttpResponseHandler RegisterCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        	LogFile.v("注册失败onFailure:"+throwable + " statusCode:"+statusCode);
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
        	LogFile.v(responseString); 
	            try {
	            	// 返回为数组形式，去掉方括号后按单个对象解析
	            	responseString=responseString.replace("[", "");
	            	// Every bracket in the text is removed, not only the outer pair, so
	            	// "[{"status":"0"}]" becomes {"status":"0"}, and any array nested inside would
	            	// be flattened as well.
	            	responseString=responseString.replace("]", "");
	            	
	            	LogFile.v(responseString);  
	                JSONObject jsonObject;
					jsonObject = new JSONObject(responseString);
	                if(jsonObject!=null){
	                	 String result=jsonObject.getString("status");
	                	 // The value is discarded, but a reply without "info" throws here and
	                	 // skips the login.
	                	 jsonObject.getString("info");
	                	 // status为0时以openid作为账户和密码登录
	                	 if(result.equals("0")){
	                		 login(userUnionid, userUnionid);
	                	 }
	                }
	    			
				} catch (JSONException e) {
					LogFile.v(e.toString());  
					e.printStackTrace();
				}
        }};

    /**
     * First QQ step. Null or empty responses are rejected with a toast, then doComplete runs.
     * After that, access_token and openid are read, and the openid is saved to userUnionid before
     * the profile request, because both later callbacks read it.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
            	Toast.makeText(LoginActivity.this, "登录失败,返回为空", Toast.LENGTH_LONG).show();
                return;
            }
            // The SDK response is assumed to be a JSONObject; any other type throws
            // ClassCastException.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
            	Toast.makeText(LoginActivity.this, "登录失败,返回为空", Toast.LENGTH_LONG).show();
                return;
            }
            doComplete(jsonResponse);
	            // The response is re-parsed from its string form, so this copy is separate from
	            // the object passed to doComplete.
	            String call_back = response.toString();  
	            JSONObject jo;  
	            try {  
	                jo = new JSONObject(call_back);  
	                
		            String access_token=jo.getString("access_token");
		            // Only checked for presence; a missing expires_in throws and the profile
		            // request is never sent.
		            jo.getString("expires_in");
		            String openid=jo.getString("openid");
	                userUnionid=openid;
                	
	                AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象  
	                client.get(GlobalData.getConfig().getQQUserInfoUrl()+"?access_token="+access_token+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+userUnionid,  
	                		GetUserInfoCallback);  
	                 
	            } catch (JSONException e) {  
	                e.printStackTrace();  
	            } 
        }

		/**
		 * Hook with no default work; loginListener overrides it to store the token in mTencent.
		 */
		protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        	Toast.makeText(LoginActivity.this, "登录失败,onError"  , Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Sets the token and openid on the shared mTencent only when all three values are non-empty; a
     * missing key throws inside the try and leaves mTencent unchanged.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) { 
        }
    }

    /**
     * Used by both Tencent.login and onActivityResult, so the token is stored in mTencent before
     * the profile request is sent.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
        	Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"+SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };
}
