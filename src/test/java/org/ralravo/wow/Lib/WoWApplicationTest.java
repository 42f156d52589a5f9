/*
 * Checks that the application object built from the manifest sets up shared state at start: the
 * global context, server links built from the configured address, the upload queue database and
 * the default crash handler. A second test opens and closes the live prepare screen, then runs the
 * garbage collector until a weak reference to that activity clears.
 */
package org.ralravo.wow.Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.LivePrepareActivity;
import org.ralravo.wow.R;
import org.ralravo.wow.Util.FileHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WoWApplicationTest {

	@Test
	public void applicationStartsFromManifestAndInitialisesGlobals() {
		WoWApplication app = (WoWApplication) RuntimeEnvironment.getApplication();
		assertSame(app, WoWApplication.getInstance());
		assertSame(app, GlobalData.getContext());

		// config.txt was read and the links were built from its server address
		String server = GlobalData.getConfig().getServerUrl();
		// The stub server's port changes per run, so only the prefix is fixed; the login link must
		// be that address plus its path.
		assertTrue(server.startsWith("http://127.0.0.1:"));
		assertEquals(server + "mobile/Login.aspx", ConfigInfo.Link_Login);
		assertEquals(15, GlobalData.getConfig().getVideoFps());

		// the upload queue's database was opened where the app can write
		File db = new File(FileHelper.getUploadListDBFile());
		assertTrue(db.getAbsolutePath().startsWith(app.getDataDir().getAbsolutePath()));
		assertTrue(db.exists());
		// Opening the file read-only proves it is a real SQLite database, not just a file that
		// exists.
		SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY).close();

		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}

	@Test
	public void aClosedScreenIsNotKept() throws Exception {
		ActivityController<LivePrepareActivity> screen = Robolectric.buildActivity(LivePrepareActivity.class).setup();
		WeakReference<LivePrepareActivity> closed = new WeakReference<LivePrepareActivity>(screen.get());
		screen.get().findViewById(R.id.activity_LivePrepareActivity_Back).performClick();
		screen.pause().stop().destroy();
		// Drops the test's own strong reference; otherwise the activity could never be collected.
		screen = null;
		// System.gc is only a request, so this tries up to 50 times with 20 ms pauses, about one
		// second in all.
		for (int i = 0; i < 50 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(closed.get());
	}
}
