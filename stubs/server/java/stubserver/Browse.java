// Stand-in for the app's servers: categories, the clip feed by category and page, clip details, the video
// address, comments, favourites and follows (PowerClient.aspx, mobile/SndType.aspx, pctv/*), and the
// pictures and video files the replies name.
package stubserver;

import static stubserver.StubServer.tag;
import static stubserver.StubServer.xml;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Data.Clip;
import stubserver.Data.Comment;
import stubserver.Data.User;

class Browse {

	static final String PC = "/PowerClient.aspx?action=";

	static void register(StubServer s) {
		// SndTypeBean: <Type><SndId/><Name/><Order/><TypeDesc/><TypeListInterfaceUrl/><Pic/></Type>, by order
		s.route("/mobile/SndType.aspx", req -> {
			StringBuilder b = new StringBuilder(tag("ResultCode", 0) + tag("ResultDesc", "ok"));
			List<Data.SndType> types = new ArrayList<Data.SndType>(req.data.types);
			types.sort((x, y) -> x.order - y.order);
			for (Data.SndType t : types)
				b.append("<Type>").append(tag("SndId", t.id)).append(tag("Name", t.name)).append(tag("Order", t.order))
						.append(tag("TypeDesc", t.desc)).append(tag("TypeListInterfaceUrl", ""))
						.append(tag("Pic", req.data.base() + "pic/type" + t.id + ".png")).append("</Type>");
			req.reply(xml("Root", b.toString()));
		});
		// the feed: approved clips, newest first, a page at a time (PageNo from 1); by category and key word
		s.route(PC + "GetProducts", req -> req.reply(feed(req, 0, "")));
		s.route(PC + "GetSndProducts", req -> req.reply(feed(req, req.intParam("SndlvlId", 0), req.param("KeyWord"))));
		s.route(PC + "GetProductInfo", req -> {
			Clip c = req.data.clip(req.param("clipId"));
			if (c == null) {
				req.reply(StubServer.result(1, "作品不存在", null));
				return;
			}
			c.views++;
			req.reply(xml("Root", clipInfo(req.data, c, 1, 1, req.user(), true)));
		});
		// ProductListHandler.GetProductVideoUrl and VideoPlayUrlBean: <Url><![CDATA[...]]></Url>
		s.route("/pctv/PowerPlayer.aspx", req -> {
			Clip c = req.data.clip(req.param("cid"));
			if (c == null || c.kind != 0)
				req.reply(StubServer.result(1, "视频不存在", null));
			else
				req.reply(xml("Root", "<Url><![CDATA[" + req.data.base() + "video/" + c.id + ".mp4]]></Url>"));
		});
		StubServer.Route page = req -> {
			Clip c = req.data.clip(req.param("cid"));
			String title = c == null ? "WoW" : c.title;
			String pic = c == null || c.pic.isEmpty() ? "" : "<img src=\"" + c.pic + "\"/>";
			req.reply("<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h1>" + title
					+ "</h1>" + pic + "<p>" + (c == null ? "" : c.text) + "</p></body></html>");
		};
		s.route("/pctv/share.aspx", page);
		s.route("/pctv/VodPlayer.aspx", page);

		// ProductCommentListHandler: <DataInfo><userId/><userName/><userHeadUrl/><commentDesc/><commentTime/></DataInfo>
		s.route(PC + "GetClipComment", req -> req.reply(comments(req.data, req.intParam("clipId", 0))));
		// SetClipComment answers with the clip's comments, the new one first
		s.route(PC + "SetClipComment", req -> {
			User u = req.user();
			Clip c = req.data.clip(req.param("clipId"));
			if (u == null || c == null || req.param("commentDesc").isEmpty()) {
				req.reply(StubServer.result(1, u == null ? "请先登录" : "评论失败", null));
				return;
			}
			Comment m = new Comment();
			m.id = req.data.newId();
			m.clipId = c.id;
			m.userId = u.id;
			m.text = req.param("commentDesc");
			m.time = req.data.now();
			req.data.comments.add(m);
			req.reply(comments(req.data, c.id));
		});

		// BlogFavoriteInfoHandler: <IsFavorite>True|False</IsFavorite><FavoriteCout>n</FavoriteCout>; AddFavorite toggles
		s.route(PC + "AddFavorite", req -> favourite(req, true));
		s.route(PC + "GetFavorite", req -> favourite(req, false));
		// BlogFocusInfoHandler: <IsFocus>True|False</IsFocus>; AddFocus toggles
		s.route(PC + "AddFocus", req -> focus(req, true));
		s.route(PC + "GetFocus", req -> focus(req, false));

		// pictures: stored ones (uploads) as they are, else a PNG of one colour made from the name
		s.route("/pic/*", Browse::file);
		s.route("/upload/*", Browse::file);
		s.route("/video/*", req -> req.reply(200, "video/mp4", VIDEO));
	}

	static String feed(StubServer.Req req, int type, String key) {
		List<Clip> all = new ArrayList<Clip>();
		for (Clip c : req.data.clips)
			if ("1".equals(c.status) && (type == 0 || c.typeId == type)
					&& (key.isEmpty() || c.title.contains(key) || c.text.contains(key)))
				all.add(c);
		all.sort((x, y) -> y.id - x.id);
		return clipList(req.data, all, req.intParam("PageNo", 1), req.user(), null);
	}

	/** A page of clips as ProductListHandler reads them; isFavorite null: the viewer's state. */
	static String clipList(Data d, List<Clip> all, int pageNo, User viewer, String isFavorite) {
		StringBuilder b = new StringBuilder();
		for (Clip c : d.page(all, pageNo))
			b.append(clipInfo(d, c, pageNo, d.pages(all.size()), viewer, false, isFavorite));
		return xml("Root", b.toString());
	}

	static String clipInfo(Data d, Clip c, int pageNo, int pages, User viewer, boolean details) {
		return clipInfo(d, c, pageNo, pages, viewer, details, null);
	}

	static String clipInfo(Data d, Clip c, int pageNo, int pages, User viewer, boolean details, String isFavorite) {
		User u = d.user(c.userId);
		Data.SndType t = d.type(c.typeId);
		StringBuilder b = new StringBuilder("<DataInfo>");
		b.append(tag("clipId", c.id)).append(tag("fileId", c.fileId)).append(tag("clipTitle", c.title))
				.append(tag("clipType", c.kind)).append(tag("clipText", c.text)).append(tag("clipPicUrl", c.pic))
				.append(tag("clipVideoPicUrl", c.kind == 0 ? c.pic : ""))
				.append(tag("clipFavoriteCount", d.favouriteCount(c.id)))
				.append(tag("clipRemarkCount", d.commentsOf(c.id).size())).append(tag("clipTotalClicks", c.views))
				.append(tag("clipUpdateTime", c.time)).append(tag("clipStatus", c.statusText()))
				.append(tag("clipPrice", c.price.equals("0") ? "0.00" : c.price)).append(tag("userId", c.userId))
				.append(tag("userName", u == null ? "" : u.nick)).append(tag("userHeadUrl", u == null ? "" : u.head))
				.append(tag("sndlvlId", c.typeId)).append(tag("sndlvlDesc", t == null ? "" : t.name))
				.append(tag("isFavorite", isFavorite != null ? isFavorite
						: viewer != null && d.favourite(viewer.id, c.id) ? "True" : "False"));
		if (details)
			b.append(tag("userAddress", u == null ? "" : u.address)).append(tag("fstlvlId", 1))
					.append(tag("userLevel", u == null ? 1 : u.level));
		b.append(tag("currentPage", pageNo)).append(tag("pageCount", pages));
		return b.append("</DataInfo>").toString();
	}

	static String comments(Data d, int clipId) {
		List<Comment> list = d.commentsOf(clipId);
		StringBuilder b = new StringBuilder();
		for (int i = list.size() - 1; i >= 0; i--) {
			Comment c = list.get(i);
			User u = d.user(c.userId);
			b.append("<DataInfo>").append(tag("userId", c.userId)).append(tag("userName", u == null ? "" : u.nick))
					.append(tag("userHeadUrl", u == null ? "" : u.head)).append(tag("commentDesc", c.text))
					.append(tag("commentTime", c.time)).append("</DataInfo>");
		}
		return xml("Root", b.toString());
	}

	static void favourite(StubServer.Req req, boolean toggle) throws Exception {
		User u = req.user();
		Clip c = req.data.clip(req.param("clipId"));
		if (u == null || c == null) {
			req.reply(StubServer.result(1, u == null ? "请先登录" : "作品不存在", null));
			return;
		}
		String key = u.id + ">" + c.id;
		if (toggle && !req.data.favourites.remove(key))
			req.data.favourites.add(key);
		req.reply(xml("Root", tag("IsFavorite", req.data.favourite(u.id, c.id) ? "True" : "False")
				+ tag("FavoriteCout", req.data.favouriteCount(c.id))));
	}

	static void focus(StubServer.Req req, boolean toggle) throws Exception {
		User u = req.user();
		User target = req.data.user(req.param("userId"));
		if (u == null || target == null || u.id == target.id) {
			req.reply(xml("Root", tag("ResultCode", 1)
					+ tag("ResultDesc", u == null ? "请先登录" : target == null ? "用户不存在" : "不能关注自己")
					+ tag("IsFocus", "False")));
			return;
		}
		String key = u.id + ">" + target.id;
		if (toggle && !req.data.follows.remove(key))
			req.data.follows.add(key);
		req.reply(xml("Root", tag("IsFocus", req.data.follows(u.id, target.id) ? "True" : "False")));
	}

	static void file(StubServer.Req req) throws Exception {
		byte[] stored = req.data.files.get(req.path);
		if (stored != null)
			req.reply(200, req.path.endsWith(".png") ? "image/png" : "image/jpeg", stored);
		else if (req.path.startsWith("/pic/") && req.path.endsWith(".png"))
			req.reply(200, "image/png", png(COLOURS[Math.abs(req.path.hashCode() % COLOURS.length)], 96, 96));
		else
			req.reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
	}

	static final int[] COLOURS = { 0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342, 0xFDD835, 0xFB8C00,
			0x6D4C41, 0x546E7A, 0xD81B60, 0x43A047 };

	/** Placeholder for a clip's video (the player's data source; not a real stream). */
	static final byte[] VIDEO = "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom".getBytes(StandardCharsets.ISO_8859_1);

	/** A w x h PNG of one colour. */
	static byte[] png(int rgb, int w, int h) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
