/*
 * Pull-parses a login reply and copies the text of the LoginId, SessionKey and UserId elements
 * into fields when their end tags arrive. The login counts as successful only when a non-empty
 * SessionKey text was read. mSuc and rstCode are left as they were, so callers rely on the
 * returned value.
 */
package org.ralravo.wow.Protocol.Bean;

import java.io.StringReader;

import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LiveLoginBean extends BaseBean {

	private String mUserId, mLoginId, mSessionKey;
	private String mSessionId;
	private String mImsi;
	public LiveLoginBean() {
		super();
		mSessionId="";
	}

	@Override
	public boolean resolveRst(String xmlstr) {

        boolean bRet = false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlparser = factory.newPullParser();
			// A null reply throws NullPointerException here, and the catch below does not handle
			// it.
			xmlparser.setInput(new StringReader(xmlstr.trim()));
			int evtType = xmlparser.getEventType();
			String loginId = "";
			String sessionKey = "";
			String userId = "";
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The tag name is kept until the next text event and then cleared, so only the
					// first text chunk of an element is taken and text after a nested element is
					// ignored.
					preTag = xmlparser.getName();
					break;
				case XmlPullParser.TEXT:
					if (preTag.equals("LoginId")) {
						loginId = xmlparser.getText();
						preTag = "";
					} else if (preTag.equals("SessionKey")) {
						sessionKey = xmlparser.getText();
						preTag = "";
					} else if (preTag.equals("UserId")) {
						userId = xmlparser.getText();
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					String name = xmlparser.getName();
					if (name.equals("LoginId")) {
						// An element with no text sets the field to the local's previous value,
						// which starts as an empty string.
						setLoginId(loginId);
					}
					if (name.equals("SessionKey")) {
						setSessionkey(sessionKey);
					}
					if (name.equals("UserId")) {
						setUserId(userId);
					}
					break;
				}
				try {
					evtType = xmlparser.next();
				} catch (Exception e) {
					// a broken document counts as a failed login
					return bRet;
				}
			}
			// Whitespace-only key text passes this test, while an empty SessionKey element gives
			// no text event and fails.
			if (sessionKey != null && !sessionKey.equals("")) {
				bRet = true;
			}
			return bRet;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogFile.v(e.toString());
			return bRet;
		}
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getLoginId() {
		return mLoginId;
	}

	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionkey(String Sessionkey) {
		this.mSessionKey = Sessionkey;
	}

	private void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public String getSessionId() {
		return mSessionId;
	}
	public String getImsi() {
		return mImsi;
	}
	public void setImsi(String imsi) {
		mImsi=imsi;
	}
}
