/*
 * Runs the registration screen: it collects a nickname, phone number, SMS code and password and
 * sends them through a ShaoXingInfo request built on ConfigInfo.Link_Regist. Requesting a code
 * disables the SMS button and starts a one-minute countdown, which shows the seconds left and
 * re-enables the button at the end. Server replies arrive through two IProtocolUIUpdate callbacks.
 * A successful registration returns RESULT_OK with the phone number as the "loginId" extra and
 * closes the screen.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Protocol.Bean.BaseBean;
import org.ralravo.wow.Protocol.Bean.SendAuthCodeBean;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.ShaoXingInfo;
import org.ralravo.wow.Util.FunCom;

public class RegistActivity extends Activity {
	protected static final String TAG = "RegistActivity";
	EditText edtUsername ;
	EditText edtPhone;
	EditText edtAuthCode;
	EditText edtPassword;
	TextView tv_toLogin;
	Button btnSms ;
	LinearLayout btnReturn;
	Button btnRegist;
	Context mContext = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_wow);
		mContext = this;

		WoWApplication.getInstance().addActivity(this);
		
		initCtrl();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void initCtrl() {
		edtUsername = (EditText) findViewById(R.id.edt_username);
		edtPhone = (EditText) findViewById(R.id.edt_regist_phone);
		edtAuthCode = (EditText) findViewById(R.id.edt_regist_authCode);
		edtPassword = (EditText) findViewById(R.id.edt_regist_password);
		btnSms = (Button) findViewById(R.id.btn_regist_sms);
		btnSms.setOnClickListener(click);
		btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(click);
		btnRegist = (Button) findViewById(R.id.btn_regist);
		btnRegist.setOnClickListener(click);
		tv_toLogin = (TextView) findViewById(R.id.tv_toLogin);
		tv_toLogin.setOnClickListener(click);
	}

	/**
	 * Checks the fields in a fixed order and shows a toast only for the first problem found. The
	 * phone number must pass MyTools.isMobileNO; the other fields are only checked for emptiness.
	 * Returns true only when all four pass.
	 */
	boolean checkInput() {
		String username = edtUsername.getText().toString();
		String phone = edtPhone.getText().toString();
		String authCode = edtAuthCode.getText().toString();
		String password = edtPassword.getText().toString();
		if (MyTools.isEmpty(username)) {
			FunCom.showToast("请输入昵称");
		} else if (!MyTools.isMobileNO(phone)) {
			FunCom.showToast("请正确填写手机号码");
		} else if (MyTools.isEmpty(authCode)) {
			FunCom.showToast("请正确填写验证码");
		} else if (MyTools.isEmpty(password)) {
			FunCom.showToast("请正确填写密码");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * One listener serves all four clickable views and tells them apart by comparing the clicked
	 * view's identity.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSms) {
				String phone = edtPhone.getText().toString();
				if (!MyTools.isMobileNO(phone)) {
					Toast.makeText(mContext, "请正确填写手机号码", Toast.LENGTH_LONG)
							.show();
				} else {
					// The button is locked and the timer started before the request is sent, so
					// the button stays disabled for the full minute whether or not the request
					// succeeds.
					btnSms.setEnabled(false);
					smsCountDownTimer.start();

					String URL_Regist = ConfigInfo.Link_Regist;
					ShaoXingInfo info = new ShaoXingInfo(URL_Regist);
					info.sendAuthCode(authCodeUpdata, phone);
				}
			} else if (v == btnRegist) {
				String URL_Regist = ConfigInfo.Link_Regist;
				ShaoXingInfo info = new ShaoXingInfo(URL_Regist);
				LogFile.v(TAG, "isMerchantRegist:" + false);
				// Registration is sent only if checkInput passes; the phone number is trimmed, but
				// the other fields are sent as typed.
				if (checkInput())
					info.regist(registUpdata, edtUsername.getText().toString(),
							edtPassword.getText().toString(), edtAuthCode
									.getText().toString(), edtPhone.getText().toString()
									.trim());

			}else if(v == btnReturn){
				RegistActivity.this.finish();
			}else if(v==tv_toLogin){
				// Opens login and closes this screen, so pressing back from login does not return
				// here.
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivity(loginIntent);
				finish();
			}

		}

	};

	/**
	 * Runs 60,000 ms in total with 1,000 ms ticks; onTick shows whole seconds left, so 59,500 ms
	 * displays "59".
	 */
	CountDownTimer smsCountDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			Log.v(TAG, "smsCountDownTimer.onTick..."
					+ millisUntilFinished / 1000);
			btnSms.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			Log.v(TAG, "smsCountDownTimer.onFinish...");
			btnSms.setEnabled(true);
			btnSms.setText("获取验证码");
		}

	};

	IProtocolUIUpdate registUpdata = new IProtocolUIUpdate() {

		@Override
		public void doProcess(long cur, long total, Object obj) {
		}

		@Override
		public void doOver(Object rst) {
			// A null result or a result whose isSuc is false counts as a failure; a null bean
			// shows an empty reason after the prefix.
			BaseBean bean = (BaseBean) rst;
			if ((bean != null) && bean.isSuc()) {
				// This is the same trimmed phone number sent in the request, returned so the
				// caller can use it as the login id.
				String phoneString = edtPhone.getText().toString().trim();
				Toast.makeText(mContext, phoneString + " 注册成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("loginId", phoneString);
				// The result reaches only a caller that used startActivityForResult.
				setResult(RESULT_OK,intent);
				RegistActivity.this.finish();
			} else {
				Toast.makeText(mContext, "注册失败：" + (bean != null ? bean.getDesc() : ""),
						Toast.LENGTH_LONG).show();
			}
		}

	};

	IProtocolUIUpdate authCodeUpdata = new IProtocolUIUpdate() {

		@Override
		public void doProcess(long cur, long total, Object obj) {
		}

		@Override
		public void doOver(Object rst) {
			// The failure toasts tell a null result apart from a server-reported failure; the
			// countdown keeps running after a failure, so the user must wait for it to end before
			// retrying.
			SendAuthCodeBean bean = (SendAuthCodeBean) rst;
			if (bean == null)
				Toast.makeText(mContext, "获取验证码失败!", Toast.LENGTH_LONG).show();
			else {
				if (!bean.isSuc()) {
					Toast.makeText(mContext, "获取验证码失败：" + bean.getDesc(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "获取验证码成功：" + bean.getDesc(),
							Toast.LENGTH_LONG).show();
				}
			}
		}

	};

}
