/*
 * Resets the account password with an SMS verification code. One click listener serves the SMS
 * button, the reset button and the title-bar return area. For the two buttons it validates input
 * with checkInput, then sends a request to the UserFindPwd endpoint through ShaoXingInfo, whose
 * result arrives in checkSms or resetPW. Requesting a code disables the SMS button and starts a
 * 60-second countdown that shows the remaining seconds and re-enables the button at the end. When
 * the user-name field is empty, the phone number is sent as the login id.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Protocol.Bean.BaseBean;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.ShaoXingInfo;

public class ResetPasswordActivity extends Activity {
	protected static final String TAG = null;
	EditText edtPhone;
	EditText edtAuthCode;
	EditText edtUser;
	EditText edtPassword;
	LinearLayout btnReturn;
	TextView tvTitle;
	Button btnSms;
	Button btnReset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		WoWApplication.getInstance().addActivity(this); 
		initCtrl();
	}	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	/**
	 * 界面控件初始化
	 */
	void initCtrl(){
		edtPhone         = (EditText)findViewById(R.id.edt_regist_phone);
		edtAuthCode      = (EditText)findViewById(R.id.edt_regist_authCode);
		edtUser          = (EditText)findViewById(R.id.edt_regist_userName);
		edtPassword      = (EditText)findViewById(R.id.edt_regist_password);
		
		btnSms           = (Button)findViewById(R.id.btn_regist_sms);
		btnSms.setOnClickListener(click);
		btnReset         = (Button)findViewById(R.id.btn_reset);
		btnReset.setOnClickListener(click);
		
		btnReturn     = (LinearLayout) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(click);
		tvTitle       = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText("重置密码");
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both fields are read on every click, including the return click, which ignores them.
			String loginId = edtUser.getText().toString();
			String phone = edtPhone.getText().toString();
			if(MyTools.isEmpty(loginId)){
				loginId = phone;
			}
			if(v == btnSms){				
				if(checkInput(false)){		
					// The button is disabled before the request is sent, so repeated taps cannot
					// start more requests. smsCountDownTimer re-enables it after 60 seconds
					// whether the request succeeded or not.
					btnSms.setEnabled(false);
					smsCountDownTimer.start();
					String URL_UserFindPwd = ConfigInfo.Link_Base + "mobile/UserFindPwd.aspx";
					ShaoXingInfo info = new ShaoXingInfo(URL_UserFindPwd);
					info.resetPasswordCheck(checkSms, loginId, phone);		
				}
			}else if(v == btnReset){
				if(checkInput(true)){	
					String URL_UserFindPwd = ConfigInfo.Link_Base + "mobile/UserFindPwd.aspx";
					ShaoXingInfo info = new ShaoXingInfo(URL_UserFindPwd);
					info.resetPassword(resetPW, loginId, phone,
							edtAuthCode.getText().toString(),edtPassword.getText().toString());		
				}
			}
			else{
				finish();
			}
		}
	};
	/**
	 * Returns true only when the phone passes MyTools.isMobileNO and, for a reset, the code and
	 * new password are also non-empty. An SMS request checks only the phone. Each failure shows a
	 * toast naming the first bad field and returns false.
	 */
	boolean checkInput(boolean isReset){
		String phone = edtPhone.getText().toString();
		if(!MyTools.isMobileNO(phone)){
			Toast.makeText(this, "请正确填写电话号码。", Toast.LENGTH_SHORT).show();
		}
		else{
			if(!isReset)
				return true;
			String code = edtAuthCode.getText().toString();
			if(MyTools.isEmpty(code)){
				Toast.makeText(this, "请填写验证码。", Toast.LENGTH_SHORT).show();
			}
			else{
				String psw = edtPassword.getText().toString();
				if(MyTools.isEmpty(psw)){
					Toast.makeText(this, "请填写新密码。", Toast.LENGTH_SHORT).show();
				}
				else
					return true;
			}
		}
		return false;
	}
	IProtocolUIUpdate checkSms = new IProtocolUIUpdate(){

		@Override
		public void doOver(Object rst) {
			BaseBean bean = (BaseBean)rst;
			// A null result counts as failure, and the toast then shows an empty description.
			if(bean!=null&&bean.isSuc())
				Toast.makeText(ResetPasswordActivity.this, "获取验证码成功："+bean.getDesc(), Toast.LENGTH_LONG).show();
			else{
				Toast.makeText(ResetPasswordActivity.this, "获取验证码失败："+(bean!=null?bean.getDesc():""), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void doProcess(long total, long process, Object userData) {
			
		}};
	IProtocolUIUpdate resetPW = new IProtocolUIUpdate(){

		@Override
		public void doOver(Object rst) {
			BaseBean bean = (BaseBean)rst;
			if(bean!=null&&bean.isSuc()){
				Toast.makeText(ResetPasswordActivity.this, "重置成功："+bean.getDesc(), Toast.LENGTH_LONG).show();	
				// Only a successful reset closes the screen. On failure the fields stay filled so
				// the user can retry.
				finish();
			}				
			else
				Toast.makeText(ResetPasswordActivity.this, "重置密码失败："+(bean!=null?bean.getDesc():""), Toast.LENGTH_LONG).show();
		}

		@Override
		public void doProcess(long total, long process, Object userData) {
			
		}};
	
	/**
	 * 60000 ms in total with 1000 ms ticks. onTick writes whole seconds left, so 42500 ms shows
	 * "42". onFinish restores the label and enables the button.
	 */
	CountDownTimer smsCountDownTimer = new CountDownTimer(60000,1000)
	{
		@Override
		public void onFinish() {
			Log.v(TAG, "smsCountDownTimer.onFinish...");
			btnSms.setEnabled(true);
			btnSms.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.v(TAG, "smsCountDownTimer.onTick..."+millisUntilFinished/1000);
			btnSms.setText(millisUntilFinished/1000+"");
		}
		
	};
}
