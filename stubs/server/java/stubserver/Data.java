// Stand-in for the app's servers: their data (categories, users, clips, comments, follows, favourites,
// sessions, the SMS outbox, stored files), kept in memory and seeded from seed.txt on the classpath.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Data {

	public static class SndType {
		public String id, name, desc;
		public int order;
	}

	public static class User {
		public int id;
		public String loginId, phone, password, nick, sex, address, signature;
		public int level = 1, groupOrder = 2;
		/** "1" active, anything else disabled (TabUserActivity). */
		public String status = "1";
		/** Address of the head picture (served by this server), "" for none. */
		public String head = "";
	}

	public static class Clip {
		public int id, typeId, userId, fileId, views;
		/** 0 video, 2 text, other picture (ProductGridAdapter). */
		public int kind;
		public String title, text, time, price = "0";
		/** "1" approved (in the feed and spaces), "0" waiting, "2" rejected. */
		public String status = "1";
		public String pic = "";

		/** The status as the app shows it (UserPublishActivity opens "审核通过" ones). */
		public String statusText() {
			return "1".equals(status) ? "审核通过" : "2".equals(status) ? "审核未通过" : "待审核";
		}
	}

	/** A WeChat or QQ account that the sign-in stand-ins' OAuth calls answer for. */
	public static class ThirdAccount {
		public String openid, unionid, nickname, sex, province, city, head;
	}

	public static class Comment {
		public int id, clipId, userId;
		public String text, time;
	}

	public static class Sms {
		public final String phone, code, purpose;
		public boolean used;

		Sms(String phone, String code, String purpose) {
			this.phone = phone;
			this.code = code;
			this.purpose = purpose;
		}

		public String toString() {
			return purpose + " " + phone + " " + code;
		}
	}

	public final List<SndType> types = new CopyOnWriteArrayList<SndType>();
	public final List<User> users = new CopyOnWriteArrayList<User>();
	public final List<Clip> clips = new CopyOnWriteArrayList<Clip>();
	public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
	/** "fanId>targetId" */
	public final Set<String> follows = ConcurrentHashMap.newKeySet();
	/** "userId>clipId" */
	public final Set<String> favourites = ConcurrentHashMap.newKeySet();
	/** Every SMS code the server "sent", newest last. */
	public final List<Sms> outbox = new CopyOnWriteArrayList<Sms>();
	/** session key -> user id */
	public final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	/** Stored files by path ("/upload/head_3_1.png" ...), served as they are. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** WeChat accounts (the first one signs in through the WeChat stand-in) and QQ accounts. */
	public final List<ThirdAccount> wechat = new CopyOnWriteArrayList<ThirdAccount>();
	public final List<ThirdAccount> qq = new CopyOnWriteArrayList<ThirdAccount>();
	/** OAuth access token -> openid, issued by the WeChat token call. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** Page size of every list. */
	public int pageSize = 4;

	private final AtomicInteger nextId = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();
	private final String base;

	private Data(String base) {
		this.base = base;
	}

	static Data seed() throws Exception {
		Data d = new Data("http://127.0.0.1:" + StubServer.configPort() + "/");
		BufferedReader in = new BufferedReader(new InputStreamReader(
				Data.class.getResourceAsStream("/stubserver/seed.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "type": {
				SndType t = new SndType();
				t.id = f[1];
				t.name = f[2];
				t.order = Integer.parseInt(f[3]);
				t.desc = f[4];
				d.types.add(t);
				break;
			}
			case "user": {
				User u = new User();
				u.id = Integer.parseInt(f[1]);
				u.loginId = f[2];
				u.phone = f[3];
				u.password = f[4];
				u.nick = f[5];
				u.sex = f[6];
				u.address = f[7];
				u.signature = f[8];
				u.level = Integer.parseInt(f[9]);
				u.status = f[10];
				u.head = f[11].isEmpty() ? "" : d.base + "pic/" + f[11] + ".png";
				d.users.add(u);
				break;
			}
			case "clip": {
				Clip c = new Clip();
				c.id = Integer.parseInt(f[1]);
				c.typeId = Integer.parseInt(f[2]);
				c.userId = Integer.parseInt(f[3]);
				c.kind = Integer.parseInt(f[4]);
				c.title = f[5];
				c.text = f[6];
				c.views = Integer.parseInt(f[7]);
				c.status = f[8];
				c.time = f[9];
				c.fileId = c.id;
				c.pic = c.kind == 2 ? "" : d.base + "pic/clip" + c.id + ".png";
				d.clips.add(c);
				break;
			}
			case "comment": {
				Comment c = new Comment();
				c.id = d.newId();
				c.clipId = Integer.parseInt(f[1]);
				c.userId = Integer.parseInt(f[2]);
				c.time = f[3];
				c.text = f[4];
				d.comments.add(c);
				break;
			}
			case "follow":
				d.follows.add(f[1] + ">" + f[2]);
				break;
			case "fav":
				d.favourites.add(f[1] + ">" + f[2]);
				break;
			case "wx":
			case "qq": {
				ThirdAccount a = new ThirdAccount();
				int i = 1;
				a.openid = f[i++];
				a.unionid = f[0].equals("wx") ? f[i++] : a.openid;
				a.nickname = f[i++];
				a.sex = f[i++];
				a.province = f[i++];
				a.city = f[i++];
				a.head = d.base + "pic/" + f[i] + ".png";
				(f[0].equals("wx") ? d.wechat : d.qq).add(a);
				break;
			}
			default:
				throw new IllegalArgumentException("seed.txt: " + line);
			}
		}
		in.close();
		return d;
	}

	public String base() {
		return base;
	}

	public int newId() {
		return nextId.incrementAndGet();
	}

	public String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	public User user(String id) {
		try {
			return user(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** By login id or phone. */
	public User userByLogin(String login) {
		if (login == null || login.isEmpty())
			return null;
		for (User u : users)
			if (login.equals(u.loginId) || login.equals(u.phone))
				return u;
		return null;
	}

	/** The user of a session key, null when the key is unknown. */
	public User userBySession(String key) {
		Integer id = key == null ? null : sessions.get(key.trim());
		return id == null ? null : user(id);
	}

	/** A new session key for the user (older keys stay valid). */
	public String newSession(User u) {
		String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(key, u.id);
		return key;
	}

	public Clip clip(int id) {
		for (Clip c : clips)
			if (c.id == id)
				return c;
		return null;
	}

	public Clip clip(String id) {
		try {
			return clip(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public SndType type(int id) {
		for (SndType t : types)
			if (t.id.equals(String.valueOf(id)))
				return t;
		return null;
	}

	/** Makes a random 6-digit code, "sends" it to the phone (the outbox) and returns it. */
	public String sendSms(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		outbox.add(new Sms(phone, code, purpose));
		return code;
	}

	/** The newest unused code sent to the phone for the purpose, or null. */
	public String lastCode(String phone, String purpose) {
		Sms s = lastSms(phone, purpose);
		return s == null ? null : s.code;
	}

	/** Checks the code against the newest unused one for the phone and purpose, and uses it up when it matches. */
	public boolean useCode(String phone, String purpose, String code) {
		Sms s = lastSms(phone, purpose);
		if (s == null || !s.code.equals(code))
			return false;
		s.used = true;
		return true;
	}

	private Sms lastSms(String phone, String purpose) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			Sms s = outbox.get(i);
			if (s.phone.equals(phone) && s.purpose.equals(purpose))
				return s.used ? null : s;
		}
		return null;
	}

	public boolean follows(int fan, int target) {
		return follows.contains(fan + ">" + target);
	}

	public boolean favourite(int user, int clip) {
		return favourites.contains(user + ">" + clip);
	}

	public List<Integer> fansOf(int user) {
		List<Integer> r = new ArrayList<Integer>();
		for (String f : follows)
			if (f.endsWith(">" + user))
				r.add(Integer.valueOf(f.substring(0, f.indexOf('>'))));
		r.sort(null);
		return r;
	}

	public List<Integer> followedBy(int user) {
		List<Integer> r = new ArrayList<Integer>();
		for (String f : follows)
			if (f.startsWith(user + ">"))
				r.add(Integer.valueOf(f.substring(f.indexOf('>') + 1)));
		r.sort(null);
		return r;
	}

	public List<Clip> favouritesOf(int user) {
		List<Clip> r = new ArrayList<Clip>();
		for (Clip c : clips)
			if (favourite(user, c.id))
				r.add(c);
		return r;
	}

	public int favouriteCount(int clip) {
		int n = 0;
		for (String f : favourites)
			if (f.endsWith(">" + clip))
				n++;
		return n;
	}

	public List<Comment> commentsOf(int clip) {
		List<Comment> r = new ArrayList<Comment>();
		for (Comment c : comments)
			if (c.clipId == clip)
				r.add(c);
		return r;
	}

	/** Number of pages of n items (at least 1). */
	public int pages(int n) {
		return Math.max(1, (n + pageSize - 1) / pageSize);
	}

	/** Page no (from 1) of the list; empty past the end. */
	public <T> List<T> page(List<T> all, int no) {
		int from = Math.max(0, (no - 1) * pageSize);
		if (from >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}
}
