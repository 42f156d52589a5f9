/*
 * Robolectric tests that run the live library's two request flavours against the stub server, at
 * the URLs ConfigManager reads from the app's assets, and then check the server's channel records.
 * A token or user id from GetUserTokenTask is filled in later, so it is polled with waitFor and
 * then passed to the channel calls. channelOf parses each returned channel URL and finds the open
 * channel it names on the server. A third test builds an APK holding only a custom config file to
 * check how ConfigManager parses lines.
 */
package ctc.livevideo.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.waitFor;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.TestSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctc.livevideo.android.config.ConfigManager;
import ctc.livevideo.android.helper.Utils;
import stubserver.LiveChannels;

/** The live library's channel calls, both flavours, at the addresses its config.txt names: token, get, edit, stop; and its config reader. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ConfigManager config = new ConfigManager(context.getAssets());
	/**
	 * One entry carries a name with its number in angle brackets and one is a bare number; the
	 * channel later stores just the numbers, joined by commas.
	 */
	private final String phones = Utils.parseContactPhone("张三<13800000001>;13900000002");

	@Test
	public void jstrdAuthGetsEditsAndStopsAChannel() {
		TestSupport.server();
		// The app's default config selects the JSTRD flavour.
		assertEquals(ConfigManager.JSTRD, config.getInterfaceType());
		GetUserTokenTask auth = new GetUserTokenTask(config.getLiveAuthUrl(), context);
		waitFor(() -> auth.getUserToken() != null);
		String token = auth.getUserToken();
		// A failure comes back as a string with the error prefix rather than null; the token is
		// also the assertion message, so a failure shows it.
		assertFalse(token, token.startsWith(NetworkRequest.ERROR_PERFIX));

		String channelUrl = JstrdNetworkRequest.getLiveChannel(config.getApplyLiveUrl(), token, 1, "直播", phones, context);
		LiveChannels.Channel channel = channelOf(channelUrl);
		assertEquals("直播", channel.name);
		assertEquals("13800000001,13900000002", channel.phones);
		// A share argument of 0 is stored on the new channel as share 0.
		assertEquals(0, channelOf(JstrdNetworkRequest.getLiveChannel(config.getApplyLiveUrl(), token, 0, "私密", phones, context)).share);

		String id = String.valueOf(channel.id);
		// The server holds the same channel object, so its fields show the edit right after the
		// call.
		assertEquals(NetworkRequest.EDIT_LIVE_SUCCESS, JstrdNetworkRequest.editLiveVideo(config.getEditLiveUrl(), token, id, 0, "新的直播", "13800000001", context));
		assertEquals("新的直播", channel.name);
		assertEquals(0, channel.share);
		assertEquals(NetworkRequest.STOP_LIVE_SUCCESS, JstrdNetworkRequest.stopLiveVideo(config.getStopLiveUrl(), token, id, context));
		assertFalse(channel.open);
		// A second stop on a channel that is already closed passes the server's error text through
		// unchanged.
		assertEquals("ERROR:no such channel", JstrdNetworkRequest.stopLiveVideo(config.getStopLiveUrl(), token, id, context));
	}

	@Test
	public void gstaLogsInGetsEditsAndStopsAChannel() {
		TestSupport.server();
		// Given a username and password, the task logs in and yields a user id instead of a token.
		GetUserTokenTask login = new GetUserTokenTask(config.getLiveAuthUrl(), "13800000001", "pass1111");
		waitFor(() -> login.getUserToken() != null);
		String userId = login.getUserToken();
		assertFalse(userId, userId.startsWith(NetworkRequest.ERROR_PERFIX));

		String pubUrl = GstaNetworkRequest.getLiveChannel(config.getApplyLiveUrl(), "直播", "说明", userId, 0, 1, phones);
		LiveChannels.Channel channel = channelOf(pubUrl);
		assertEquals("直播", channel.name);
		assertEquals(NetworkRequest.EDIT_LIVE_SUCCESS, GstaNetworkRequest.editLiveVideo(config.getEditLiveUrl(), "新的直播", "说明", pubUrl, userId, phones));
		assertEquals("新的直播", channel.name);
		// The stop call is expected to answer with the same version string it was given.
		assertEquals("1.0", GstaNetworkRequest.stopLiveVideo(config.getStopLiveUrl(), pubUrl, "1.0"));
		assertFalse(channel.open);

		GetUserTokenTask wrong = new GetUserTokenTask(config.getLiveAuthUrl(), "13800000001", "wrong");
		waitFor(() -> wrong.getUserToken() != null);
		// A wrong password yields the prefixed server-exception string rather than a user id.
		assertEquals(NetworkRequest.ERROR_PERFIX + NetworkRequest.SERVER_EXCEPTION, wrong.getUserToken());
	}

	@Test
	public void configSkipsLinesWithoutEquals() throws Exception {
		// A temporary zip laid out like an APK lets an AssetManager serve an assets file the test
		// chooses.
		File apk = File.createTempFile("live", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/live.txt"));
			// The comment line and the blank line have no '=' and are skipped. The URL keeps its
			// own later '=' in the value, which shows each line is split at its first '='.
			// Interface=0 selects GSTA.
			zip.write("# live\n\nInterface=0\nLiveUrl=http://127.0.0.1/live/?a=b\n".getBytes("UTF-8"));
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		ConfigManager live = new ConfigManager(assets, "live.txt");
		assertEquals(ConfigManager.GSTA, live.getInterfaceType());
		assertEquals("http://127.0.0.1/live/?a=b", live.getApplyLiveUrl());
	}

	/** The channel a channel URL (tcp://ip:port/id) names on the server. */
	private static LiveChannels.Channel channelOf(String channelUrl) {
		Map<String, String> parts = Utils.parseChannelUrl(channelUrl);
		assertEquals("127.0.0.1", parts.get("ip"));
		// The URL must point at the loopback address and at the stub's push port.
		assertEquals(String.valueOf(LiveChannels.pushPort()), parts.get("port"));
		LiveChannels.Channel channel = LiveChannels.channel(Integer.parseInt(parts.get("channelId")));
		// The channel must exist and still be open; the URL is the failure message.
		assertTrue(channelUrl, channel != null && channel.open);
		return channel;
	}
}
