/*
 * Robolectric tests that open a user's space screen against the stub server and check its header,
 * published grid, tabs and follow button. open() starts the screen for a user id and waits for the
 * grid adapter as the sign that the first load has finished. failing() swaps a stub route for one
 * that answers 500, runs a step, and waits for the network-failure toast. It always puts the old
 * route back, so later steps and tests see the normal server.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.server;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.StubServer;

/** A user's space: header, published grid, the tabs and the follow button. */
@RunWith(RobolectricTestRunner.class)
public class BlogSpaceActivityTest {

	private static BlogSpaceActivity open(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogSpaceActivity.class);
		// The screen reads the user id from a string extra named Id.
		intent.putExtra("Id", String.valueOf(userId));
		BlogSpaceActivity a = start(intent);
		// The grid gets its adapter only when the published list has loaded.
		waitFor(() -> ((GridView) a.findViewById(R.id.personalspaceinfo_grid)).getAdapter() != null);
		return a;
	}

	private static String text(BlogSpaceActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void userWithoutPublicationsShowsHeaderAndEmptyGrid() {
		server();
		// In the stub data, user 6 has published nothing, so the count is 0 and the grid's empty
		// view shows.
		BlogSpaceActivity a = open(6);
		assertEquals("新人", text(a, R.id.personalspaceinfo_username));
		assertEquals("0", text(a, R.id.personalspaceinfo_publishcount));
		assertEquals(0, ((GridView) a.findViewById(R.id.personalspaceinfo_grid)).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.personalspaceinfo_grid_empty).getVisibility());
	}

	@Test
	public void followButtonFollowsAndFansTabShowsTheFollower() {
		Data d = server().data();
		logIn("13800000001", "pass1111");
		// Removing any follow from user 1 to user 4 makes the follow button appear. The finally
		// block removes it again, so the follow made here does not remain.
		d.follows.remove("1>4");
		BlogSpaceActivity a = open(4);
		assertEquals("阿花", text(a, R.id.personalspaceinfo_username));
		View follow = a.findViewById(R.id.personalspaceinfo_btnfocus);
		// The button becomes visible only after the follow state has been loaded.
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		try {
			follow.performClick();
			// The button hides once the follow succeeds, and the server then records it.
			waitFor(() -> follow.getVisibility() == View.GONE);
			assertEquals(true, d.follows(1, 4));

			a.findViewById(R.id.personalspaceinfo_fans_layout).performClick();
			ListView fans = (ListView) a.findViewById(R.id.personalspaceinfo_userfans_list);
			// The fans list must hold as many rows as the server lists fans of user 4, now
			// including the new follower.
			waitFor(() -> fans.getAdapter() != null && fans.getAdapter().getCount() == d.fansOf(4).size());
			assertEquals(View.VISIBLE, a.findViewById(R.id.personalspaceinfo_userfans_layout).getVisibility());
			// Switching to the fans tab hides the published grid.
			assertEquals(View.GONE, a.findViewById(R.id.personalspaceinfo_grid_layout).getVisibility());
		} finally {
			d.follows.remove("1>4");
		}
	}

	/** Loads that fail end their pulls; after a failed first load, a pull on the published tab loads it. */
	@Test
	public void failedLoadsEndTheirPullsAndAPullReloads() {
		StubServer s = server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogSpaceActivity.class);
		intent.putExtra("Id", "4");
		// A one-element array lets the lambda hand back the activity it started.
		BlogSpaceActivity[] opened = new BlogSpaceActivity[1];
		// The first user-info load fails, so the screen opens without its header data.
		failing(s, "GetUserInfo", () -> opened[0] = start(intent));
		BlogSpaceActivity a = opened[0];
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview);
		GridView grid = (GridView) a.findViewById(R.id.personalspaceinfo_grid);
		HomeActivityTest.pull(ptr, false); // the published tab shows, with no list yet
		// The pull fills the grid and, as the next check shows, the header too.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
		assertEquals("阿花", text(a, R.id.personalspaceinfo_username));

		int[][] tabs = { { R.id.personalspaceinfo_fans_layout, R.id.personalspaceinfo_userfans_layout },
				{ R.id.personalspaceinfo_focus_layout, R.id.personalspaceinfo_userfocus_layout },
				{ R.id.personalspaceinfo_favorite_layout, R.id.personalspaceinfo_userfavorite_layout } };
		String[] actions = { "GetBlogFans", "GetBlogFocus", "GetBlogFavorite" };
		// For each tab, a pull while that tab's list request fails must show the failure toast and
		// leave the pull finished rather than still refreshing.
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i][0]).performClick();
			View shown = a.findViewById(tabs[i][1]);
			waitFor(() -> shown.getVisibility() == View.VISIBLE);
			failing(s, actions[i], () -> HomeActivityTest.pull(ptr, false));
			assertFalse(actions[i], ptr.isRefreshing());
		}
	}

	/** Runs step while the stub answers action with a server error, and waits for the failure's toast. */
	private static void failing(StubServer s, String action, Runnable step) {
		String key = "/PowerClient.aspx?action=" + action;
		// The current route is kept so that the finally block can put it back.
		StubServer.Route route = s.route(key);
		s.route(key, req -> req.reply(500, "text/plain", new byte[0]));
		try {
			// Toasts are counted before the step, so a new toast is detected even when an earlier
			// one had the same text.
			int toasts = ShadowToast.shownToastCount();
			step.run();
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("网络请求失败,请检查手机网络", ShadowToast.getTextOfLatestToast());
		} finally {
			s.route(key, route);
		}
	}
}
