/*
 * Edits one profile field of the user held in GlobalData, chosen by the integer "action" intent
 * extra read in onCreate. showCtrl shows only the matching panel and fills it from that UserInfo.
 * The title save button runs saveUserInfo, which validates the input and posts it with a set of
 * parameters for that action; the asynchronous reply lands in callback_OK or callback_Error. Only
 * an HTTP 200 reply whose parsed BaseBean reports success writes the field into mUserInfo, stores
 * it back through GlobalData, returns RESULT_OK and finishes. The phone panel can also request an
 * SMS verification code, which locks its button behind a 60-second countdown.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.Xml.BaseBean;

public class UserInfoEditActivity extends Activity {
	private static final String TAG = "UserInfoEditActivity";

	// 编辑项：2昵称 3性别 4电话 5地址 6密码 7个性签名
	private int mAction = -1;

	Button btn_title_cancel = null, btn_title_save = null;
	TextView txt_title = null;

	LinearLayout ll_nick = null, ll_sex = null, ll_sex_man = null,
			ll_sex_woman = null, ll_phone = null, ll_address = null,
			ll_password = null,ll_signature=null;
	EditText edt_nick = null, edt_phone = null,edt_phone_authCode = null, edt_address = null, edt_password = null,edt_signature=null;

	Button btn_editPhone_sms = null;

	RadioButton rbtnSex_Man = null, rbtnSex_Woman = null;

	/**
	 * Object taken from GlobalData in onCreate; callback_OK changes it only after the server
	 * reports success, then hands it back with GlobalData.setUserInfo.
	 */
	UserInfo mUserInfo = null;
	Context mContext = null;
	
	final String MSG_ERROR="更新失败，可能是网络异常";
	final String MSG_OK="更新成功";
	
	/**
	 * Counts down 60 s in 1 s ticks and shows the whole seconds left on the SMS button, e.g. 59999
	 * ms left shows "59". It reads btn_editPhone_sms, which is assigned in initCtrl; this works
	 * because the timer is only started from that button's click handler.
	 */
	CountDownTimer smsCountDownTimer = new CountDownTimer(60*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			Log.v(TAG, "smsCountDownTimer.onTick..."+millisUntilFinished/1000);
			btn_editPhone_sms.setText(millisUntilFinished / 1000 + "");
		}
		@Override
		public void onFinish() {
			Log.v(TAG, "smsCountDownTimer.onFinish..."); 
			// Only the end of the countdown re-enables the button and restores its colour, so a
			// failed SMS request still leaves the button locked for the full minute.
			btn_editPhone_sms.setEnabled(true);
			btn_editPhone_sms.setText("获取验证码");
			btn_editPhone_sms.setBackgroundColor(Color.parseColor("#F4615A")); 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_userinfoedit);
		WoWApplication.getInstance().addActivity(this);

		mContext = this;
		mUserInfo = GlobalData.getUserInfo();
		// Without the extra, mAction stays -1, and both showCtrl and saveUserInfo do nothing for a
		// value that matches none of their cases.
		mAction = getIntent().getIntExtra("action", -1);

		initCtrl();
	}

	@Override
	public void onResume() {
		// Umeng session tracking expects onResume and onPause to be called as a pair, so keep the
		// two calls together.
		super.onResume(); 
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up every view and attaches listeners, then calls showCtrl, which needs these fields to
	 * be non-null.
	 */
	void initCtrl() {
		ll_nick = (LinearLayout) findViewById(R.id.ll_nick);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_sex_man = (LinearLayout) findViewById(R.id.ll_sex_man);
		ll_sex_woman = (LinearLayout) findViewById(R.id.ll_sex_woman);

		ll_sex_man.setOnClickListener(clicklistener);
		ll_sex_woman.setOnClickListener(clicklistener);

		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_signature=(LinearLayout) findViewById(R.id.ll_signature);
		
		edt_nick = (EditText) findViewById(R.id.edt_nick);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_phone_authCode = (EditText) findViewById(R.id.edt_phone_authCode);
		btn_editPhone_sms = (Button) findViewById(R.id.btn_editPhone_sms); 
		btn_editPhone_sms.setOnClickListener(clicklistener);
		edt_address = (EditText) findViewById(R.id.edt_address);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_signature=(EditText) findViewById(R.id.edt_signature);
		txt_title = (TextView) findViewById(R.id.txt_title);

		btn_title_cancel = (Button) findViewById(R.id.btn_title_cancel);
		btn_title_save = (Button) findViewById(R.id.btn_title_save);
		btn_title_cancel.setOnClickListener(clicklistener);
		btn_title_save.setOnClickListener(clicklistener);

		rbtnSex_Man = (RadioButton) findViewById(R.id.rbtnSex_Man);
		rbtnSex_Woman = (RadioButton) findViewById(R.id.rbtnSex_Woman);

		// Each sex radio button has its own listener that sets the other to the opposite state, so
		// the pair behaves as a single choice (see checkedlistenerMan).
		rbtnSex_Man.setOnCheckedChangeListener(checkedlistenerMan);
		rbtnSex_Woman.setOnCheckedChangeListener(checkedlistenerWoman);

		showCtrl();
	}

	/**
	 * Hides all six panels first, so exactly one panel is visible when mAction matches a case and
	 * none when it does not.
	 */
	void showCtrl() {
		ll_nick.setVisibility(View.GONE);
		ll_sex.setVisibility(View.GONE);
		ll_phone.setVisibility(View.GONE);
		ll_address.setVisibility(View.GONE);
		ll_password.setVisibility(View.GONE);
		ll_signature.setVisibility(View.GONE);

		if (mAction == UserInfoSetActivity.REQUEST_NICK_EDIT) {
			txt_title.setText("昵称");
			ll_nick.setVisibility(View.VISIBLE);

			EditText etNick = (EditText) findViewById(R.id.edt_nick);
			etNick.setText(mUserInfo.getUserName());

		} else if (mAction == UserInfoSetActivity.REQUEST_SEX_EDIT) {
			txt_title.setText("性别");
			ll_sex.setVisibility(View.VISIBLE);

			String sex = mUserInfo.getSex();
			// A stored sex other than "男" or "女" leaves both buttons unchecked, and saveUserInfo
			// will then ask the user to choose. Checking one button also triggers the listener
			// that unchecks the other.
			if ("男".equals(sex)) {
				rbtnSex_Man.setChecked(true);
				rbtnSex_Woman.setChecked(false);
			} else if ("女".equals(sex)) {
				rbtnSex_Man.setChecked(false);
				rbtnSex_Woman.setChecked(true);
			}
		} else if (mAction == UserInfoSetActivity.REQUEST_PHONE_EDIT) {
			txt_title.setText("电话");
			ll_phone.setVisibility(View.VISIBLE);

			EditText etPhone = (EditText) findViewById(R.id.edt_phone);
			etPhone.setText(mUserInfo.getPhone());

		} else if (mAction == UserInfoSetActivity.REQUEST_ADDRESS_EDIT) {
			txt_title.setText("地址");
			ll_address.setVisibility(View.VISIBLE);

			EditText etAddress = (EditText) findViewById(R.id.edt_address);
			etAddress.setText(mUserInfo.getAddress());

		} else if (mAction == UserInfoSetActivity.REQUEST_PASSWORD_EDIT) {
			txt_title.setText("密码");
			ll_password.setVisibility(View.VISIBLE);

			EditText etPassword = (EditText) findViewById(R.id.edt_password);
			// The password field is filled with the stored password, so saving without changes
			// posts the same value again.
			etPassword.setText(mUserInfo.getPassword());
		}else if(mAction==UserInfoSetActivity.REQUEST_SIGNATURE_EDIT) { 
			txt_title.setText("个性签名");
			ll_signature.setVisibility(View.VISIBLE);


			EditText etSignature = (EditText) findViewById(R.id.edt_signature);
			etSignature.setText(mUserInfo.getSignature()); 
		}
	}
	
	
	/**
	 * Runs on network failure: closes the progress dialog that saveUserInfo opened, shows the
	 * generic error and logs the body.
	 */
	void callback_Error(String content)
	{
		DialogTools.dismissProcessDialog();
		Toast.makeText(mContext, MSG_ERROR, Toast.LENGTH_LONG).show();
		LogFile.d(TAG, "失败："+ content);
	}
	/**
	 * The dialog is dismissed before anything else, so every path leaves it closed. A non-200
	 * status shows MSG_ERROR. A 200 whose BaseBean is not successful shows the server's desc and
	 * keeps the activity open.
	 */
	void callback_OK(int statusCode,String content)
	{
		DialogTools.dismissProcessDialog();
		
		LogFile.d(TAG, "成功：" + content);  
		if (statusCode == 200) {
			BaseBean bean=new BaseBean();
			bean.resolveRst(content);

			if (bean.isSuc() == false) {
				
				FunCom.showToast(bean.getDesc());
				
			} else {
				// Values are read again from the input fields when the reply arrives, not taken
				// from the request that was sent.
				switch (mAction) {
				case UserInfoSetActivity.REQUEST_NICK_EDIT:
					String nickName = edt_nick.getText()
							.toString().trim();
					mUserInfo.setUserName(nickName);
					// A nickname change sets both userName and nickName to the same trimmed text.
					mUserInfo.setNickName(nickName);

					// For nickname and password changes, the success desc is stored as the new
					// session key. No other action changes it.
					String strSessionKey = bean.getDesc();
					Log.v(TAG, "REQUEST_NICK_EDIT");
					mUserInfo.setSessionKey(strSessionKey);
					break;
					
				case UserInfoSetActivity.REQUEST_SEX_EDIT:
					// Left empty only if neither button is checked, which saveUserInfo has already
					// rejected before sending.
					String sex = "";
					if (rbtnSex_Man.isChecked()) {
						sex = "男";
					} else if (rbtnSex_Woman.isChecked()) {
						sex = "女";
					}
					mUserInfo.setSex(sex);
					break;
					
				case UserInfoSetActivity.REQUEST_PHONE_EDIT:
					mUserInfo.setPhone(edt_phone.getText().toString().trim());
					break;
					
				case UserInfoSetActivity.REQUEST_ADDRESS_EDIT:
					mUserInfo.setAddress(edt_address.getText().toString().trim());
					break;
					
				case UserInfoSetActivity.REQUEST_PASSWORD_EDIT:
					mUserInfo.setPassword(edt_password.getText().toString().trim());

					strSessionKey = bean.getDesc();
					Log.v(TAG, "REQUEST_PASSWORD_EDIT");
					mUserInfo.setSessionKey(strSessionKey);
					
					break;
					
				case UserInfoSetActivity.REQUEST_SIGNATURE_EDIT:
					mUserInfo.setSignature(edt_signature.getText().toString().trim());
					break;
					
				}
				
				// Written back only on success, so cancelling or failing leaves GlobalData as it
				// was.
				GlobalData.setUserInfo(mUserInfo);

				//修改成功，回调
				setResult(RESULT_OK);

				finish();
			}

		} else {
			Toast.makeText(mContext, MSG_ERROR,Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Each case validates first and returns before the progress dialog is shown, so rejected input
	 * never leaves a dialog open. Every request goes to the same endpoint and differs only by the
	 * "action" value and its field.
	 */
	void saveUserInfo() {
		
		String url=ConfigInfo.Link_UpdateUserInfo;
		LogFile.d(TAG, "修改个人资料：" + url);


		RequestParams   params = new RequestParams();
		AsyncHttpClient httpclient = new AsyncHttpClient();
		
		// Common parameters and client settings are applied before the action-specific fields are
		// added.
		FunCom.addCommonParams(params,httpclient);	
		
		// UserId goes in the query string and the other fields in the POST body. The millisecond
		// timestamp in rnd makes each request URL distinct.
		url+="?UserId=" + mUserInfo.getUserID() + "&rnd=" + System.currentTimeMillis();
		switch (mAction) {
		case UserInfoSetActivity.REQUEST_NICK_EDIT:
			
			String nick = edt_nick.getText().toString().trim();
			if (MyTools.isEmpty(nick)) {
				Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_LONG).show();
				return;
			}

			params.put("action", "NICK");
			params.put("nick", nick);
			
			Log.v(TAG, "-REQUEST_NICK_EDIT:"+url + params.toString());
			
			DialogTools.showProcessDialog(mContext);
			httpclient.post(url, params, new TextHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
	            	Log.v(TAG, "REQUEST_NICK_EDIT:error:" + content);
	            	callback_Error(content);
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	            	Log.v(TAG, "REQUEST_NICK_EDIT:ok:" + content);
	            	callback_OK(statusCode,content);
	            }
	        });
			
			break;
			
		case UserInfoSetActivity.REQUEST_SEX_EDIT:
			
			String sex = "";
			if (rbtnSex_Man.isChecked()) {
				sex = "男";
			} else if (rbtnSex_Woman.isChecked()) {
				sex = "女";
			}
			if (MyTools.isEmpty(sex)) {
				Toast.makeText(mContext, "请选择性别", Toast.LENGTH_LONG).show();
				return;
			}

			params.put("action", "SEX");
			params.put("Sex", sex);
			DialogTools.showProcessDialog(mContext);
			httpclient.post(url, params, new TextHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
	            	callback_Error(content);
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	            	callback_OK(statusCode,content);
	            }
	        });
			break;
			
		case UserInfoSetActivity.REQUEST_PHONE_EDIT:
			// Checks run in order: not empty, valid mobile format, different from the current
			// phone, then a verification code is present. The first failure shows its toast and
			// stops.
			String phone=edt_phone.getText().toString().trim(); 
			String authCode=edt_phone_authCode.getText().toString().trim();
			
			if (MyTools.isEmpty(phone)) {
				FunCom.showToast("请输入手机号");
				return;
			}
			if (!MyTools.isMobileNO(phone)) {
				FunCom.showToast("请正确填写手机号");
				return;	
			}
			if(phone.equals(mUserInfo.getPhone()))
			{
				FunCom.showToast("请输入新的待绑定手机号");
				return;	
			}
			if(MyTools.isEmpty(authCode))
			{
				FunCom.showToast("请输入验证码");
				return;	
			}

			params.put("action", "PHONE");
			params.put("Phone",phone);
			params.put("AuthCode", authCode);
			DialogTools.showProcessDialog(mContext);
			httpclient.post(url, params, new TextHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
	            	callback_Error(content);
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	            	callback_OK(statusCode,content);
	            }
	        });
			break;
			
		case UserInfoSetActivity.REQUEST_ADDRESS_EDIT:

			// Address and signature are not validated, so an empty trimmed value is posted as is.
			params.put("action", "ADDRESS");
			params.put("Address", edt_address.getText().toString().trim());
			DialogTools.showProcessDialog(mContext);
			httpclient.post(url, params, new TextHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
	            	callback_Error(content);
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	            	callback_OK(statusCode,content);
	            }
	        });
			break;
			
		case UserInfoSetActivity.REQUEST_PASSWORD_EDIT:
			String pwd = edt_password.getText().toString().trim();
			if (MyTools.isEmpty(pwd)) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}

			params.put("action", "PASSWORD");
			params.put("Password", pwd);
			DialogTools.showProcessDialog(mContext);
			httpclient.post(url, params, new TextHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
	            	callback_Error(content);
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	            	callback_OK(statusCode,content);
	            }
	        });
			break;
			
		case UserInfoSetActivity.REQUEST_SIGNATURE_EDIT:
			
			params.put("action", "SIGNATURE");
			params.put("Signature", edt_signature.getText().toString().trim());
			DialogTools.showProcessDialog(mContext);
			httpclient.post(url, params, new TextHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
	            	callback_Error(content);
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	            	callback_OK(statusCode,content);
	            }
	        });
			
			break;
			
		}
	}

	// 获取验证码
	void sendSMS(){ 
		// The phone text is placed untrimmed into the query as newPhone. UserId is sent as a
		// request parameter here rather than in the URL as in saveUserInfo.
		String smsUrl=ConfigInfo.Link_Base + "Mobile/UpdateUserInfo.aspx?action=GET_PHONE_VALI_CODE&newPhone=" + edt_phone.getText().toString()+"&rnd=" + System.currentTimeMillis();    

		AsyncHttpClient httpclient = new AsyncHttpClient();
		RequestParams   params = new RequestParams();
		FunCom.addCommonParams(params,httpclient);  
		params.put("UserId", mUserInfo.getUserID());

		httpclient.get(smsUrl,params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String content) {
            	 try{ 
            		 
						BaseBean bean=new BaseBean();
						bean.resolveRst(content);
						
						
						// bean was just constructed, so it is never null here. The branch depends
						// only on isSuc, and both branches show the server's desc.
						if(bean!=null && bean.isSuc())
		            		{ 
								FunCom.showToast("获取验证码成功："+bean.getDesc());
							}
		            		else{
		            			FunCom.showToast("获取验证码失败："+bean.getDesc());
		            		}
		            	 
	        
	            	 }catch(Exception e){
	            		 e.printStackTrace();
	            		 FunCom.showToast("获取验证码解析失败："+e.getMessage());
	            	 }
	            	
            }
               @Override
               public void onFailure(int i, Header[] headers, String content, Throwable err) {
            	   LogFile.v("获取验证码失败，"+content);
            	  FunCom.showToast("获取验证码失败，请稍候重试");
            }
        });
	}
 
	/**
	 * One listener serves the cancel, save, both sex rows and SMS buttons, and dispatches on the
	 * view id.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_title_cancel:
				// Cancel finishes without setting a result, so the caller gets the default
				// RESULT_CANCELED.
				finish();
				break;
			
			case R.id.btn_title_save:
				
				saveUserInfo();
				
				break;
				
			// Tapping the whole row sets both radio buttons directly, making the row act like its
			// radio button.
			case R.id.ll_sex_man:
				rbtnSex_Man.setChecked(true);
				rbtnSex_Woman.setChecked(false);
				break;
			case R.id.ll_sex_woman:
				rbtnSex_Man.setChecked(false);
				rbtnSex_Woman.setChecked(true);
				break;
				
			case R.id.btn_editPhone_sms:
				
				 String phone_sms = edt_phone.getText().toString();  
				 // This only checks the mobile format. An empty value or the same number as the
				 // current phone is not rejected until save.
				 if(!MyTools.isMobileNO(phone_sms))
				 {
					 Toast.makeText(mContext, "请正确填写手机号码", Toast.LENGTH_LONG).show();
					 return;
				 } 
				 
				// The button is disabled and greyed before the request starts, so repeated taps
				// cannot send another code while the countdown runs.
				btn_editPhone_sms.setEnabled(false);
				btn_editPhone_sms.setBackgroundColor(Color.parseColor("#D3D3D3")); 

				smsCountDownTimer.start();

				sendSMS(); //发送短信
								 
				break;
				default:
				break;
			}
		}
	};

	/**
	 * Checking Man unchecks Woman; Woman's listener then calls setChecked(true) on Man, which is
	 * already checked, so no further event fires and the loop stops. Unchecking Man checks Woman
	 * in the same way.
	 */
	CompoundButton.OnCheckedChangeListener checkedlistenerMan = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			rbtnSex_Woman.setChecked(!isChecked);
		}
	};

	CompoundButton.OnCheckedChangeListener checkedlistenerWoman = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Mirrors checkedlistenerMan: Man always ends in the opposite state to Woman.
			rbtnSex_Man.setChecked(!isChecked);
		}
	};

}
