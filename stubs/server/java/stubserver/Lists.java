// Stand-in for the app's servers: a user's space and the user-centre lists (PowerClient.aspx GetUserInfo,
// GetBlogFans/Focus/Favorite by userId, GetUserFocus/Fans/Favorite/Comment/Products by SessionKey, and the
// deletes), paged, from the follows, favourites, comments and clips the server keeps.
package stubserver;

import static stubserver.Browse.PC;
import static stubserver.StubServer.tag;
import static stubserver.StubServer.xml;

import java.util.ArrayList;
import java.util.List;

import stubserver.Data.Clip;
import stubserver.Data.Comment;
import stubserver.Data.User;

class Lists {

	static void register(StubServer s) {
		// BlogSpaceInfoHandler: <UserInfo>...</UserInfo> and a page of the user's approved clips (<DataInfo>)
		s.route(PC + "GetUserInfo", req -> {
			User u = req.data.user(req.param("userId"));
			if (u == null) {
				req.reply(StubServer.result(1, "用户不存在", null));
				return;
			}
			List<Clip> clips = new ArrayList<Clip>();
			for (Clip c : req.data.clips)
				if (c.userId == u.id && "1".equals(c.status))
					clips.add(c);
			clips.sort((x, y) -> y.id - x.id);
			String list = Browse.clipList(req.data, clips, req.intParam("PageNo", 1), req.user(), null);
			req.reply(list.replace("<Root>", "<Root>" + userInfo(req.data, u, clips.size())));
		});
		// UserFansInfoHandler rows: a user's fans (userId = the fan) and follows (subscribedUserId = the followed)
		s.route(PC + "GetBlogFans", req -> req.reply(fans(req, req.data.user(req.param("userId")))));
		s.route(PC + "GetBlogFocus", req -> req.reply(follows(req, req.data.user(req.param("userId")))));
		s.route(PC + "GetUserFans", req -> req.reply(fans(req, req.user())));
		s.route(PC + "GetUserFocus", req -> req.reply(follows(req, req.user())));
		// ProductListHandler rows with isFavorite True
		s.route(PC + "GetBlogFavorite", req -> req.reply(favourites(req, req.data.user(req.param("userId")))));
		s.route(PC + "GetUserFavorite", req -> req.reply(favourites(req, req.user())));
		// UserCommentListHandler: <DataInfo><remarkId/><clipId/><clipTitle/><remarkType/><commitTime/><remarkDesc/>...
		s.route(PC + "GetUserComment", req -> {
			User u = req.user();
			if (u == null) {
				req.reply(StubServer.result(1, "请先登录", null));
				return;
			}
			List<Comment> mine = new ArrayList<Comment>();
			for (Comment c : req.data.comments)
				if (c.userId == u.id)
					mine.add(0, c);
			int no = req.intParam("PageNo", 1);
			StringBuilder b = new StringBuilder();
			for (Comment c : req.data.page(mine, no)) {
				Clip clip = req.data.clip(c.clipId);
				b.append("<DataInfo>").append(tag("remarkId", c.id)).append(tag("clipId", c.clipId))
						.append(tag("clipTitle", clip == null ? "" : clip.title)).append(tag("remarkType", 1))
						.append(tag("commitTime", c.time)).append(tag("remarkDesc", c.text))
						.append(tag("currentPage", no)).append(tag("pageCount", req.data.pages(mine.size())))
						.append("</DataInfo>");
			}
			req.reply(xml("Root", b.toString()));
		});
		// my clips of every status (clipStatus 0) or of one status (1 approved, 0 waiting... as Clip.status + 0)
		s.route(PC + "GetUserProducts", req -> {
			User u = req.user();
			if (u == null) {
				req.reply(StubServer.result(1, "请先登录", null));
				return;
			}
			int status = req.intParam("clipStatus", 0);
			List<Clip> mine = new ArrayList<Clip>();
			for (Clip c : req.data.clips)
				if (c.userId == u.id && (status == 0 || c.status.equals(String.valueOf(status))))
					mine.add(c);
			mine.sort((x, y) -> y.id - x.id);
			req.reply(Browse.clipList(req.data, mine, req.intParam("PageNo", 1), u, null));
		});
		s.route(PC + "DeleteUserClip", req -> {
			User u = req.user();
			Clip c = req.data.clip(req.param("clipId"));
			if (u == null || c == null || c.userId != u.id) {
				req.reply(StubServer.result(1, u == null ? "请先登录" : "作品不存在", null));
				return;
			}
			req.data.clips.remove(c);
			req.data.comments.removeIf(m -> m.clipId == c.id);
			req.data.favourites.removeIf(f -> f.endsWith(">" + c.id));
			req.reply(StubServer.result(0, "删除成功", null));
		});
		s.route(PC + "DeleteUserComment", req -> {
			User u = req.user();
			boolean done = u != null && req.data.comments.removeIf(m -> m.userId == u.id
					&& String.valueOf(m.id).equals(req.param("remarkId")));
			req.reply(StubServer.result(done ? 0 : 1, done ? "删除成功" : u == null ? "请先登录" : "评论不存在", null));
		});
	}

	static String userInfo(Data d, User u, int published) {
		return "<UserInfo>" + tag("spaceId", u.id) + tag("spaceName", u.nick) + tag("spaceHeadUrl", u.head)
				+ tag("spaceDesc", u.signature) + tag("spaceSignature", u.signature) + tag("spaceAddress", u.address)
				+ tag("publishcount", published) + tag("fans", d.fansOf(u.id).size())
				+ tag("focus", d.followedBy(u.id).size()) + tag("favorite", d.favouritesOf(u.id).size())
				+ tag("userLevel", u.level) + tag("userStatus", u.status) + tag("groupId", u.groupOrder)
				+ tag("groupOrder", u.groupOrder) + tag("spaceState", 1) + tag("checkStatus", 1)
				+ tag("checkDesc", "审核通过") + "</UserInfo>";
	}

	static String fans(StubServer.Req req, User owner) throws Exception {
		if (owner == null)
			return StubServer.result(1, "请先登录", null);
		List<Integer> ids = req.data.fansOf(owner.id);
		int no = req.intParam("PageNo", 1);
		StringBuilder b = new StringBuilder();
		for (Integer id : req.data.page(ids, no))
			b.append(row(req.data.user(id), owner, req.data.user(id),
					req.data.follows(owner.id, id) ? "True" : "False", no, req.data.pages(ids.size())));
		return xml("Root", b.toString());
	}

	static String follows(StubServer.Req req, User owner) throws Exception {
		if (owner == null)
			return StubServer.result(1, "请先登录", null);
		List<Integer> ids = req.data.followedBy(owner.id);
		int no = req.intParam("PageNo", 1);
		StringBuilder b = new StringBuilder();
		for (Integer id : req.data.page(ids, no))
			b.append(row(owner, req.data.user(id), req.data.user(id), "True", no, req.data.pages(ids.size())));
		return xml("Root", b.toString());
	}

	/** One UserFansInfoHandler row: fan follows subscribed; picture, signature and level are shown's. */
	static String row(User fan, User subscribed, User shown, String isFocus, int no, int pages) {
		return "<DataInfo>" + tag("userId", fan.id) + tag("userName", fan.nick) + tag("subscribedUserId", subscribed.id)
				+ tag("subscribedUserName", subscribed.nick) + tag("userHeadUrl", shown.head)
				+ tag("userSignature", shown.signature) + tag("userLevel", shown.level) + tag("IsFocus", isFocus)
				+ tag("currentPage", no) + tag("pageCount", pages) + "</DataInfo>";
	}

	static String favourites(StubServer.Req req, User owner) {
		if (owner == null)
			return StubServer.result(1, "请先登录", null);
		return Browse.clipList(req.data, req.data.favouritesOf(owner.id), req.intParam("PageNo", 1), owner, "True");
	}
}
