/*
 * Exercises the user-centre list screens against the stub server: each test starts a screen with
 * an intent, waits for the list's adapter, then checks rows against the server's data, item taps,
 * deletes and pull-to-refresh paging. Deletes go through confirm, which taps the dialog's positive
 * button and steps the main looper until the row count changes. Tests that change the server's
 * data put it back in finally blocks, and tests that swap in a failing route restore the saved
 * route the same way. The last test feeds the XML handlers directly, without a screen.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.server;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.Entity.UserCommentInfo;
import org.ralravo.wow.Entity.UserFansInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Util.Xml.UserCommentListHandler;
import org.ralravo.wow.Util.Xml.UserFansInfoHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.StubServer;

/** The user-centre lists: follows, fans, favourites, comments, publications, their empty views and paging. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	/** Starts a list screen as TabUserActivity does and waits for its first page. */
	private static ListView open(Class<? extends Activity> screen, String extra, int listId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Only screens given a non-null extra get the Id extra; the publications test passes "0".
		if (extra != null)
			intent.putExtra("Id", extra);
		Activity a = start(intent);
		ListView list = (ListView) a.findViewById(listId);
		// The adapter is set once the first page has been parsed, so waiting for it means the
		// first page is in.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position) {
		// The row is built straight from the adapter and measured with unspecified specs, so rows
		// the list has not laid out can still be read.
		View row = list.getAdapter().getView(position, null, list);
		row.measure(0, 0);
		return row;
	}

	/** Confirms the latest AlertDialog; the adapter must tell the list of the removed row at once. */
	private static void confirm(ListView list) {
		// A one-element array lets the anonymous observer count notifications.
		int[] told = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int rows = list.getAdapter().getCount();
		// The row count is taken before the click, so the loop below can spot the removal.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// task by task, so that the server's reply (which notifies too) cannot come first
		for (int i = 0; i < 100 && list.getAdapter().getCount() == rows; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// If a hundred tasks pass without a change, the assertion still runs and fails unless a
		// notification came.
		assertTrue("list told of the removal", told[0] > 0);
		// Drains the rest of the queue, including the server's reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A delete that fails, or that is never sent for want of a user, leaves the row where it was. */
	private static void failedDeleteKeepsRow(String action, ListView list, int position, int deleteId, int textId) {
		StubServer s = server();
		String shown = text(row(list, position), textId);
		int rows = list.getAdapter().getCount();
		String key = "/PowerClient.aspx?action=" + action;
		// The current route is saved and replaced with a 500 reply with an empty body, then
		// restored in finally, so later requests get normal replies.
		StubServer.Route route = s.route(key);
		s.route(key, req -> req.reply(500, "text/plain", new byte[0]));
		try {
			row(list, position).findViewById(deleteId).performClick();
			confirm(list);
			// The row count must end where it began, whether the removal was undone or never made.
			waitFor(() -> list.getAdapter().getCount() == rows);
			assertEquals("网络请求失败,请检查手机网络", ShadowToast.getTextOfLatestToast());
			assertEquals(shown, text(row(list, position), textId));
		} finally {
			s.route(key, route);
		}
		// The second case: a user with an empty id, for whom the delete is never sent, so the row
		// must stay; the real user is put back in finally.
		UserInfo user = GlobalData.getUserInfo();
		UserInfo nobody = new UserInfo();
		nobody.setUserID("");
		GlobalData.setUserInfo(nobody);
		try {
			row(list, position).findViewById(deleteId).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(rows, list.getAdapter().getCount());
		} finally {
			GlobalData.setUserInfo(user);
		}
	}

	@Test
	public void myFollowsOpenSpaceAndUnfollowRemovesRow() {
		Data d = server().data();
		logIn("13800000002", "pass2222");
		ListView list = open(UserAttentionActivity.class, null, R.id.userfocus_list);
		int before = list.getAdapter().getCount();
		// The first page holds at most four rows: six follows give 4, three give 3.
		assertEquals(Math.min(4, d.followedBy(2).size()), before);
		int first = d.followedBy(2).get(0);
		View row = row(list, 0);
		assertEquals(d.user(String.valueOf(first)).nick, text(row, R.id.uc_userfocus_username));

		list.performItemClick(row, 0, 0);
		Intent space = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(BlogSpaceActivity.class.getName(), space.getComponent().getClassName());
		// The followed user's id is passed to the space screen as a string.
		assertEquals(String.valueOf(first), space.getStringExtra("Id"));

		try {
			row.findViewById(R.id.uc_userfocus_btnfocus).performClick();
			confirm(list);
			assertEquals(before - 1, list.getCount());
			waitFor(() -> !d.follows(2, first));
		} finally {
			// The follow is added back in the "follower>followed" form, here "2>" plus the id, so
			// the seeded data is whole again.
			d.follows.add("2>" + first);
		}
	}

	@Test
	public void myFansButtonFollowsServerStateAndToggles() {
		Data d = server().data();
		logIn("13800000001", "pass1111");
		ListView list = open(UserFansActivity.class, null, R.id.userfans_list);
		ListAdapter a = list.getAdapter();
		int fan = -1;
		// Each row's button must read one text when user 1 already follows that fan back and
		// another when not.
		for (int i = 0; i < a.getCount(); i++) {
			View row = row(list, i);
			int id = d.fansOf(1).get(i);
			assertEquals(d.follows(1, id) ? "取消关注" : "关   注", text(row, R.id.uc_userfans_btnfocus));
			// Only the first fan not followed back is followed through its button, checked on the
			// server and in a freshly built row, then removed again.
			if (fan < 0 && !d.follows(1, id)) {
				fan = id;
				final int f = id;
				try {
					row.findViewById(R.id.uc_userfans_btnfocus).performClick();
					waitFor(() -> d.follows(1, f));
					assertEquals("取消关注", text(row(list, i), R.id.uc_userfans_btnfocus));
				} finally {
					d.follows.remove("1>" + f);
				}
			}
		}
		// Fails when the seed data has no fan that user 1 does not follow back.
		assertTrue("a fan not followed back", fan > 0);
	}

	@Test
	public void myFavouritesOpenDetailsAndUnfavouriteRemovesRow() {
		Data d = server().data();
		logIn("13800000001", "pass1111");
		ListView list = open(UserFavoriteActivity.class, null, R.id.userfavorite_list);
		int before = list.getAdapter().getCount();
		Data.Clip clip = d.favouritesOf(1).get(0);
		View row = row(list, 0);
		assertEquals("取消收藏", ((Button) row.findViewById(R.id.uc_userfavorite_btnfavorite)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The favourite's clip id is passed as an int extra.
		assertEquals(clip.id, details.getIntExtra("Id", -1));

		try {
			row.findViewById(R.id.uc_userfavorite_btnfavorite).performClick();
			confirm(list);
			assertEquals(before - 1, list.getCount());
			waitFor(() -> !d.favourite(1, clip.id));
		} finally {
			d.favourites.add("1>" + clip.id);
		}
	}

	@Test
	public void myCommentsDeleteOne() {
		Data d = server().data();
		logIn("13800000001", "pass1111");
		ListView list = open(UserCommentActivity.class, null, R.id.usercomment_list);
		int before = list.getAdapter().getCount();
		Data.Comment mine = null;
		// The loop keeps the last comment by user 1 in the data list; the test expects the list's
		// first row to show it.
		for (Data.Comment c : d.comments)
			if (c.userId == 1)
				mine = c;
		View row = row(list, 0);
		assertEquals(mine.text, text(row, R.id.uc_usercomment_desc));
		// The failure paths run first, so the real delete after them starts from an unchanged
		// list.
		failedDeleteKeepsRow("DeleteUserComment", list, 0, R.id.uc_usercomment_delete, R.id.uc_usercomment_desc);
		Data.Comment deleted = mine;
		try {
			row.findViewById(R.id.uc_usercomment_delete).performClick();
			confirm(list);
			assertEquals(before - 1, list.getCount());
			waitFor(() -> !d.comments.contains(deleted));
		} finally {
			// Re-added only when it was removed, so the list holds no duplicate.
			if (!d.comments.contains(deleted))
				d.comments.add(deleted);
		}
	}

	@Test
	public void myPublicationsOpenApprovedPageAndDelete() throws Exception {
		Data d = server().data();
		logIn("13800000001", "pass1111");
		ListView list = open(UserPublishActivity.class, "0", R.id.userpublish_list);
		// The user's clip count sets the expected sizes: the first page holds at most four.
		int mine = (int) d.clips.stream().filter(c -> c.userId == 1).count();
		assertEquals(Math.min(4, mine), list.getCount());
		// a pull up at the list's real bottom appends the next page, which a drag brings on screen
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) ((Activity) list.getContext()).findViewById(R.id.userpublish_scrollview);
		// The first pull up must leave every one of the user's clips in the list.
		HomeActivityTest.pull(ptr, true);
		waitFor(() -> list.getChildCount() == mine);
		View last = list.getChildAt(mine - 1);
		assertFalse(HomeActivityTest.onScreen(last));
		HomeActivityTest.drag(ptr, ptr.getHeight() * 3 / 4, ptr.getHeight() / 4);
		assertTrue(HomeActivityTest.onScreen(last));
		StubServer.requests().clear();
		HomeActivityTest.pull(ptr, true);
		// After the requests are cleared, a second pull up must ask for page 3.
		waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.contains("PageNo=3")));
		HomeActivityTest.pull(ptr, false); // pull down at the top reloads page 1
		// The pull down brings the list back to its first page.
		waitFor(() -> list.getAdapter().getCount() == Math.min(4, mine));

		// newest first: the rejected clip 16 opens nothing; an approved one opens its details
		Activity screen = (Activity) list.getContext();
		View rejected = row(list, 0);
		assertEquals("审核未通过", text(rejected, R.id.uc_userpublish_status));
		list.performItemClick(rejected, 0, 0);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		int approved = 0;
		// Walks the rows until the first approved status and taps that row.
		while (!"审核通过".equals(text(row(list, approved), R.id.uc_userpublish_status)))
			approved++;
		list.performItemClick(row(list, approved), approved, 0);
		assertEquals(ProductDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Data.Clip clip = d.clip("16");
		// The clip's position is kept so it can be put back at the same index, keeping the data's
		// order.
		int at = d.clips.indexOf(clip);
		failedDeleteKeepsRow("DeleteUserClip", list, 0, R.id.uc_userpublish_delete, R.id.uc_userpublish_title);
		try {
			// Uses the row view built earlier for position 0, the rejected clip.
			rejected.findViewById(R.id.uc_userpublish_delete).performClick();
			confirm(list);
			assertEquals(Math.min(4, mine) - 1, list.getCount());
			waitFor(() -> d.clip("16") == null);
		} finally {
			if (d.clip("16") == null)
				d.clips.add(at, clip);
		}
	}

	@Test
	public void failedPullEndsTheRefreshAndItsDialog() {
		StubServer s = server();
		logIn("13800000001", "pass1111");
		// actions, classes and ids are parallel arrays, one entry per screen, with each ids pair
		// holding the list and its scroll view.
		String[] actions = { "GetUserFocus", "GetUserFans", "GetUserFavorite", "GetUserComment", "GetUserProducts" };
		Class<?>[] classes = { UserAttentionActivity.class, UserFansActivity.class, UserFavoriteActivity.class,
				UserCommentActivity.class, UserPublishActivity.class };
		int[][] ids = { { R.id.userfocus_list, R.id.userfocus_scrollview }, { R.id.userfans_list, R.id.userfans_scrollview },
				{ R.id.userfavorite_list, R.id.userfavorite_scrollview }, { R.id.usercomment_list, R.id.usercomment_scrollview },
				{ R.id.userpublish_list, R.id.userpublish_scrollview } };
		for (int i = 0; i < actions.length; i++) {
			@SuppressWarnings("unchecked")
			ListView list = open((Class<? extends Activity>) classes[i], "0", ids[i][0]);
			PullToRefreshScrollView ptr = (PullToRefreshScrollView) ((Activity) list.getContext()).findViewById(ids[i][1]);
			String key = "/PowerClient.aspx?action=" + actions[i];
			StubServer.Route route = s.route(key);
			s.route(key, req -> req.reply(500, "text/plain", new byte[0]));
			try {
				// Counting toasts, not reading the latest, keeps a toast left by an earlier screen
				// from meeting the wait.
				int toasts = ShadowToast.shownToastCount();
				HomeActivityTest.pull(ptr, false);
				waitFor(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals(actions[i], "网络请求失败,请检查手机网络", ShadowToast.getTextOfLatestToast());
				// The refresh indicator must stop and the loading dialog must close after the
				// failure.
				assertFalse(actions[i], ptr.isRefreshing());
				assertFalse(actions[i], ShadowDialog.getLatestDialog().isShowing());
			} finally {
				s.route(key, route);
			}
		}
	}

	@Test
	public void emptyListsShowTheirEmptyViews() {
		server();
		// Account 6 is expected to have no fans, favourites, comments or publications; the follows
		// screen is not in this check.
		logIn("13800000006", "pass6666");
		int[][] screens = { { R.id.userfans_list, R.id.userfans_empty }, { R.id.userfavorite_list, R.id.userfavorite_empty },
				{ R.id.usercomment_list, R.id.usercomment_empty }, { R.id.userpublish_list, R.id.userpublish_empty } };
		Class<?>[] classes = { UserFansActivity.class, UserFavoriteActivity.class, UserCommentActivity.class,
				UserPublishActivity.class };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ListView list = open((Class<? extends Activity>) classes[i], "0", screens[i][0]);
			assertEquals(0, list.getCount());
			View empty = ((Activity) list.getContext()).findViewById(screens[i][1]);
			assertEquals(View.VISIBLE, empty.getVisibility());
			// The list must be hidden or gone while its empty view shows.
			assertFalse(list.getVisibility() == View.VISIBLE);
		}
	}

	/** An indented reply whose blank fields are followed by a line break: the blanks stay blank, every row is read. */
	@Test
	public void fansAndCommentsRepliesWithBlankFieldsOnTheirOwnLines() {
		// Each blank element is followed by a line break and indentation; the assertions accept
		// null or empty for a blank, but the row must still be read.
		ArrayList<UserFansInfo> fans = UserFansInfoHandler.GetUserFansInfoForXml("<Root>\n <DataInfo>\n  <userId>3</userId>\n"
				+ "  <userName>小三</userName>\n  <userSignature></userSignature>\n  <userLevel></userLevel>\n"
				+ "  <IsFocus>False</IsFocus>\n  <currentPage>1</currentPage>\n  <pageCount>1</pageCount>\n </DataInfo>\n</Root>");
		assertNotNull(fans);
		assertEquals(1, fans.size());
		assertEquals("小三", fans.get(0).getUserName());
		assertTrue(fans.get(0).getUserSignature() == null || fans.get(0).getUserSignature().isEmpty());
		assertEquals("False", fans.get(0).getIsFocus());

		// An empty currentPage must not stop pageCount from being read as 2.
		ArrayList<UserCommentInfo> comments = UserCommentListHandler.GetUserCommentListForXml("<Root>\n <DataInfo>\n"
				+ "  <remarkId>7</remarkId>\n  <remarkDesc></remarkDesc>\n  <currentPage></currentPage>\n"
				+ "  <pageCount>2</pageCount>\n </DataInfo>\n</Root>");
		assertNotNull(comments);
		assertEquals(1, comments.size());
		assertEquals("7", comments.get(0).getRemarkId());
		assertEquals(Integer.valueOf(2), comments.get(0).getPageCount());
	}
}
