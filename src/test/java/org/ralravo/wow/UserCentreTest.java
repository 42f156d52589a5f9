/*
 * Drives the user-centre screens under Robolectric against the stub server, checking each screen's
 * views, the requests that reach the server and the server's data afterwards. Each test logs in a
 * seeded account and opens the Me tab from the main screen's tab spec, as the tab host would.
 * Profile edits start from the list screen, which opens an edit screen for a result; the edit
 * helper hands that result back by hand, as the system would. The head-picture test follows a
 * picture from the gallery or the camera through the cutter to the upload. setUp empties the image
 * loader's caches before every test.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.UI.DrawCircleView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import stubserver.Data;
import stubserver.StubServer;

/** User centre: my centre, the profile list, editing each field, the head picture, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	@Before
	public void setUp() {
		TestSupport.server();
		// Without this, a head picture cached by an earlier test would show without a request, and
		// waits on requested(path(head)) would never be met.
		clearPictures();
	}

	@Test
	public void myCentreShowsProfileAndOpensRows() {
		logIn("13800000008", "pass8888");
		Data.User me = StubServer.data().user(8);
		ActivityController<TabUserActivity> c = openMyCentre();
		TabUserActivity tab = c.get();
		// Both the profile request for user 8 and the GET of the head picture must be seen; path
		// drops the base address so the request line matches.
		waitFor(() -> requested("GetUserInfo&userId=8") && requested(path(me.head)));
		// The header is asserted only once the reply's signature is in GlobalData, so the text
		// views are checked after the reply has been applied rather than before.
		waitFor(() -> me.signature.equals(GlobalData.getUserInfo().getSignature()));
		assertEquals(me.nick, text(tab, R.id.tv_subTop_nick));
		assertEquals(me.signature, text(tab, R.id.tv_subTop_signature));
		// the profile reply does not take the place of the upload-head address
		assertTrue(GlobalData.getUserInfo().getUploadHeadUrl().endsWith("mobile/UploadHead.aspx"));

		// rows and opens are parallel arrays: tapping rows[i] must start opens[i], and the last
		// three entries all lead to the profile list.
		int[] rows = { R.id.ll_subNum_fans, R.id.ll_subNum_attention, R.id.ll_subNum_favorite, R.id.ll_subList_upload,
				R.id.ll_subList_comment, R.id.ll_subList_setting, R.id.usercenter_userinfo, R.id.iv_subTop_userHead };
		Class<?>[] opens = { UserFansActivity.class, UserAttentionActivity.class, UserFavoriteActivity.class,
				UserPublishActivity.class, UserCommentActivity.class, UserInfoSetActivity.class, UserInfoSetActivity.class,
				UserInfoSetActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// activity started by its own tap.
			assertEquals(opens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myCentreWithoutSignatureShowsDefault() {
		logIn("13800000006", "pass6666");
		ActivityController<TabUserActivity> c = openMyCentre();
		// Account 6's reply carries an empty signature element, which must end up as null in
		// GlobalData.
		waitFor(() -> GlobalData.getUserInfo().getSignature() == null); // the reply's empty <spaceSignature/>
		// Pausing and resuming makes the check run on the tab as it shows after the null signature
		// has arrived.
		c.pause().resume();
		assertEquals("wow,发现惊喜", text(c.get(), R.id.tv_subTop_signature));
		// A null signature must not be reported as a failed profile update.
		assertFalse("更新用户资料失败.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void disabledAccountIsLoggedOut() {
		logIn("13800000005", "pass5555");
		// Account 5 is disabled on the stub server, so opening the tab must end the login.
		TabUserActivity tab = openMyCentre().get();
		waitForToast("抱歉，您的账号已停用！");
		assertFalse(GlobalData.isLogin());
		assertEquals("", GlobalData.getUserInfo().getSessionKey());
		Intent home = shadowOf(tab).getNextStartedActivity();
		assertEquals(MainActivity_New.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP is required on the intent that sends the user back to the home screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void profileListShowsUser() {
		logIn("13800000008", "pass8888");
		UserInfoSetActivity set = openProfileList();
		assertEquals("我的资料", text(set, R.id.txt_title));
		assertEquals("13800000008", text(set, R.id.tvPhone));
		assertEquals("小八", text(set, R.id.tvNick));
		assertEquals("女", text(set, R.id.tvSex));
		assertEquals("湖南长沙", text(set, R.id.tvAddress));
		// The list shows the stored password as it stands.
		assertEquals("pass8888", text(set, R.id.tvPassword));
		assertEquals("八方来风", text(set, R.id.tvSignature));
		waitFor(() -> requested(path(StubServer.data().user(8).head)));
	}

	@Test
	public void editEachField() {
		logIn("13800000007", "pass7777");
		Data.User me = StubServer.data().user(7);
		UserInfoSetActivity set = openProfileList();

		// password first: the server drops the old session, so the edits after it need the new key
		edit(set, R.id.userInfoItem_password, e -> {
			// An empty password is refused with a prompt toast and the screen stays open; only
			// then is the valid value typed.
			save(e, R.id.edt_password, "", "请输入密码");
			type(e, R.id.edt_password, "pass7778");
		});
		assertEquals("pass7778", me.password);
		assertEquals("pass7778", text(set, R.id.tvPassword));
		edit(set, R.id.userInfoItem_nick, e -> {
			// A single space counts as no nickname.
			save(e, R.id.edt_nick, " ", "请输入昵称");
			type(e, R.id.edt_nick, "七哥");
		});
		edit(set, R.id.userInfoItem_sex, e -> e.findViewById(R.id.ll_sex_woman).performClick());
		edit(set, R.id.userInfoItem_address, e -> type(e, R.id.edt_address, "江苏苏州"));
		edit(set, R.id.userInfoItem_signature, e -> type(e, R.id.edt_signature, "七上八下"));
		// The phone edit goes through its checks in order: a short number, the number already
		// bound, a ten-digit number refused by the code button, then a valid new number still
		// lacking a code.
		edit(set, R.id.userInfoItem_phone, e -> {
			save(e, R.id.edt_phone, "12345", "请正确填写手机号");
			save(e, R.id.edt_phone, "13800000007", "请输入新的待绑定手机号");
			type(e, R.id.edt_phone, "1390000000");
			e.findViewById(R.id.btn_editPhone_sms).performClick();
			assertEquals("请正确填写手机号码", ShadowToast.getTextOfLatestToast());
			save(e, R.id.edt_phone, "13900000007", "请输入验证码");
			e.findViewById(R.id.btn_editPhone_sms).performClick();
			waitForToast("获取验证码成功：验证码已发送");
			// The code button is disabled only after the code request has succeeded.
			assertFalse(e.findViewById(R.id.btn_editPhone_sms).isEnabled());
			// The code the stub server recorded for this number and the phone purpose is typed in.
			type(e, R.id.edt_phone_authCode, StubServer.data().lastCode("13900000007", "phone"));
		});
		// No toast about a failed photo may appear during the edits.
		assertFalse("拍照失败.".equals(ShadowToast.getTextOfLatestToast()));

		// The five fields are joined into one string so that a mismatch shows every value at once.
		assertEquals("七哥|女|江苏苏州|七上八下|13900000007",
				me.nick + "|" + me.sex + "|" + me.address + "|" + me.signature + "|" + me.phone);
		assertEquals("七哥|女|江苏苏州|七上八下|13900000007", text(set, R.id.tvNick) + "|" + text(set, R.id.tvSex) + "|"
				+ text(set, R.id.tvAddress) + "|" + text(set, R.id.tvSignature) + "|" + text(set, R.id.tvPhone));
		// The session key the app now holds must map to the same user on the server, which shows
		// the key issued after the password change was taken up.
		assertEquals(me, StubServer.data().userBySession(GlobalData.getUserInfo().getSessionKey()));
		// A freshly opened centre must show the new nickname and signature.
		TabUserActivity tab = openMyCentre().get();
		assertEquals("七哥", text(tab, R.id.tv_subTop_nick));
		assertEquals("七上八下", text(tab, R.id.tv_subTop_signature));
	}

	@Test
	public void changeHeadPicture() throws Exception {
		logIn("13800000008", "pass8888");
		ActivityController<TabUserActivity> centre = openMyCentre();
		// The profile must arrive first so that GlobalData holds the user's upload-head address
		// before the picture is sent.
		waitFor(() -> requested("GetUserInfo&userId=8"));
		centre.get().findViewById(R.id.usercenter_userinfo).performClick();
		UserInfoSetActivity set = start(shadowOf(centre.get()).getNextStartedActivity());

		// from the gallery
		set.findViewById(R.id.userInfoItem_head).performClick();
		// Item 1 of the chooser is the gallery; item 0, used below, is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = picture("picked.png");
		// The gallery answers with a file URI, and the screen must pass its absolute path to the
		// cutter as LocalPicPath.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cutIntent = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(picked.getAbsolutePath(), cutIntent.getStringExtra("LocalPicPath"));
		UserHeadCutActivity cut = start(cutIntent);
		// Confirming in the cutter uploads the picture; the server names the new head after the
		// user id, and GlobalData takes the returned address.
		cut.findViewById(R.id.iv_sure).performClick();
		waitFor(cut::isFinishing);
		String head = StubServer.data().user(8).head;
		assertTrue(head, head.contains("/upload/head_8_"));
		assertTrue(requested("POST /mobile/UploadHead.aspx"));
		assertEquals(head, GlobalData.getUserInfo().getHeadUrl());

		// the new picture shows in the list and in my centre
		clearPictures();
		// The caches are emptied before the result is handed back, so the list must fetch the new
		// picture, and the wait below sees it in the memory cache under its address.
		shadowOf(set).receiveResult(cutIntent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(head, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		clearPictures();
		// Requests recorded before the resume are skipped, so only a GET of the new head made
		// after it counts.
		int before = StubServer.requests().size();
		centre.pause().resume();
		waitFor(() -> StubServer.requests().stream().skip(before).anyMatch(("GET " + path(head))::equals));

		// from the camera: the picture it writes to EXTRA_OUTPUT goes to the cutter, also when it returns a thumbnail
		Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
		// The camera is tried once with a null result and once with a thumbnail; both times the
		// file written to EXTRA_OUTPUT must go to the cutter.
		for (Intent result : new Intent[] { null, thumbnail }) {
			set.findViewById(R.id.userInfoItem_head).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent capture = shadowOf(set).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// A real PNG is written where the camera was told to write, so the screen has a file
			// to pass on.
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", shot);
			shadowOf(set).receiveResult(capture, Activity.RESULT_OK, result);
			assertEquals(shot.getAbsolutePath(), shadowOf(set).getNextStartedActivityForResult().intent.getStringExtra("LocalPicPath"));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headMaskCentresOnAWideView() {
		DrawCircleView mask = new DrawCircleView(RuntimeEnvironment.getApplication());
		// The view is twice as wide as it is tall, so the hole must be centred across the width as
		// well, and the tint must still reach the right edge.
		mask.layout(0, 0, 300, 150);
		Bitmap shown = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
		mask.draw(new Canvas(shown));
		assertEquals(0, Color.alpha(shown.getPixel(150, 75))); // the circle's hole in the middle
		assertEquals(0x88, Color.alpha(shown.getPixel(290, 75))); // the tint out to the right edge
	}

	@Test
	public void logOut() {
		logIn("13800000008", "pass8888");
		TabUserActivity tab = openMyCentre().get();
		tab.findViewById(R.id.btn_logout).performClick();
		// Logging out empties the UserInfo preferences file.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(GlobalData.isLogin());
		assertEquals("", GlobalData.getUserInfo().getUserID());

		Intent home = shadowOf(tab).getNextStartedActivity();
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// After logging out, the Me tab on the home screen leads to the login screen.
		MainActivity_New main = start(home);
		main.findViewById(R.id.ll_user_new).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The Me tab of the main screen, started as the tab host would. */
	private ActivityController<TabUserActivity> openMyCentre() {
		MainActivity_New main = Robolectric.buildActivity(MainActivity_New.class).setup().get();
		main.findViewById(R.id.ll_user_new).performClick();
		assertEquals("E_TAB", main.getTabHost().getCurrentTabTag());
		// The tab is built from the content intent recorded in the tab spec, so it gets the same
		// extras the tab host would give it.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("E_TAB")).getContentAsIntent();
		return Robolectric.buildActivity(TabUserActivity.class, tab).setup();
	}

	private UserInfoSetActivity openProfileList() {
		TabUserActivity tab = openMyCentre().get();
		tab.findViewById(R.id.ll_subList_setting).performClick();
		return start(shadowOf(tab).getNextStartedActivity());
	}

	/** Taps a row of the list, lets fill act on the edit screen, saves, waits, and hands the result back. */
	private void edit(UserInfoSetActivity set, int row, Consumer<UserInfoEditActivity> fill) {
		set.findViewById(row).performClick();
		// The row starts the edit screen for a result; receiveResult below delivers that screen's
		// result, so the list updates from it.
		Intent i = shadowOf(set).getNextStartedActivityForResult().intent;
		UserInfoEditActivity e = start(i);
		fill.accept(e);
		e.findViewById(R.id.btn_title_save).performClick();
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		shadowOf(set).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/** Types value and saves; the screen refuses with toast and stays. */
	private static void save(Activity a, int field, String value, String toast) {
		type(a, field, value);
		a.findViewById(R.id.btn_title_save).performClick();
		// The refusal toast is read before isFinishing so that a refused save is told apart from
		// one that closed the screen.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean requested(String part) {
		// Matches any part of any recorded request line, such as a method and path or a query
		// fragment.
		return StubServer.requests().stream().anyMatch(r -> r.contains(part));
	}

	private static String path(String url) {
		return url.substring(StubServer.baseUrl().length() - 1);
	}

	/** Pictures load again from the server, not from the image loader's caches. */
	private static void clearPictures() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A real 80 by 60 PNG in the cache folder, so the screens have a picture they can decode.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}
}
