package org.ralravo.wow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Prompt shown to a visitor who taps something that needs an account: "登录" opens LoginActivity,
 * "注册" opens RegistActivity, and the prompt closes either way.
 */
public class LoginDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logindialog);
		findViewById(R.id.logindialog_login).setOnClickListener(click);
		findViewById(R.id.logindialog_regist).setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any clicked id other than login opens registration, so only these two views may use
			// this listener.
			Class<?> next = v.getId() == R.id.logindialog_login ? LoginActivity.class : RegistActivity.class;
			startActivity(new Intent(LoginDialogActivity.this, next));
			// Finished so that going back from the login or register screen does not return to
			// this prompt.
			finish();
		}
	};
}
