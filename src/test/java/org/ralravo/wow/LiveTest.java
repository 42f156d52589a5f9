/*
 * Drives the live broadcast screens under Robolectric against a stub server and a stub channel
 * receiver. setUp registers one back and one front camera, fake H.264 and AAC encoders, and a
 * microphone that fills each read after 10 ms. The tests reach the live screen through prepare,
 * play the surface holder and camera callbacks by hand, and feed preview frames until the receiver
 * counts frames of each kind. markAt and bigFrame are volatile because the test thread and the
 * encoder callback both use them. tearDown ends any show a test left open through the exit dialog.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Protocol.Bean.LiveCreateChannelBean;
import org.ralravo.wow.Util.LiveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LiveChannels;
import stubserver.StubServer;

/** Live shows: prepare, go live and push, the status line, camera controls and share, stop. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Set by goLive, and live also directly by one test; tearDown checks live to end a show still
	 * running.
	 */
	private ActivityController<PowerLiveActivityNew> screen;
	private PowerLiveActivityNew live;
	/** The camera's frames mark their top-left pixel; where the encoder finds it tells how the frame was turned. */
	private static final byte MARK = 0x7F;
	/**
	 * Offset of the mark from the input buffer's position; stays -1 until a marked frame is
	 * encoded, and tests reset it to -1 to wait for a fresh one.
	 */
	private static volatile int markAt = -1;
	/** When set, the encoder's next picture is a P slice of this many bytes. */
	private static volatile int bigFrame = 0;

	@Before
	public void setUp() {
		// Each test starts signed in as a seeded stub account.
		TestSupport.logIn("13800000004", "pass4444");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 faces back and id 1 faces front; the switch tests check these ids through
		// getLastOpenedCameraId.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		// the devices' part: each encoded picture is an H.264 IDR slice, each AAC frame 200 raw bytes
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 18,
				(in, out) -> {
					// Scans only the readable part, from position to limit, and stops at the first
					// mark found.
					for (int i = in.position(); i < in.limit(); i++)
						if (in.get(i) == MARK) {
							markAt = i - in.position();
							break;
						}
					// One-shot big picture: 5 header bytes plus bigFrame - 5 zero bytes make
					// exactly bigFrame bytes, e.g. 210 * 1024 gives 215040; clearing bigFrame
					// keeps every later picture small.
					if (bigFrame > 0) {
						out.put(new byte[] { 0, 0, 0, 1, 0x41 });
						out.put(new byte[bigFrame - 5]);
						bigFrame = 0;
					} else
						out.put(new byte[] { 0, 0, 0, 1, 0x65, 1, 2, 3 });
				}));
		// Every audio frame the encoder returns is 200 zero bytes, whatever its input.
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 1024,
				(in, out) -> out.put(new byte[200])));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					// Reporting each read as full only after 10 ms paces the audio loop instead of
					// letting it spin; an interrupt returns 0 samples.
					Thread.sleep(10); // a microphone gives its samples in real time
				} catch (InterruptedException e) {
					return 0;
				}
				return len;
			}
		});
	}

	@After
	public void tearDown() {
		// Only a show still on screen is stopped; screens already finishing or destroyed by a test
		// are left alone, since stop needs the close button and its dialog.
		if (live != null && !live.isFinishing() && !live.isDestroyed())
			stop(live);
	}

	@Test
	public void prepareCreatesChannelAndOpensLiveScreen() {
		// Passing true clicks the private option; the stub channel must then have share 0, be
		// open, and the intent must carry the stub's push address.
		Intent intent = prepare("周末露营", true);
		assertEquals(PowerLiveActivityNew.class.getName(), intent.getComponent().getClassName());
		LiveChannels.Channel c = LiveChannels.channel(intent.getIntExtra("channelId", 0));
		assertEquals("周末露营", c.name);
		assertEquals(0, c.share);
		assertTrue(c.open);
		assertEquals("127.0.0.1", intent.getStringExtra("ip"));
		assertEquals(LiveChannels.pushPort(), intent.getIntExtra("port", 0));
	}

	@Test
	public void goLivePushesHeaderAndFramesToChannelAddress() {
		// goLive returns only after more than one frame of each kind arrived, so firstFrame holds
		// a video frame at 0 and an audio frame at 1.
		LiveChannels.Channel c = goLive();
		assertEquals(c.id, c.headerChannel);
		assertEquals(500 + 64, c.rate);
		assertEquals(15, c.fps);
		assertEquals(0x01, c.codecs);
		assertEquals(LiveUtil.camera_width, c.width);
		assertEquals(LiveUtil.camera_height, c.height);
		byte[] video = c.firstFrame.get(0);
		assertEquals(0x65, video[4]); // Annex-B IDR slice
		byte[] audio = c.firstFrame.get(1);
		assertEquals(0xFF, audio[0] & 0xFF); // ADTS: AAC-LC, 44.1 kHz, mono
		assertEquals(0xF1, audio[1] & 0xFF);
		assertEquals(0x50, audio[2] & 0xFF);
		// The ADTS 13-bit frame length spans the low 2 bits of byte 3, all of byte 4 and the top 3
		// bits of byte 5, and covers the whole frame; for 207, byte 4 holds 207 >> 3 = 25 and byte
		// 5's top bits hold 207 & 7 = 7.
		assertEquals(audio.length, ((audio[3] & 3) << 11) | ((audio[4] & 0xFF) << 3) | ((audio[5] & 0xFF) >> 5));
	}

	@Test
	public void createChannelReplyTakesChannelBeforeFurtherPathAndFailsWithoutPortOrChannel() {
		LiveCreateChannelBean bean = new LiveCreateChannelBean();
		// The Description is a tcp address; the first path segment after the port is the channel
		// id and later segments such as /live are ignored, while a missing port or missing channel
		// segment makes resolveRst return false.
		assertTrue(bean.resolveRst("<Result>0</Result><Description>tcp://127.0.0.1:9188/1001/live</Description>"));
		assertEquals("127.0.0.1", bean.getIpAddress());
		assertEquals(9188, bean.getPort());
		assertEquals(1001, bean.getChannelId());
		assertFalse(new LiveCreateChannelBean().resolveRst("<Result>0</Result><Description>tcp://127.0.0.1/1001</Description>"));
		assertFalse(new LiveCreateChannelBean().resolveRst("<Result>0</Result><Description>tcp://127.0.0.1:9188</Description>"));
	}

	@Test
	public void pictureLargerThanSendBufferIsPushedAndShowGoesOn() {
		LiveChannels.Channel c = goLive();
		long bytes = c.bytes;
		int video = c.frames(0);
		// The big picture is only the next one, so the loop keeps pushing frames; needing two
		// video frames more than before proves pushing goes on after it.
		bigFrame = 210 * 1024;
		waitFor(() -> {
			pushFrame();
			return c.frames(0) > video + 1;
		});
		// More than 210 KB arrived since the show began, so the big picture's bytes reached the
		// receiver, not only the small frames.
		assertTrue(c.bytes - bytes > 210 * 1024);
	}

	@Test
	public void statusLineShowsSpeedEverySecond() {
		goLive();
		TextView info = live.findViewById(R.id.tv_video_info);
		// The speed must start with 1 to 9, so 0 KB/s never matches; the delay part is optional,
		// traffic is in MB or KB, and a second line gives audio and video bit rates. waitFor
		// retries until a periodic update shows this.
		waitFor(() -> info.getText().toString().matches("上传速度:[1-9]\\d*KB/s (延迟:\\d+)?流量:[\\d.]+[MK]B \\d+帧/秒\n音频码率:\\d+Kbps 视频码率:\\d+Kbps"));
	}

	@Test
	public void switchCameraFlashFocusAndShareBeforeShow() {
		// No goLive here, so the show has not begun and share only toasts; creating the surface by
		// hand opens the camera.
		live = start(prepare("", false));
		surfaceCreated(live);
		ImageView flash = live.findViewById(R.id.iv_btn_flashlight);
		live.findViewById(R.id.iv_btn_share).performClick();
		waitForToast("直播开始后才能分享");

		live.findViewById(R.id.iv_btn_flashlight).performClick();
		assertEquals(R.drawable.live_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
		// On the back camera the torch changes both the icon and the camera's flash mode.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

		live.findViewById(R.id.iv_btn_qiehuan).performClick(); // to the front camera: flash goes off
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.live_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
		live.findViewById(R.id.iv_btn_flashlight).performClick();
		assertEquals(R.drawable.live_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
		live.findViewById(R.id.iv_btn_qiehuan).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		live.findViewById(R.id.iv_btn_focus).performClick();
		// The focus tap sets auto mode and asks the camera for a focus pass.
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
	}

	@Test
	public void nextShowAfterEndingOnFrontCameraTurnsFramesBackCameraWay() {
		goLive();
		// The mark's offset as frames are turned for the back camera, kept before switching.
		int back = markAt;
		live.findViewById(R.id.iv_btn_qiehuan).performClick(); // to the front camera, then end the show
		// Feeds frames until one is encoded with a different offset, the front camera's way.
		waitFor(() -> pushFrame() != back);
		stop(live);
		shadowOf(live).getNextStartedActivity(); // the main screen it opens

		goLive(); // opens the back camera again
		// Reset so the wait below ends only on a frame encoded in the new show, not on the old
		// show's leftover value.
		markAt = -1;
		waitFor(() -> pushFrame() >= 0);
		assertEquals(back, markAt);
	}

	@Test
	public void leavingScreenReleasesCameraTillReturnAndClosingItStopsShow() throws InterruptedException {
		LiveChannels.Channel c = goLive();
		live.findViewById(R.id.iv_btn_flashlight).performClick();
		Camera camera = camera();
		surfaceDestroyed(live); // home: the surface goes, and the camera with it
		assertTrue(shadowOf(camera).isReleased());
		surfaceCreated(live); // back: the camera previews again, torch on, and video is pushed again
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		// The count before returning, so the wait proves video is pushed again after the camera
		// reopened.
		int video = c.frames(0);
		waitFor(() -> {
			pushFrame();
			return c.frames(0) > video;
		});

		Camera last = camera();
		// Thread and task handles are read before destroy so the test can watch them once the
		// activity is gone.
		Thread audio = ReflectionHelpers.getField(live, "mAudioThread");
		Thread upload = ReflectionHelpers.getField(live, "mUploadThread");
		AsyncTask<?, ?, ?> poll = ReflectionHelpers.getField(live, "mShowLiveDetailTask");
		// Destroying through the controller alone must release the camera and end the audio,
		// upload and polling work.
		screen.pause().stop().destroy(); // closed without the exit dialog
		assertTrue(shadowOf(last).isReleased());
		waitFor(() -> !audio.isAlive() && !upload.isAlive() && poll.getStatus() == AsyncTask.Status.FINISHED);
		long pushed = c.bytes;
		// After 300 ms the receiver's byte count must be unchanged, so nothing is pushed once the
		// threads end.
		Thread.sleep(300);
		assertEquals(pushed, c.bytes);
	}

	@Test
	public void stopClosesChannelAndOpensMainScreen() throws InterruptedException {
		LiveChannels.Channel c = goLive();
		// The microphone is fetched through the audio runnable now so its state can be checked
		// after the screen closes.
		AudioRecord mic = ReflectionHelpers.getField(ReflectionHelpers.getField(live, "mAudioRecordRunnable"), "mRec");
		live.findViewById(R.id.iv_btn_close).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the exit dialog and leaves the channel open; the back key below raises the
		// same dialog and confirming ends the show.
		dialog.getWindow().findViewById(R.id.confirm_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(c.open);

		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm_ok).performClick();
		waitFor(() -> live.isFinishing());
		assertFalse(c.open);
		// The stop request sent to the stub server names this channel.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("/live/LiveStop.aspx") && r.contains("ChannelId=" + c.id)));
		assertEquals(MainActivity_New.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
		long pushed = c.bytes; // the push has stopped: nothing more arrives
		Thread.sleep(300);
		assertEquals(pushed, c.bytes);
		waitFor(() -> mic.getState() == AudioRecord.STATE_UNINITIALIZED); // the microphone is released
	}

	/** Fills in LivePrepareActivity and presses 开始; returns the intent it opens the live screen with. */
	private static Intent prepare(String title, boolean isPrivate) {
		// setup runs create, start and resume, so the form's click handlers are live.
		LivePrepareActivity prepare = Robolectric.buildActivity(LivePrepareActivity.class).setup().get();
		((TextView) prepare.findViewById(R.id.activity_LivePrepareActivity_Title)).setText(title);
		if (isPrivate)
			prepare.findViewById(R.id.activity_LivePrepareActivity_radioPrvate).performClick();
		prepare.findViewById(R.id.activity_LivePrepareActivity_Start).performClick();
		Intent[] next = new Intent[1];
		// The array cell lets the lambda hand the intent out; getNextStartedActivity consumes it,
		// so it is read only once.
		waitFor(() -> (next[0] = shadowOf(prepare).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the live screen of a new channel; plays the surface's and camera's part until the receiver has got both kinds of frames. */
	private LiveChannels.Channel goLive() {
		Intent intent = prepare("直播测试", false);
		screen = Robolectric.buildActivity(PowerLiveActivityNew.class, intent).setup().windowFocusChanged(true);
		live = screen.get();
		surfaceCreated(live);
		Camera camera = camera();
		// Answers the camera's auto focus request with success.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		LiveChannels.Channel c = LiveChannels.channel(intent.getIntExtra("channelId", 0));
		// Each call pushes one video frame while audio comes from the microphone thread, so the
		// loop runs until more than one frame of each kind has arrived.
		waitFor(() -> {
			pushFrame();
			return c.frames(0) > 1 && c.frames(1) > 1;
		});
		return c;
	}

	/** The camera delivers one marked preview frame; returns where the encoder last found the mark. */
	private int pushFrame() {
		Camera camera = camera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A 4:2:0 preview frame has width * height luma bytes plus half that again for chroma,
		// e.g. 640 x 480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		frame[0] = MARK;
		shadowOf(camera).invokePreviewCallback(frame);
		return markAt;
	}

	private static void surfaceCreated(PowerLiveActivityNew live) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) live.findViewById(R.id.live_surface_camera))).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that changes the holder's callback list cannot
		// disturb the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceCreated(holder);
	}

	private static void surfaceDestroyed(PowerLiveActivityNew live) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) live.findViewById(R.id.live_surface_camera))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceDestroyed(holder);
	}

	private Camera camera() {
		// Read from the activity on each call, because switching cameras or returning to the
		// screen puts a new Camera object in this field.
		return ReflectionHelpers.getField(live, "mCamera");
	}

	private static void stop(PowerLiveActivityNew live) {
		// Presses close, confirms in the dialog, then waits until the activity is finishing.
		live.findViewById(R.id.iv_btn_close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm_ok).performClick();
		waitFor(() -> live.isFinishing());
	}
}
