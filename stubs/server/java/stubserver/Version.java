// Stand-in for the app's update server: mobile/ClientUpdate.aspx (Link_ClientUpdate, read by NewVerBean) answers
// from the version kept here, and download/WOW.apk serves the package file.
// Tests: Version.set("2.0", "修复", bytes) before the check; the default "1" is the app's own versionName (1.0).
package stubserver;

import java.nio.charset.StandardCharsets;

public class Version {

	private static volatile String ver, desc;
	private static volatile byte[] file;

	static void register(StubServer s) {
		set("1", "当前已是最新版本", "WOW.apk stand-in".getBytes(StandardCharsets.UTF_8));
		s.route("/mobile/ClientUpdate.aspx", req -> req.reply(StubServer.xml("Root", StubServer.tag("ResultCode", 0)
				+ StubServer.tag("ResultDesc", desc) + StubServer.tag("CurrentVersion", ver)
				+ StubServer.tag("DownloadLink", req.data.base() + "download/WOW.apk"))));
		s.route("/download/WOW.apk", req -> req.reply(200, "application/vnd.android.package-archive", file));
	}

	/** The version the check answers (compared part by part with the app's versionName), and the file. */
	public static void set(String version, String description, byte[] apk) {
		ver = version;
		desc = description;
		file = apk;
	}
}
