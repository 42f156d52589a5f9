/*
 * Tests the main tab screen started as the launcher starts it: the five bottom button labels, the
 * home tab as the first tab, closing with a toast when no network is up, and which buttons need a
 * login. launch and homeTab are also used by HomeActivityTest to reach the home tab's activity,
 * which the test starts itself from the tab's intent.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Lib.GlobalData;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_NewTest {

	/** The app as a user starts it: the manifest's launcher. */
	static MainActivity_New launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Uses the manifest's launch intent instead of the class, so a change to the launcher
		// entry shows up here.
		return TestSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The Home tab's intent, which a real TabHost would start. */
	static Intent homeTab(MainActivity_New main) {
		// Reads the intent registered for tag A_TAB from the shadow tab spec; callers start it
		// themselves.
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag("A_TAB")).getContentAsIntent();
	}

	static String label(MainActivity_New main, int id) {
		// Each bottom button is a LinearLayout whose second child is the TextView holding its
		// label.
		return ((TextView) ((LinearLayout) main.findViewById(id)).getChildAt(1)).getText().toString();
	}

	@Test
	public void startShowsFiveButtonsAndHomeTab() {
		MainActivity_New main = launch();
		assertEquals("首页 发现 直播 玩拍 我的", label(main, R.id.ll_home_new) + " " + label(main, R.id.ll_Found_new) + " "
				+ label(main, R.id.ll_live_new) + " " + label(main, R.id.ll_play_new) + " " + label(main, R.id.ll_user_new));
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		assertEquals(HomeActivity.class.getName(), homeTab(main).getComponent().getClassName());
	}

	@Test
	public void noNetworkToastsAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both mobile and Wi-Fi as disconnected, so no connection type is available at
		// launch.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
		MainActivity_New main = launch();
		assertEquals("当前没有可用网络", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bottomButtonsWhileLoggedOut() {
		GlobalData.getUserInfo().LogOut();
		MainActivity_New main = launch();
		main.findViewById(R.id.ll_Found_new).performClick();
		assertEquals("B_TAB", main.getTabHost().getCurrentTabTag());
		for (int id : new int[] { R.id.ll_live_new, R.id.ll_play_new, R.id.ll_user_new }) {
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			// Resetting toasts before each click means only this click's toast is seen: 我的 opens
			// login with no toast, the other two also toast 请先登录.
			assertEquals(id == R.id.ll_user_new ? null : "请先登录", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void bottomButtonsWhileLoggedIn() {
		TestSupport.logIn("13800000002", "pass2222");
		MainActivity_New main = launch();
		String[] types = { "发表视频", "发表图片", "发表文字" };
		int[] options = { R.id.playpopup_video, R.id.playpopup_picture, R.id.playpopup_text };
		// The popup closes after each choice, so it is opened again for each of the three options,
		// each opening TabPlayActivity with its own Type.
		for (int i = 0; i < 3; i++) {
			PopupWindow pop = openPlayPopup(main);
			pop.getContentView().findViewById(options[i]).performClick();
			Intent play = shadowOf(main).getNextStartedActivity();
			assertEquals(TabPlayActivity.class.getName(), play.getComponent().getClassName());
			assertEquals(types[i], play.getStringExtra("Type"));
			assertFalse(pop.isShowing());
		}
		PopupWindow pop = openPlayPopup(main);
		pop.getContentView().findViewById(R.id.playpopup_close).performClick();
		assertFalse(pop.isShowing());

		// While logged in, the user button switches to tab E_TAB instead of opening login.
		main.findViewById(R.id.ll_user_new).performClick();
		assertEquals("E_TAB", main.getTabHost().getCurrentTabTag());
	}

	private static PopupWindow openPlayPopup(MainActivity_New main) {
		main.findViewById(R.id.ll_play_new).performClick();
		// The popup is fetched from the application's shadow; it must already be showing with the
		// video option visible.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.playpopup_video).getVisibility());
		return pop;
	}
}
