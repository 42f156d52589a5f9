/*
 * Drives the version check against the stub server and waits on background work with waitFor. Each
 * test first sets the stub's version, message and package bytes with Version.set, then calls
 * VersionUpdateUtil or Download. The first test follows the whole path: the update dialog, its
 * confirm button, the download toast, the saved file and the install intent. The second checks
 * that an equal or older version raises no dialog. The third watches the progress callbacks of a
 * plain download.
 */
package org.ralravo.wow.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Http.Download;
import org.ralravo.wow.Lib.EnvInfo;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Version;

/** The version check: a newer version offers the update, downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateUtilTest {

	@After
	public void tearDown() {
		// Version.set is static, so this puts the stub back to version 1 and no update leaks into
		// the next test.
		Version.set("1", "当前已是最新版本", "WOW.apk stand-in".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		TestSupport.server();
		byte[] apk = "WOW 2.0 package".getBytes(StandardCharsets.UTF_8);
		Version.set("2.0", "修复", apk);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device's part: the downloaded archive is this app, signed as the installed copy is
		String apkPath = EnvInfo.getAppRootPath(activity) + "/WOW.apk";
		// The installed package and the archive at apkPath get the same signature array, so the
		// package manager sees the download as the same app, signed alike.
		Signature[] sig = { new Signature("0102") };
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = sig;
		PackageInfo archive = new PackageInfo();
		archive.packageName = activity.getPackageName();
		archive.signatures = sig;
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apkPath, archive);

		new VersionUpdateUtil(activity).getVersion();
		// The version reply arrives asynchronously, so the test polls until the dialog exists
		// instead of reading it at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the fixed prefix, the stub's message and the version, joined by newlines.
		assertEquals("有新的版本需要更新。\n修复\n2.0", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click queued on the main looper, so the download toast is shown before its
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data must name exactly the file the download wrote.
		assertEquals(new File(apkPath).getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(new File(apkPath).toPath()));
		// The rand query value changes on each call, so only the path and parameter name are
		// matched, by prefix.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET /download/WOW.apk?rand=")));
	}

	@Test
	public void sameVersionShowsNoDialog() {
		TestSupport.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the installed 1.0, however many parts it is written with, and an older 0.9.9
		for (String same : new String[] { "1", "1.0", "0.9.9" }) {
			Version.set(same, "当前已是最新版本", new byte[0]);
			VersionUpdateUtil util = new VersionUpdateUtil(activity);
			util.getVersion();
			// mDownApkUrl filling in shows that the version reply was handled, so the null dialog
			// check cannot pass just because the reply had not yet arrived.
			waitFor(() -> util.mDownApkUrl.length() > 0);
			assertNull(same, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void downloadReportsProgressAgainstTheWholeLength() {
		TestSupport.server();
		// 200 * 1024 = 204800 zero bytes; every progress report must carry this as its total.
		byte[] apk = new byte[200 * 1024];
		Version.set("2.0", "修复", apk);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<long[]> progress = new ArrayList<long[]>();
		String[] over = { null };
		new Download().downLoadFile(StubServer.data().base() + "download/WOW.apk",
				EnvInfo.getAppRootPath(activity) + "/WOW.apk", new IProtocolUIUpdate() {
					@Override
					public void doOver(Object result) {
						over[0] = (String) result;
					}

					@Override
					public void doProcess(long cur, long total, Object addon) {
						progress.add(new long[] { cur, total });
					}
				});
		waitFor(() -> over[0] != null);
		// The result string is passed as the assertion message, so a failed download shows what
		// doOver received.
		assertTrue(over[0], over[0].startsWith("ret=0&"));
		assertFalse(progress.isEmpty());
		for (long[] p : progress)
			assertTrue(p[0] + " of " + p[1], p[1] == apk.length && p[0] <= p[1]);
	}
}
