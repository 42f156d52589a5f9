package org.ralravo.wow;

import static org.junit.Assert.assertEquals;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.server;
import static org.ralravo.wow.TestSupport.start;
import static org.ralravo.wow.TestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

/** A user's space: header, published grid, the tabs and the follow button. */
@RunWith(RobolectricTestRunner.class)
public class BlogSpaceActivityTest {

	private static BlogSpaceActivity open(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogSpaceActivity.class);
		intent.putExtra("Id", String.valueOf(userId));
		BlogSpaceActivity a = start(intent);
		waitFor(() -> ((GridView) a.findViewById(R.id.personalspaceinfo_grid)).getAdapter() != null);
		return a;
	}

	private static String text(BlogSpaceActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void userWithoutPublicationsShowsHeaderAndEmptyGrid() {
		server();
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
		d.follows.remove("1>4");
		BlogSpaceActivity a = open(4);
		assertEquals("阿花", text(a, R.id.personalspaceinfo_username));
		View follow = a.findViewById(R.id.personalspaceinfo_btnfocus);
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		try {
			follow.performClick();
			waitFor(() -> follow.getVisibility() == View.GONE);
			assertEquals(true, d.follows(1, 4));

			a.findViewById(R.id.personalspaceinfo_fans_layout).performClick();
			ListView fans = (ListView) a.findViewById(R.id.personalspaceinfo_userfans_list);
			waitFor(() -> fans.getAdapter() != null && fans.getAdapter().getCount() == d.fansOf(4).size());
			assertEquals(View.VISIBLE, a.findViewById(R.id.personalspaceinfo_userfans_layout).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.personalspaceinfo_grid_layout).getVisibility());
		} finally {
			d.follows.remove("1>4");
		}
	}
}
