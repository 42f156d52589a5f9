package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Data;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Starts the app and its Home tab (playing the tab host's part), and waits for the first page. */
	static HomeActivity home() {
		TestSupport.server();
		HomeActivity home = TestSupport.start(MainActivity_NewTest.homeTab(MainActivity_NewTest.launch()));
		waitForPage(home, 1);
		return home;
	}

	static GridView grid(HomeActivity home) {
		return (GridView) home.findViewById(R.id.product_grid);
	}

	static int count(HomeActivity home) {
		// -1 while the grid has no adapter yet, so a wait on count > 0 stays false instead of
		// throwing.
		return grid(home).getAdapter() == null ? -1 : grid(home).getAdapter().getCount();
	}

	static void waitForPage(HomeActivity home, int page) {
		// All three must hold. Without the request check, the items of an earlier page would
		// already satisfy a wait for a later one.
		TestSupport.waitFor(() -> grid(home).getVisibility() == View.VISIBLE && count(home) > 0
				&& StubServer.requests().stream().anyMatch(r -> r.contains("PageNo=" + page)));
	}

	/** The text of a view on the card at position (cards come from the grid's adapter as the grid shows them). */
	static String card(HomeActivity home, int position, int id) {
		// A fresh view is built from the adapter rather than taken from the grid's children, so
		// this works for any position, laid out or not.
		View v = grid(home).getAdapter().getView(position, null, grid(home));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Approved clips, newest first, as the feed lists them. */
	static List<Data.Clip> feed(int typeId) {
		List<Data.Clip> all = new ArrayList<Data.Clip>();
		// Status "1" keeps approved clips only; typeId 0 stands for every category.
		for (Data.Clip c : StubServer.data().clips)
			if ("1".equals(c.status) && (typeId == 0 || c.typeId == typeId))
				all.add(c);
		// A higher id is newer, so the largest id comes first.
		all.sort((x, y) -> y.id - x.id);
		return all;
	}

	@Test
	public void feedShowsCategoriesAndFirstPage() {
		HomeActivity home = home();
		RadioGroup menu = (RadioGroup) home.findViewById(R.id.rg_items);
		assertEquals("全部", ((TextView) menu.getChildAt(0)).getText().toString());
		// One button per type, plus the leading 全部 button.
		assertEquals(StubServer.data().types.size() + 1, menu.getChildCount());
		assertEquals(StubServer.data().pageSize, count(home));
		Data.Clip newest = feed(0).get(0);
		assertEquals(newest.title, card(home, 0, R.id.uc_productlist_producttitle));
		assertEquals(StubServer.data().user(newest.userId).nick, card(home, 0, R.id.uc_productlist_username));
		assertEquals(String.valueOf(newest.views), card(home, 0, R.id.uc_productlist_totalclicks));
		cardsShowTitleAndPlayIconByKind(home);
		pull((PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview), true);
		waitForPage(home, 2);
		// Every card of both pages must be a child of the grid before the per-child checks below
		// can run.
		TestSupport.waitFor(() -> grid(home).getChildCount() == 2 * StubServer.data().pageSize);
		cardsShowTitleAndPlayIconByKind(home);
	}

	/**
	 * Each card on screen shows its title unless its clip is text, and the play icon only when it
	 * is video; a title shown lies within the grid, which measures every row as its first card.
	 */
	static void cardsShowTitleAndPlayIconByKind(HomeActivity home) {
		List<Data.Clip> feed = feed(0);
		for (int i = 0; i < grid(home).getChildCount(); i++) {
			View v = grid(home).getChildAt(i), title = v.findViewById(R.id.uc_productlist_producttitle);
			// Child i is compared with feed position i, so the grid must hold its cards in feed
			// order from position 0.
			Data.Clip clip = feed.get(i);
			assertEquals(clip.title, clip.kind != 2, title.getVisibility() == View.VISIBLE);
			// The card's top plus the title's bottom inside the card gives the title's bottom in
			// grid coordinates. It exceeds the grid's height when a row is shorter than the card
			// needs.
			assertTrue(clip.title, v.getTop() + title.getBottom() <= grid(home).getHeight());
			assertEquals(clip.title, clip.kind == 0, v.findViewById(R.id.uc_productlist_video).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void choosingACategoryShowsItsClips() {
		HomeActivity home = home();
		RadioGroup menu = (RadioGroup) home.findViewById(R.id.rg_items);
		Data.SndType type = StubServer.data().types.get(3);
		assertEquals(type.name, ((TextView) menu.getChildAt(4)).getText().toString());
		// Cleared so the wait below can match only the request made by this click.
		StubServer.requests().clear();
		menu.getChildAt(4).performClick();
		TestSupport.waitFor(() -> grid(home).getVisibility() == View.VISIBLE
				&& StubServer.requests().stream().anyMatch(r -> r.contains("GetSndProducts&PageNo=1&SndlvlId=" + type.id)));
		List<Data.Clip> clips = feed(Integer.parseInt(type.id));
		// A category may hold fewer clips than a page.
		assertEquals(Math.min(clips.size(), StubServer.data().pageSize), count(home));
		assertEquals(clips.get(0).title, card(home, 0, R.id.uc_productlist_producttitle));
	}

	@Test
	public void switchingCategoryAgainShowsOnlyTheLastOnesClips() {
		HomeActivity home = home();
		RadioGroup menu = (RadioGroup) home.findViewById(R.id.rg_items);
		String type = StubServer.data().types.get(3).id;
		assertFalse(feed(Integer.parseInt(type)).isEmpty());
		StubServer.requests().clear();
		menu.getChildAt(4).performClick(); // its page is still due when the user goes back to 全部
		// Switches back before the category's reply is in. The later choice must win over the
		// earlier one.
		menu.getChildAt(0).performClick();
		// Both requests must have gone out before the fixed wait starts.
		TestSupport.waitFor(() -> grid(home).getVisibility() == View.VISIBLE
				&& StubServer.requests().stream().anyMatch(r -> r.contains("GetProducts&PageNo=1"))
				&& StubServer.requests().stream().anyMatch(r -> r.contains("SndlvlId=" + type)));
		long replied = System.currentTimeMillis() + 500; // both replies in
		TestSupport.waitFor(() -> System.currentTimeMillis() > replied);
		// Exactly one page, with every card from 全部, shows that the category's late reply left
		// nothing behind.
		assertEquals(StubServer.data().pageSize, count(home));
		for (int i = 0; i < count(home); i++)
			assertEquals(feed(0).get(i).title, card(home, i, R.id.uc_productlist_producttitle));
	}

	@Test
	public void dragsScrollTheGridAndPullsAtItsEndsLoadPages() {
		HomeActivity home = home();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview);
		int size = StubServer.data().pageSize, h = ptr.getHeight();
		pull(ptr, true); // page 1 is taller than the screen: drags scroll to its bottom, then a pull
		waitForPage(home, 2);
		TestSupport.waitFor(() -> grid(home).getChildCount() == 2 * size);
		assertEquals(feed(0).get(size).title, card(home, size, R.id.uc_productlist_producttitle));
		View next = grid(home).getChildAt(size);
		// Once loaded, page 2 starts below the visible part of the screen.
		assertFalse(onScreen(next));
		// A drag in the middle of the screen only scrolls; it must not start a refresh.
		drag(ptr, h * 3 / 4, h / 4); // over the grid: page 2 comes on screen
		assertFalse(ptr.isRefreshing());
		assertTrue(onScreen(next));

		pull(ptr, true);
		waitForPage(home, 3);
		TestSupport.waitFor(() -> count(home) == 3 * size);
		// Cleared so the page 1 wait cannot match the request from the first load.
		StubServer.requests().clear();
		pull(ptr, false); // at the top, pull down reloads page 1
		waitForPage(home, 1);
		// Reloading page 1 replaces the three pages with one.
		assertEquals(size, count(home));
	}

	@Test
	public void tappingAClipOpensItsDetails() {
		HomeActivity home = home();
		// Position 1 is the second-newest clip.
		grid(home).performItemClick(null, 1, 1);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(feed(0).get(1).id, details.getIntExtra("Id", -1));
	}

	@Test
	public void followFromCardTogglesFollow() {
		TestSupport.server();
		Data.Clip newest = feed(0).get(0);
		int me = newest.userId == 3 ? 2 : 3; // a seeded user who is not the author
		// The credentials are built from the user id. For example, me = 2 gives "13800000002" and
		// "pass2222", the same pair other tests log in with.
		TestSupport.logIn("1380000000" + me, "pass" + me + me + me + me);
		HomeActivity home = home();
		// The test waits for the follow state to change, not for a given value.
		boolean before = StubServer.data().follows(me, newest.userId);
		View card = grid(home).getAdapter().getView(0, null, grid(home));
		card.findViewById(R.id.uc_productlist_focus).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消关注?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> StubServer.data().follows(me, newest.userId) != before);
	}

	@Test
	public void failedCategoryLoadToasts() {
		StubServer s = TestSupport.server();
		// The normal route is kept and put back in finally, so the failing one does not outlive
		// this test.
		StubServer.Route types = s.route("/mobile/SndType.aspx");
		s.route("/mobile/SndType.aspx", req -> req.reply(StubServer.result(1, "服务器忙", null)));
		try {
			TestSupport.start(MainActivity_NewTest.homeTab(MainActivity_NewTest.launch()));
			TestSupport.waitForToast("加载分类失败");
		} finally {
			s.route("/mobile/SndType.aspx", types);
		}
	}

	/** Drags over the list or grid until the scroll view stops at its bottom (up) or top, then pulls there. */
	static void pull(PullToRefreshScrollView ptr, boolean up) {
		ScrollView scroll = ptr.getRefreshableView();
		// The bottom scroll position is the content height minus the viewport height, or 0 when
		// the content fits. For example, 2400 - 1600 = 800.
		int h = ptr.getHeight(), end = up ? Math.max(0, scroll.getChildAt(0).getHeight() - scroll.getHeight()) : 0;
		for (int i = 0; scroll.getScrollY() != end; i++) {
			// Caps the loop at 20 drags, so a view that never reaches its end fails instead of
			// looping forever.
			assertTrue("scrolls to its end", i < 20);
			drag(ptr, up ? h * 3 / 4 : h / 4, up ? h / 4 : h * 3 / 4);
			assertFalse("a drag that scrolls is no pull", ptr.isRefreshing());
		}
		// A drag across nearly the whole height, made at the scroll end, cannot be taken up by
		// scrolling, so it becomes a pull.
		drag(ptr, up ? h - 10 : 10, up ? 10 : h - 10);
	}

	/** A finger drag over view v from fromY to toY (its own coordinates), as the screen hands it to the activity. */
	static void drag(View v, float fromY, float toY) {
		Activity a = (Activity) v.getContext();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The horizontal centre of v, in window coordinates.
		float x = at[0] + v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
		// Ten moves, 10 ms apart, in even steps. For example, from 1200 to 400 each step moves 80
		// px.
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, at[1] + fromY + (toY - fromY) * i / 10, 0));
		// the finger rests before it lifts, so nothing flings
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, at[1] + toY, 0));
		TestSupport.waitFor(() -> true);
	}

	/** Whether some of v shows in its window. */
	static boolean onScreen(View v) {
		// False when v is clipped out of its window entirely.
		return v.getGlobalVisibleRect(new Rect());
	}
}
