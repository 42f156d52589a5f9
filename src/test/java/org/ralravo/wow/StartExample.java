/*
 * Runs the app from its launcher once and reports what the first screen shows. It starts the stub
 * server, resolves the manifest's launcher intent and builds MainActivity_New, then builds the
 * Home activity from the current tab's intent and moves Home's main layout into the tab host's
 * content frame, so that the main window draws both. After a fixed wait for pictures it prints the
 * bottom buttons, categories and visible cards, then draws the decor view into a PNG. NATIVE
 * graphics mode gives real pixels, and the qualifiers fix a 360×640 dp xhdpi screen.
 */
package org.ralravo.wow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README, "Start"): the stub server, the Application and the manifest's launcher under Robolectric,
 * the Home tab started as the tab host would, then what the screen shows and a screenshot in target/.
 * Not named *Test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		// The server starts before any activity, so the app's first requests reach it.
		StubServer.start();
		System.out.println("stub server: " + StubServer.baseUrl());
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());

		// the launcher, as the system finds it: the manifest's MAIN/LAUNCHER activity
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		// The cast expects the launcher to be MainActivity_New; any other launcher class fails
		// here with a ClassCastException.
		MainActivity_New main = (MainActivity_New) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().windowFocusChanged(true).get();

		// the tab host's part: start the current tab's activity and show its window in the tab content
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tab).setup().windowFocusChanged(true).get();
		GridView grid = (GridView) home.findViewById(R.id.product_grid);
		RadioGroup menu = (RadioGroup) home.findViewById(R.id.rg_items);
		// The wait ends only when the grid has cards and is visible and the category menu has
		// entries.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
				&& grid.getVisibility() == View.VISIBLE && menu.getChildCount() > 0);
		// A view can have only one parent, so the layout is detached from Home's window before it
		// is added to the tab content.
		View content = home.findViewById(R.id.main_layout);
		((ViewGroup) content.getParent()).removeView(content);
		((FrameLayout) main.findViewById(android.R.id.tabcontent)).addView(content,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// waitFor is used as a 3 s loop that keeps idling the main looper while pictures load on
		// other threads.
		long end = System.currentTimeMillis() + 3000; // the pictures arrive from the server
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);

		StringBuilder tabs = new StringBuilder();
		// Child 1 of each bottom button is read as its text label.
		for (int id : new int[] { R.id.ll_home_new, R.id.ll_Found_new, R.id.ll_live_new, R.id.ll_play_new, R.id.ll_user_new })
			tabs.append(" [").append(((TextView) ((LinearLayout) main.findViewById(id)).getChildAt(1)).getText()).append(']');
		System.out.println("bottom buttons:" + tabs + "; current tab " + main.getTabHost().getCurrentTabTag());
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++)
			types.append(" [").append(((TextView) menu.getChildAt(i)).getText()).append(']');
		System.out.println("categories:" + types);
		System.out.println("clips (" + grid.getAdapter().getCount() + " loaded, " + grid.getChildCount() + " on screen):");
		// getChildCount counts only the cards laid out on screen, which can be fewer than the
		// adapter's count.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View card = grid.getChildAt(i);
			System.out.println("  " + text(card, R.id.uc_productlist_type) + " | " + text(card, R.id.uc_productlist_producttitle)
					+ " | by " + text(card, R.id.uc_productlist_username));
		}

		View screen = main.getWindow().getDecorView();
		// The decor view already has a size from setup, and the bitmap uses that size.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		// mkdirs creates target/ if it is missing, so the stream can open.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static CharSequence text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText();
	}
}
