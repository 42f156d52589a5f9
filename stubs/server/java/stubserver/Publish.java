// Stand-in for the app's publishing servers: mobile/Promotion.aspx, mobile/PublishText.aspx, the upload-info call
// (BlogUploadFile_Client/GetUploadInfo.aspx), the raw-socket file server that UploadTask writes to, and the register
// call (ShareClient/FileBlogUploadByClient.aspx) that turns an uploaded file into a clip.
//
// Upload-info reply (an unknown SessionKey gets ResultCode 1): <Root><ResultCode>0</ResultCode><ResultDesc>OK</ResultDesc><UploadPath>upload/clip</UploadPath>
//   <ServerIP>127.0.0.1</ServerIP><ServerPort>PORT</ServerPort><ServerId>1</ServerId>
//   <UploadInterfaceAddr>BASE/ShareClient/FileBlogUploadByClient.aspx</UploadInterfaceAddr></Root>
// Tests: Publish.uploadPort(), Publish.uploads() (stored paths in order; the bytes are in Data.files),
// Publish.clipFiles(clipId), Publish.promotions.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.StubServer.tag;
import static stubserver.StubServer.xml;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Publish {

	interface Conn {
		void serve(Socket s) throws Exception;
	}

	/** Promotions offered to publishers: {id, name}. */
	public static final List<String[]> promotions = new CopyOnWriteArrayList<String[]>();
	private static final List<String> uploads = new CopyOnWriteArrayList<String>();
	private static final Map<Integer, List<String>> clipFiles = new ConcurrentHashMap<Integer, List<String>>();
	private static ServerSocket files;

	static synchronized void register(StubServer s) {
		promotions.clear();
		promotions.add(new String[] { "3", "春季活动" });
		promotions.add(new String[] { "5", "美食节" });
		uploads.clear();
		clipFiles.clear();
		if (files == null)
			files = listen("upload", Publish::receive);
		s.route("/mobile/Promotion.aspx", req -> {
			StringBuilder r = new StringBuilder(tag("ResultCode", 0) + tag("ResultDesc", "OK"));
			for (String[] p : promotions)
				r.append("<item>").append(tag("id", p[0])).append(tag("name", p[1])).append("</item>");
			req.reply(xml("Root", r.toString()));
		});
		s.route("/mobile/PublishText.aspx", req -> {
			Data.User u = req.user();
			if (u == null)
				req.reply(result(1, "请先登录", null));
			else if (req.param("title").isEmpty())
				req.reply(result(1, "内容不能为空", null));
			else
				req.reply(result(0, "OK", tag("ClipId", newClip(req.data, u, 2, req.param("SndLvl_Id"), req.param("title"), req.param("title")).id)));
		});
		s.route("/BlogUploadFile_Client/GetUploadInfo.aspx", req -> req.reply(req.user() == null ? result(1, "请先登录", null)
				: xml("Root", tag("ResultCode", 0) + tag("ResultDesc", "OK")
				+ tag("UploadPath", "upload/clip") + tag("ServerIP", "127.0.0.1") + tag("ServerPort", uploadPort())
				+ tag("ServerId", 1) + tag("UploadInterfaceAddr", req.data.base() + "ShareClient/FileBlogUploadByClient.aspx"))));
		s.route("/ShareClient/FileBlogUploadByClient.aspx", req -> {
			Data d = req.data;
			Data.User u = req.user();
			String path = req.param("file1");
			byte[] file = d.files.get(path);
			Data.Clip c = d.clip(req.param("ClipID"));
			if (u == null)
				req.reply(result(2, "请先登录", null));
			else if (file == null || !String.valueOf(file.length).equals(req.param("fileSize")))
				req.reply(result(2, "文件未上传完整", null));
			else if (!req.param("ClipID").equals("0") && (c == null || c.userId != u.id))
				req.reply(result(2, "作品不存在", null));
			else {
				if (c == null) { // title1 is "title\ndescription"
					String[] t = req.param("title1").split("\n", 2);
					boolean video = path.toLowerCase().matches(".*\\.(mp4|3gp|mov|avi|m4v)");
					c = newClip(d, u, video ? 0 : 1, req.param("SndId"), t[0], t.length > 1 ? t[1] : "");
					c.pic = d.base() + (video ? "pic/clip" + c.id + ".png" : path.substring(1));
					if (video) // the player's address (PowerPlayer.aspx) serves the uploaded file
						s.route("/video/" + c.id + ".mp4", r -> r.reply(200, "video/mp4", file));
				}
				clipFiles.computeIfAbsent(c.id, k -> new CopyOnWriteArrayList<String>()).add(path);
				req.reply(result(0, "ok", tag("ClipId", c.id)));
			}
		});
	}

	public static int uploadPort() {
		return files.getLocalPort();
	}

	public static List<String> uploads() {
		return new ArrayList<String>(uploads);
	}

	/** The stored paths registered to a clip, in order. */
	public static List<String> clipFiles(int clipId) {
		List<String> l = clipFiles.get(clipId);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	private static Data.Clip newClip(Data d, Data.User u, int kind, String type, String title, String text) {
		Data.Clip c = new Data.Clip();
		c.id = c.fileId = d.newId();
		c.typeId = type.matches("\\d+") ? Integer.parseInt(type) : Integer.parseInt(d.types.get(0).id);
		c.userId = u.id;
		c.kind = kind;
		c.title = title;
		c.text = text;
		c.time = d.now();
		c.pic = "";
		d.clips.add(0, c);
		return c;
	}

	/**
	 * One connection of UploadTask: "HEAD|POST /path?[AppendMode=1&]SessionKey=K HTTP/1.1", headers, a blank line,
	 * then for POST Content-Length raw bytes. HEAD answers the stored length (Content-Length last), POST stores the
	 * bytes and answers the stored name (ServerFileName last); the server then closes, as the client reads to EOF.
	 */
	private static void receive(Socket sock) throws Exception {
		DataInputStream in = new DataInputStream(sock.getInputStream());
		String head = "";
		while (!head.endsWith("\r\n\r\n"))
			head += (char) in.readUnsignedByte();
		String[] line = head.split("\r\n")[0].split(" ");
		String path = line[1].replaceAll("\\?.*", "");
		String query = line[1].contains("?") ? line[1].substring(line[1].indexOf('?') + 1) : "";
		Data d = StubServer.data();
		String reply;
		if (d.userBySession(URLDecoder.decode(query.replaceAll(".*SessionKey=", ""), "UTF-8")) == null)
			reply = "HTTP/1.1 403 Forbidden\r\n\r\n";
		else if (line[0].equals("HEAD"))
			reply = d.files.containsKey(path) ? "HTTP/1.1 200 OK\r\nContent-Length:" + d.files.get(path).length + "\r\n\r\n"
					: "HTTP/1.1 404 Not Found\r\n\r\n";
		else {
			byte[] body = new byte[Integer.parseInt(head.replaceAll("(?s).*Content-Length:\\s*(\\d+).*", "$1"))];
			in.readFully(body);
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			if (query.contains("AppendMode=1") && d.files.containsKey(path))
				file.write(d.files.get(path));
			file.write(body);
			d.files.put(path, file.toByteArray());
			if (!uploads.contains(path))
				uploads.add(path);
			reply = "HTTP/1.1 200 OK\r\nServerFileName:" + path + "\r\n\r\n";
		}
		OutputStream out = sock.getOutputStream();
		out.write(reply.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** A loopback TCP server on a free port; each connection is served on its own daemon thread, then closed. */
	static ServerSocket listen(String name, Conn conn) {
		try {
			ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				while (true) {
					Socket so;
					try {
						so = ss.accept();
					} catch (IOException e) {
						return;
					}
					Thread w = new Thread(() -> {
						try {
							conn.serve(so);
						} catch (IOException e) {
							// the client went away
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								so.close();
							} catch (IOException e) {
								// closed already
							}
						}
					}, "stubserver " + name);
					w.setDaemon(true);
					w.start();
				}
			}, "stubserver " + name);
			t.setDaemon(true);
			t.start();
			return ss;
		} catch (IOException e) {
			throw new IllegalStateException(name + " server did not start", e);
		}
	}
}
