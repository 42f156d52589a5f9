package org.ralravo.wow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.ralravo.wow.Lib.GlobalData;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, waiting for replies, logging in as a user does. */
public final class TestSupport {

	private TestSupport() {
	}

	public static StubServer server() {
		// logIn also calls this, so a login works before any other setup.
		return StubServer.start();
	}

	/** Runs the main looper until cond holds (replies arrive on real threads); fails after 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first lets callbacks posted from worker threads run before the condition is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// The deadline is checked only after the condition, so a condition that holds right at
			// the deadline still passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The short sleep gives the real network threads time to run without spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the latest toast reads text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity an intent names, as the system would, up to its window gaining focus. */
	public static <T extends Activity> T start(Intent intent) {
		@SuppressWarnings("unchecked")
		ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(activityClass(intent), intent);
		// After setup() the window gains focus, as it does when the system shows an activity.
		return c.setup().windowFocusChanged(true).get();
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A component that is not an Activity fails here with a ClassCastException.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through LoginActivity with phone and password, and waits until the app counts as logged in. */
	public static void logIn(String phone, String password) {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Finishing alone could mean the screen gave up early; isLogin confirms that a session
		// exists.
		waitFor(() -> login.isFinishing() && GlobalData.isLogin());
	}

	/** A system content provider as the app's readers see it: it answers queries, and takes no writes. */
	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
