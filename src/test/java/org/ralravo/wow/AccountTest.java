/*
 * Robolectric tests that drive the login, registration and password-reset screens against the stub
 * server and check both the screens' messages and the server's records. Requests finish later, so
 * results are awaited with waitFor and waitForToast. Registration and reset read the SMS code the
 * server stored for a phone, and newPhone draws a random number so a registration is unlikely to
 * hit one made earlier. One test feeds the same raw SMS replies to two reply parsers and checks
 * that they agree.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Protocol.Bean.SendAuthCodeBean;
import org.ralravo.wow.wxapi.WXEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Accounts: log in, WeChat and QQ sign-in, registration with an SMS code, password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// The stub server must be running before any screen sends a request.
		TestSupport.server();
	}

	@Test
	public void logInWithPhoneAndPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_username, "");
		type(login, R.id.edt_login_password, "");
		login.findViewById(R.id.btn_login).performClick();
		// Empty fields are reported in an alert dialog rather than a toast.
		assertEquals("用户名及密码不能为空。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		type(login, R.id.edt_login_username, "13800000002");
		type(login, R.id.edt_login_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登录失败。密码错误");
		// A failed login leaves the login screen open.
		assertFalse(login.isFinishing());
		// Confirms the wrong password actually reached the login endpoint as a POST.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("POST /mobile/Login.aspx")));

		TestSupport.logIn("13800000002", "pass2222");
		UserInfo user = GlobalData.getUserInfo();
		assertEquals("2", user.getUserID());
		assertEquals("北京朝阳", user.getAddress()); // from the profile (BlogInfo.aspx)
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("/mobile/BlogInfo.aspx")));

		// the password is not saved; after a restart the saved session alone keeps the user logged in
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll()
				.containsValue("pass2222"));
		// Swapping in an empty UserInfo drops what is held in memory, so the checks that follow
		// rely on what was saved.
		GlobalData.setUserInfo(new UserInfo());
		assertTrue(GlobalData.isLogin());
		// The saved session key must map, on the server, back to the user who logged in.
		assertEquals(StubServer.data().user(2), StubServer.data().userBySession(GlobalData.getUserInfo().getSessionKey()));
	}

	@Test
	public void weChatSignIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btnWX).performClick();
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());

		// The test starts the WeChat entry activity itself from the captured intent, and the stub
		// server answers its profile request.
		WXEntryActivity entry = start(wx);
		waitFor(() -> entry.isFinishing());
		// Once the entry activity finishes, the next screen it has started is the main screen.
		assertEquals(MainActivity_New.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		UserInfo user = GlobalData.getUserInfo();
		assertEquals("微信小李", user.getUserName());
		// The app's user id is the one the server gave the WeChat login id.
		assertEquals(StubServer.data().userByLogin("wx_unionid_1").id + "", user.getUserID());
		assertFalse(user.getSessionKey().isEmpty());
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("/sns/userinfo")));
	}

	@Test
	public void qqSignIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btnQQ).performClick();
		// The QQ flow finishes the login screen directly, without an entry activity in between.
		waitFor(() -> login.isFinishing());
		UserInfo user = GlobalData.getUserInfo();
		// The generated QQ nickname only has a fixed prefix, so only the prefix is checked.
		assertTrue(user.getUserName().startsWith("QQ用户"));
		assertEquals(user.getUserID(), StubServer.data().userByLogin(user.getLoginId()).id + "");
		assertFalse(user.getSessionKey().isEmpty());
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("/user/get_simple_userinfo")));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_regist).performClick();
		Intent toReg = shadowOf(login).getNextStartedActivity();
		RegistActivity reg = start(toReg);
		String phone = newPhone();

		// Each click is made with one more field filled in, so the toasts show the checks in
		// order: nickname, phone, code, password. A five-digit phone fails the phone check.
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("请输入昵称");
		type(reg, R.id.edt_username, "新朋友");
		type(reg, R.id.edt_regist_phone, "12345");
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("请正确填写手机号码");
		type(reg, R.id.edt_regist_phone, phone);
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("请正确填写验证码");
		type(reg, R.id.edt_regist_authCode, "000000");
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("请正确填写密码");

		Button sms = reg.findViewById(R.id.btn_regist_sms);
		sms.performClick();
		// The button is disabled as soon as the code is requested.
		assertFalse(sms.isEnabled());
		waitForToast("获取验证码成功：验证码已发送");
		// Advancing the main looper two seconds lets the countdown run, so the button text becomes
		// a number below 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Integer.parseInt(sms.getText().toString()) < 60);

		String code = StubServer.data().lastCode(phone, "reg");
		// Picks a six-digit code that is sure to differ from the real one.
		type(reg, R.id.edt_regist_authCode, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.edt_regist_password, "newpass1");
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("注册失败：验证码错误");
		type(reg, R.id.edt_regist_authCode, code);
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast(phone + " 注册成功");

		// back on the login screen the new phone is filled in; the password logs in
		shadowOf(login).receiveResult(toReg, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.edt_login_username)).getText().toString());
		type(login, R.id.edt_login_password, "newpass1");
		login.findViewById(R.id.btn_login).performClick();
		// Both conditions are needed: the screen finishes and the login state is set.
		waitFor(() -> login.isFinishing() && GlobalData.isLogin());
		assertEquals("新朋友", GlobalData.getUserInfo().getUserName());
	}

	/** The SMS-code reply is read wherever its [{...}] starts: after a line break or inside an object. */
	@Test
	public void smsCodeReplyReadWhereverItsArrayStarts() {
		for (String reply : new String[] { "\r\n[{\"status\":\"0\",\"info\":\"验证码已发送\"}]",
				"{\"d\":[{\"status\":\"2\",\"info\":\"手机号已注册\"}]}" }) {
			SendAuthCodeBean bean = new SendAuthCodeBean();
			// Two parser classes from different packages must agree on each reply.
			org.ralravo.wow.Util.Xml.BaseBean xmlBean = new org.ralravo.wow.Util.Xml.BaseBean();
			// Only the first reply holds a quoted "0" status, so it alone must parse as success.
			// The second, with status 2, must give false and rst code 2.
			boolean ok = reply.contains("\"0\"");
			assertEquals(ok, bean.resolveRst(reply));
			assertEquals(ok, xmlBean.resolveRst(reply));
			assertEquals(ok ? "验证码已发送" : "手机号已注册", bean.getDesc());
			assertEquals(ok ? 0 : 2, xmlBean.getRstCode());
		}
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneWorks() {
		String phone = newPhone();
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Registers a fresh phone with the old password before resetting it.
		type(reg, R.id.edt_username, "忘记者");
		register(reg, phone, "oldpass1");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_forget).performClick();
		ResetPasswordActivity reset = start(shadowOf(login).getNextStartedActivity());
		type(reset, R.id.edt_regist_phone, phone);
		reset.findViewById(R.id.btn_regist_sms).performClick();
		waitForToast("获取验证码成功：验证码已发送");
		// Reset codes are kept under their own purpose, separate from registration codes.
		type(reset, R.id.edt_regist_authCode, StubServer.data().lastCode(phone, "reset"));
		type(reset, R.id.edt_regist_password, "newpass2");
		reset.findViewById(R.id.btn_reset).performClick();
		waitForToast("重置成功：密码已重置");
		// A successful reset closes its own screen.
		assertTrue(reset.isFinishing());

		type(login, R.id.edt_login_username, phone);
		type(login, R.id.edt_login_password, "oldpass1");
		login.findViewById(R.id.btn_login).performClick();
		// After the reset the old password is refused.
		waitForToast("登录失败。密码错误");
		TestSupport.logIn(phone, "newpass2");
		assertEquals(StubServer.data().userByLogin(phone).id + "", GlobalData.getUserInfo().getUserID());
	}

	/** Gets a code for the phone on the registration screen (nickname typed) and registers. */
	private static void register(RegistActivity reg, String phone, String password) {
		type(reg, R.id.edt_regist_phone, phone);
		reg.findViewById(R.id.btn_regist_sms).performClick();
		waitForToast("获取验证码成功：验证码已发送");
		type(reg, R.id.edt_regist_authCode, StubServer.data().lastCode(phone, "reg"));
		type(reg, R.id.edt_regist_password, password);
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast(phone + " 注册成功");
		assertTrue(reg.isFinishing());
	}

	private static String newPhone() {
		// Three fixed digits are followed by eight random ones, zero-padded: nextInt returning
		// 4321 becomes 00004321, giving 11 digits in all.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
