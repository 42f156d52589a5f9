/*
 * Drives ProductDetailsActivity under Robolectric against the stub server: each test opens a clip
 * through open(), clicks its views and waits, through TestSupport.waitFor, for replies that arrive
 * on real threads. setUp starts the server and logs out before every test, so a test that needs a
 * session calls logIn itself. Tests that change the server's shared data (comments, favourites,
 * follows) undo the change in finally blocks, so later tests start from the seeded counts. The
 * share test replaces the static WoWApplication.api with a recording wrapper.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.ijkplayer.IjkVideoView;
import org.ralravo.wow.wxapi.WXEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Clip details: open, play, comments, favourite (and its login prompt), follow, share, the author's space. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

	/**
	 * GlobalData is reached statically, so without this logout a login made by an earlier test
	 * would still count in this one.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		GlobalData.getUserInfo().LogOut();
	}

	/**
	 * The visibilities asserted below show that clip 13 is a video, 12 a picture and 14 a text
	 * clip; in portrait the video area is 240 dp high, converted through dip2px.
	 */
	@Test
	public void opensVideoPictureAndTextClips() {
		ProductDetailsActivity video = open(13).get();
		assertEquals("狗狗接飞盘", text(video, R.id.product_details_title));
		assertEquals(StubServer.data().clip(13).views + "次浏览", text(video, R.id.product_details_count));
		assertEquals(View.VISIBLE, video.findViewById(R.id.product_details_playimage).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.product_details_pauseimage).getVisibility());
		assertEquals(ProductDetailsActivity.dip2px(video, 240), video.findViewById(R.id.videoLayout).getLayoutParams().height);

		ProductDetailsActivity picture = open(12).get();
		assertEquals(View.GONE, picture.findViewById(R.id.video_view).getVisibility());
		assertEquals(View.VISIBLE, picture.findViewById(R.id.product_details_image).getVisibility());
		assertEquals(View.GONE, picture.findViewById(R.id.product_details_playimage).getVisibility());

		ProductDetailsActivity text = open(14).get();
		assertEquals(View.VISIBLE, text.findViewById(R.id.product_details_scroll).getVisibility());
		assertEquals("每天换水，定期驱虫。", text(text, R.id.product_details_desc));
	}

	/**
	 * Id 9999 is in no stub data, so the title stays empty; logging in first keeps the favourite
	 * click from stopping at the login prompt that a logged-out user gets.
	 */
	@Test
	public void missingClipLoadsNothingElse() {
		logIn("13800000006", "pass6666");
		ProductDetailsActivity a = open(9999).get();
		assertEquals("", text(a, R.id.product_details_title)); // and no crash in GetFavorite or the thumbnail thread
		for (int id : new int[] { R.id.product_details_fav, R.id.product_details_focus, R.id.product_details_share, R.id.product_details_userimage,
				R.id.product_details_playimage })
			a.findViewById(id).performClick(); // nothing to act on, and no crash
		((EditText) a.findViewById(R.id.product_details_keyword)).setText("写得真好");
		// Sending a comment on a clip that does not exist must leave the activity running.
		a.findViewById(R.id.product_details_send).performClick();
		assertFalse(a.isFinishing());
	}

	/**
	 * The clip URL is registered with ShadowMediaPlayer as 60000 ms long with no preparation
	 * delay, so playback starts as soon as play is clicked.
	 */
	@Test
	public void playsPausesSeeksAndGoesFullScreen() {
		String url = StubServer.data().base() + "video/13.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<ProductDetailsActivity> c = open(13);
		ProductDetailsActivity a = c.get();
		IjkVideoView video = a.findViewById(R.id.video_view);
		View play = a.findViewById(R.id.product_details_playimage);
		play.performClick();
		waitFor(() -> video.isPlaying());
		SeekBar bar = a.findViewById(R.id.product_details_seekbar);
		// The seek bar range is the duration in milliseconds, and the end label formats 60000 ms
		// as 01:00.
		assertEquals(60000, bar.getMax());
		assertEquals("01:00", text(a, R.id.product_details_end));
		assertEquals(View.GONE, a.findViewById(R.id.product_details_progress).getVisibility());

		// A user-initiated change to 30000 ms seeks the player; 200 ms of looper time lets the
		// activity's posted updates run, after which the start label reads 00:30.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(video.getCurrentPosition() >= 30000);
		assertEquals("00:30", text(a, R.id.product_details_start));

		video.performClick(); // pause
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_details_pauseimage).getVisibility());
		a.findViewById(R.id.product_details_pauseimage).performClick(); // resume
		assertTrue(video.isPlaying());

		// Only the orientation request comes from the activity here; the test plays the system's
		// part by switching qualifiers and delivering the configuration change, after which the
		// title bar must be hidden and the video area must fill its parent.
		a.findViewById(R.id.product_details_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(); // handled by the activity (manifest configChanges), not recreated
		assertEquals(a, c.get());
		assertEquals(View.GONE, a.findViewById(R.id.titleLayout).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.videoLayout).getLayoutParams().height);
		// In full screen, Back asks for portrait instead of finishing the activity, as the
		// isFinishing check confirms.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, a.findViewById(R.id.titleLayout).getVisibility());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.product_details_full).performClick(); // full screen again, then Back while paused
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// This pauses the video while it is in full screen; after Back and the portrait change,
		// the layout must still return to the 240 dp height.
		video.performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, a.findViewById(R.id.titleLayout).getVisibility());
		assertEquals(ProductDetailsActivity.dip2px(a, 240), a.findViewById(R.id.videoLayout).getLayoutParams().height);
		a.findViewById(R.id.product_details_pauseimage).performClick(); // resume

		// The clip was seeked to 30000 of 60000 ms, so 31 s of main-looper time carries it past
		// the end: playback stops, the play image returns and the seek bar resets to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(0, bar.getProgress());
	}

	/**
	 * The comment list first matches the stub's count for clip 14; a successful send adds one row,
	 * puts the new comment at position 0 and clears the input field.
	 */
	@Test
	public void readsAndPostsComments() {
		logIn("13800000006", "pass6666");
		ProductDetailsActivity a = open(14).get();
		ListView list = a.findViewById(R.id.product_details_list);
		int before = StubServer.data().commentsOf(14).size();
		assertEquals(before, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.product_details_keyword)).setText("写得真好");
		a.findViewById(R.id.product_details_send).performClick();
		try {
			waitForToast("评论成功");
			assertEquals(before + 1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("写得真好", ((TextView) row.findViewById(R.id.uc_productcomment_desc)).getText().toString());
			assertEquals("", text(a, R.id.product_details_keyword));
		} finally {
			// The stub's data outlives this test, so the posted comment is removed by its user id
			// and text; otherwise later tests would see one extra comment.
			StubServer.data().comments.removeIf(m -> m.userId == 6 && "写得真好".equals(m.text));
		}
	}

	/**
	 * Favourite state shows only in the button's background, so the test waits for the drawable's
	 * resource id; the stub records the favourite as user 6, '>' and clip 12.
	 */
	@Test
	public void favouriteFollowsTheServer() {
		logIn("13800000006", "pass6666");
		ImageView fav = open(12).get().findViewById(R.id.product_details_fav);
		fav.performClick();
		waitForBackground(fav, R.drawable.details_fav_hover);
		assertTrue(StubServer.data().favourites.contains("6>12"));
		ImageView again = open(12).get().findViewById(R.id.product_details_fav);
		waitForBackground(again, R.drawable.details_fav_hover); // GetFavorite on open
		again.performClick();
		waitForBackground(again, R.drawable.details_fav);
		assertFalse(StubServer.data().favourites.contains("6>12"));
	}

	/**
	 * A logged-out click must open the login dialog and send nothing; the trailing '&' in
	 * "clipId=12&" keeps a request for a clip such as 120 from matching.
	 */
	@Test
	public void loggedOutFavouriteOpensTheLoginPrompt() {
		ProductDetailsActivity a = open(12).get();
		a.findViewById(R.id.product_details_fav).performClick();
		Intent prompt = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), prompt.getComponent().getClassName());
		assertFalse(StubServer.requests().stream().anyMatch(r -> r.contains("AddFavorite") && r.contains("clipId=12&")));

		// The prompt intent is started twice because the first dialog finishes after its login
		// button is pressed.
		LoginDialogActivity dialog = start(prompt);
		dialog.findViewById(R.id.logindialog_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
		LoginDialogActivity again = start(prompt);
		again.findViewById(R.id.logindialog_regist).performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The same, still-open details screen must use the session created after the prompt, so the
	 * second click reaches the server as user 6 and the favourite is recorded as 6>10.
	 */
	@Test
	public void favouriteAfterLoggingInThroughThePromptUsesTheNewSession() {
		ProductDetailsActivity a = open(10).get();
		ImageView fav = a.findViewById(R.id.product_details_fav);
		fav.performClick();
		assertEquals(LoginDialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		logIn("13800000006", "pass6666");
		fav.performClick();
		try {
			waitForBackground(fav, R.drawable.details_fav_hover);
			assertTrue(StubServer.data().favourites.contains("6>10"));
		} finally {
			StubServer.data().favourites.remove("6>10");
		}
	}

	/**
	 * Before the click, user 6 does not follow author 4; after it, the follow button hides, and a
	 * fresh open hides it again from the server's answer.
	 */
	@Test
	public void followsTheAuthor() {
		logIn("13800000006", "pass6666");
		assertFalse(StubServer.data().follows.contains("6>4"));
		View focus = open(12).get().findViewById(R.id.product_details_focus);
		try {
			focus.performClick();
			waitFor(() -> focus.getVisibility() == View.GONE);
			assertTrue(StubServer.data().follows.contains("6>4"));
			View again = open(12).get().findViewById(R.id.product_details_focus); // GetFocus on open
			waitFor(() -> again.getVisibility() == View.GONE);
		} finally {
			StubServer.data().follows.remove("6>4");
		}
	}

	@Test
	public void sharesToQQAndWeChat() {
		ProductDetailsActivity a = open(12).get();
		// The WeChat message takes its thumbData from this thread's result, so the shares wait
		// until the thread has ended.
		waitFor(() -> !a.getImageDataThread.isAlive()); // the WXUtil thumbnail
		final IWXAPI wx = WoWApplication.api;
		final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		// The wrapper records each request and then passes every call to the original api, so
		// sharing still behaves as before.
		WoWApplication.api = new IWXAPI() {
			public boolean registerApp(String appId) {
				return wx.registerApp(appId);
			}

			public boolean isWXAppInstalled() {
				return wx.isWXAppInstalled();
			}

			public boolean sendReq(BaseReq req) {
				sent.add((SendMessageToWX.Req) req);
				return wx.sendReq(req);
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return wx.handleIntent(intent, handler);
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// All four targets are clicked, but only the two WeChat ones reach sendReq: webchat gives
		// WXSceneSession and webchatfriend gives WXSceneTimeline, in the loop's order.
		for (int id : new int[] { R.id.playpopup_qq, R.id.playpopup_qqzone, R.id.playpopup_webchat, R.id.playpopup_webchatfriend }) {
			a.findViewById(R.id.product_details_share).performClick();
			PopupWindow pop = shadowOf(app).getLatestPopupWindow();
			pop.getContentView().findViewById(id).performClick();
			assertFalse(pop.isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals("分享失败", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(2, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		assertNotNull(sent.get(0).message.thumbData);
		assertEquals("睡觉的猫", sent.get(0).message.title);

		// WXEntryActivity is the next activity started on the application; starting it shows the
		// WeChat success toast and finishes it.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXEntryActivity entry = start(answer);
		waitForToast("微信分享成功");
		assertTrue(entry.isFinishing());
	}

	/**
	 * The author's id travels as a String extra, unlike the Integer extra the details screen
	 * takes, and the details screen finishes once it has started BlogSpaceActivity.
	 */
	@Test
	public void opensTheAuthorsSpace() {
		ProductDetailsActivity a = open(12).get();
		a.findViewById(R.id.product_details_userimage).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BlogSpaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("Id"));
		assertTrue(a.isFinishing());
	}

	/** Opens a clip as the lists do (an Integer "Id") and waits for its comments, the last reply on open. */
	private static ActivityController<ProductDetailsActivity> open(int clipId) {
		// setup() runs the activity through create, start, resume and visible before the test
		// waits for the comment adapter.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("Id", Integer.valueOf(clipId));
		ActivityController<ProductDetailsActivity> c = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
		ListView list = c.get().findViewById(R.id.product_details_list);
		waitFor(() -> list.getAdapter() != null);
		return c;
	}

	/** Waits until the view's background is the drawable resid. */
	private static void waitForBackground(ImageView view, int resid) {
		// The shadow of a drawable keeps the resource id it was built from, so this compares ids
		// rather than bitmaps.
		waitFor(() -> shadowOf(view.getBackground()).getCreatedFromResId() == resid);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
