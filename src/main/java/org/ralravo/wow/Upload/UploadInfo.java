/*
 * LoadData posts the session key, type and file extension to the given address. It then reads the
 * XML reply with a pull parser and stores the text of known elements in fields that the getters
 * return. Only LoadData fills the fields, so before it runs the getters give the defaults, and
 * retCode stays -1 when the reply has no ResultCode.
 */
package org.ralravo.wow.Upload;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.ralravo.wow.Http.HttpClient;
import org.ralravo.wow.Http.HttpException;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Asks the upload-info address where a file of the given type and extension goes: the file
 * server's address and path, the server id and the address to register the upload at.
 */
public class UploadInfo {
	private int retCode = -1;
	private String retDesc = "";
	private String uploadPath = "";
	private String serverIP = "";
	private String serverPort = "";
	private String serverId = "";
	private String uploadInterfaceAddr = "";

	/**
	 * Throws on network, parse or XML errors. A non-numeric ResultCode throws
	 * NumberFormatException. Fields read before a failure keep their new values.
	 */
	public void LoadData(String url, String type, String fileExt) throws HttpException, XmlPullParserException, IOException {
		ArrayList<BasicNameValuePair> postParms = new ArrayList<BasicNameValuePair>();
		postParms.add(new BasicNameValuePair("SessionKey", GlobalData.getUserInfo().getSessionKey()));
		postParms.add(new BasicNameValuePair("type", type));
		postParms.add(new BasicNameValuePair("fileExt", fileExt));
		String xmlstr = new HttpClient().post(url, postParms).asString().trim();
		LogFile.v("UploadInfo:" + xmlstr);
		// Reset so a reply without ResultCode reads as -1 even after an earlier call. The other
		// fields keep what an earlier call left in them.
		retCode = -1;
		XmlPullParser xmlparser = XmlPullParserFactory.newInstance().newPullParser();
		xmlparser.setInput(new StringReader(xmlstr));
		// Holds the name of the element whose text is being read. It is cleared at every end tag,
		// so whitespace between elements is not credited to the one that just closed.
		String preTag = "";
		for (int evtType = xmlparser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlparser.next()) {
			if (evtType == XmlPullParser.START_TAG) {
				preTag = xmlparser.getName();
			} else if (evtType == XmlPullParser.END_TAG) {
				preTag = "";
			} else if (evtType == XmlPullParser.TEXT) {
				// Text is matched by element name alone, whatever its nesting, so
				// <Result><ResultCode>0</ResultCode></Result> sets retCode to 0. If a name occurs
				// twice, the last text wins.
				String text = xmlparser.getText().trim();
				if (preTag.equals("ResultCode")) {
					retCode = Integer.parseInt(text);
				} else if (preTag.equals("ResultDesc")) {
					retDesc = text;
				} else if (preTag.equals("UploadPath")) {
					uploadPath = text;
				} else if (preTag.equals("ServerIP")) {
					serverIP = text;
				} else if (preTag.equals("ServerPort")) {
					serverPort = text;
				} else if (preTag.equals("ServerId")) {
					serverId = text;
				} else if (preTag.equals("UploadInterfaceAddr")) {
					uploadInterfaceAddr = text;
				}
			}
		}
	}

	public int getRetCode() {
		return retCode;
	}

	public String getRetDesc() {
		return retDesc;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getServerPort() {
		return serverPort;
	}

	public String getServerId() {
		return serverId;
	}

	public String getUploadInterfaceAddr() {
		return uploadInterfaceAddr;
	}
}
