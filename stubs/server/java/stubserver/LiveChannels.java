// Stand-in for the app's live servers: the channel calls under config.txt's LiveUrl (live/LiveCreate.aspx,
// live/LiveStop.aspx, the bare live/ address that Protocol.Live.login and the ctc library's channel call use),
// the ctc.livevideo.android calls of both flavours (Jstrd: <Result>/<Description> replies; Gsta: the raw value),
// and the push server: a TCP receiver reading LiveUpload's stream header and framed samples, kept per channel.
//
// Tests: LiveChannels.channel(id) / channels() give what was opened, edited, closed and pushed;
// LiveChannels.pushPort() is the receiver's port (on 127.0.0.1).
package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveChannels {

	/** One live channel: what its creator sent, and what the push receiver got for it. */
	public static final class Channel {
		public final int id;
		public final String token;
		public volatile String name, phones;
		public volatile int share;
		public volatile boolean open = true;
		// stream header of the last push connection: channel id, video kbps + 64, fps, codecs (0x01), size
		public volatile int headerChannel, rate, fps, codecs, width, height;
		public volatile int connections, lastSeq, lastPts;
		public volatile long bytes;
		/** frames by sample type: 0 = H.264 video, 1 = AAC audio */
		public final Map<Integer, Integer> frames = new ConcurrentHashMap<Integer, Integer>();
		/** the first payload of each sample type */
		public final Map<Integer, byte[]> firstFrame = new ConcurrentHashMap<Integer, byte[]>();

		Channel(int id, String token, String name, String phones, int share) {
			this.id = id;
			this.token = token;
			this.name = name;
			this.phones = phones;
			this.share = share;
		}

		public int frames(int type) {
			Integer n = frames.get(type);
			return n == null ? 0 : n;
		}

		/** tcp://127.0.0.1:PORT/ID, the address the channel calls answer with */
		public String url() {
			return "tcp://127.0.0.1:" + pushPort() + "/" + id;
		}
	}

	private static final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
	private static final Map<String, String> ctcTokens = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger nextId = new AtomicInteger(1000);
	private static ServerSocket push;

	static synchronized void register(StubServer s) {
		channels.clear();
		ctcTokens.clear();
		if (push == null)
			push = Publish.listen("live push", LiveChannels::receive);
		s.route("/live/LiveCreate.aspx", req -> {
			Channel c = create(req.data, req.param("userToken"), req.param("videoName"), req.param("phones"), req.param("share"));
			req.reply(c == null ? result(-1, "token invalid") : result(0, c.url()));
		});
		s.route("/live/LiveStop.aspx", req -> {
			if (!req.param("pubUrl").isEmpty()) { // Gsta: answers the server's version string
				Channel c = byUrl(req.param("pubUrl"));
				if (c == null || !c.open)
					req.reply(404, "text/plain", "no such channel".getBytes("UTF-8"));
				else {
					c.open = false;
					req.reply("1.0");
				}
				return;
			}
			Channel c = mine(req);
			req.reply(c == null || !c.open ? result(3, "no such channel") : result(0, "OK"));
			if (c != null)
				c.open = false;
		});
		s.route("/live/", req -> {
			if (!req.param("imsi").isEmpty()) { // Protocol.Live.login
				String key = token(req.param("imsi"));
				req.reply("<Root><LoginId>" + req.param("imsi") + "</LoginId><UserId>" + req.param("imsi")
						+ "</UserId><SessionKey>" + key + "</SessionKey></Root>");
			} else if (!req.param("userToken").isEmpty()) { // Jstrd getLiveChannel
				Channel c = create(req.data, req.param("userToken"), req.param("videoName"), req.param("phones"), req.param("share"));
				req.reply(c == null ? result(-1, "token invalid") : result(0, c.url()));
			} else { // Gsta getLiveChannel: userId is the token doUserLogin gave
				Channel c = create(req.data, req.param("userId"), gstaText(req, "videoName"), req.param("phones"), req.param("share"));
				if (c == null)
					req.reply(403, "text/plain", "token invalid".getBytes("UTF-8"));
				else
					req.reply(c.url());
			}
		});
		s.route("/live/LiveAuth.aspx", req -> {
			if (req.params.containsKey("name")) { // Gsta doUserLogin: the raw token
				Data.User u = req.data.userByLogin(req.param("name"));
				String token = u == null || !u.password.equals(req.param("password")) ? null : req.data.newSession(u);
				if (token == null)
					req.reply(401, "text/plain", "login failed".getBytes("UTF-8"));
				else
					req.reply(token);
			} else // Jstrd doUserAuth: the carrier's network vouches for the device
				req.reply(result(0, token("ctc-" + nextId.incrementAndGet())));
		});
		s.route("/live/LiveEdit.aspx", req -> {
			if (!req.param("pubUrl").isEmpty()) { // Gsta
				Channel c = byUrl(req.param("pubUrl"));
				if (c == null || !c.open || !c.token.equals(req.param("userId")))
					req.reply(404, "text/plain", "no such channel".getBytes("UTF-8"));
				else {
					c.name = gstaText(req, "videoName");
					c.phones = req.param("phones");
					req.reply("OK");
				}
				return;
			}
			Channel c = mine(req);
			if (c != null && c.open) {
				c.name = req.param("videoName");
				c.phones = req.param("phones");
				c.share = Integer.parseInt(req.param("share").isEmpty() ? "1" : req.param("share"));
			}
			req.reply(c == null || !c.open ? result(3, "no such channel") : result(0, "OK"));
		});
	}

	public static Channel channel(int id) {
		return channels.get(id);
	}

	public static List<Channel> channels() {
		return new ArrayList<Channel>(channels.values());
	}

	public static int pushPort() {
		return push.getLocalPort();
	}

	static String result(int code, String desc) {
		return "<Result>" + code + "</Result><Description>" + desc + "</Description>";
	}

	private static Channel create(Data d, String token, String name, String phones, String share) {
		if (!ctcTokens.containsKey(token) && d.userBySession(token) == null)
			return null;
		Channel c = new Channel(nextId.incrementAndGet(), token, name, phones, share.isEmpty() ? 1 : Integer.parseInt(share));
		channels.put(c.id, c);
		return c;
	}

	/** the caller's channel named by ChannelId, or null */
	private static Channel mine(StubServer.Req req) {
		Channel c = req.param("ChannelId").matches("\\d+") ? channels.get(Integer.parseInt(req.param("ChannelId"))) : null;
		return c != null && c.token.equals(req.param("userToken")) ? c : null;
	}

	private static Channel byUrl(String url) {
		for (Channel c : channels.values())
			if (c.url().equals(url))
				return c;
		return null;
	}

	/** Gsta sends names URL-encoded as UTF-16 (perhaps encoded once more by ConnectHelper) */
	private static String gstaText(StubServer.Req req, String key) throws Exception {
		String q = req.ex.getRequestURI().getRawQuery();
		for (String kv : q == null ? new String[0] : q.split("&"))
			if (kv.startsWith(key + "=")) {
				String v = kv.substring(key.length() + 1);
				if (v.contains("%25"))
					v = URLDecoder.decode(v, "UTF-8");
				return URLDecoder.decode(v, "UTF-16");
			}
		return req.param(key);
	}

	/** a new token for a ctc user or device, good for channel calls */
	private static String token(String who) {
		String t = "ctc" + Integer.toHexString((who + System.nanoTime()).hashCode() & 0xFFFFFFF);
		ctcTokens.put(t, who);
		return t;
	}

	/** Reads one push connection: the 12-byte stream header, then 12-byte frame headers and payloads. */
	private static void receive(Socket sock) throws Exception {
		DataInputStream in = new DataInputStream(sock.getInputStream());
		byte[] h = new byte[12];
		in.readFully(h);
		Channel c = channels.get(le(h, 0, 4));
		if (c == null || !c.open)
			return; // not a channel this server opened: hang up
		c.headerChannel = le(h, 0, 4);
		c.rate = le(h, 4, 2);
		c.fps = h[6] & 0xFF;
		c.codecs = h[7] & 0xFF;
		c.width = le(h, 8, 2);
		c.height = le(h, 10, 2);
		c.connections++;
		try {
			while (true) {
				in.readFully(h);
				int type = h[6] & 0x3F;
				byte[] data = new byte[le(h, 4, 2) | ((h[6] & 0xC0) << 10)];
				in.readFully(data);
				c.lastSeq = le(h, 0, 4);
				c.lastPts = le(h, 8, 4);
				c.bytes += data.length;
				c.firstFrame.putIfAbsent(type, data);
				c.frames.merge(type, 1, Integer::sum);
			}
		} catch (EOFException e) {
			// the client stops with shutdownOutput + close
		}
	}

	/** little-endian unsigned integer of n bytes */
	private static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}
}
