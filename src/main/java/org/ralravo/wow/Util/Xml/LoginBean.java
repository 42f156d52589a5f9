/*
 * Parses a login response into a result code, description and UserInfo, copying the password from
 * the globally held user because no password tag is read. resolveRst lets parseResultInfo run
 * first, and only if mSuc still holds does a pull parser walk the text, matching each text event
 * against the start-tag name seen just before it. A nonzero ResultCode clears mSuc, but the walk
 * still finishes and fills the user.
 */
package org.ralravo.wow.Util.Xml;

import java.io.StringReader;

import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginBean extends BaseBean {
	/**
	 * Created only when null and reused afterwards, so a field missing from a later response keeps
	 * its earlier value.
	 */
	UserInfo mUser = null;

	public UserInfo getmUser() {
		return mUser;
	}

	public void setmUser(UserInfo mUser) {
		this.mUser = mUser;
	}

	@Override
	public boolean resolveRst(String rst) {
		boolean result = false;
		mSuc = true;
		parseResultInfo(rst);

		if (mSuc) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(rst));
				int evtType = xmlparser.getEventType();

				if (mUser == null) {
					mUser = new UserInfo();
				}
				// GlobalData.getUserInfo() must be non-null here; otherwise the
				// NullPointerException lands in the catch and the parse is reported as failed.
				mUser.setPassword(GlobalData.getUserInfo().getPassword());

				String preTag = "";
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG: {
						preTag = xmlparser.getName();
					}
						break;
					case XmlPullParser.END_TAG: {
						xmlparser.getName();
					}
						break;
					case XmlPullParser.TEXT: {
						if (preTag.equals("ResultCode")) {
							// Text is trimmed first, so " 0 " gives 0; non-numeric text throws
							// into the catch.
							rstCode = Integer.parseInt(xmlparser.getText().trim());
							if (rstCode != 0)
								mSuc = false;
							preTag = "";
						} else if (preTag.equals("ResultDesc")) {
							rstStr = xmlparser.getText().trim();
							desc = rstStr;
							preTag = "";
						} else if (preTag.equals("UserId")) {
							mUser.setUserID(xmlparser.getText().trim());
							preTag = "";
						} else if (preTag.equals("LoginId")) {
							mUser.setLoginId(xmlparser.getText().trim());
							preTag = "";
						} else if (preTag.equals("UserName")) {
							// The one UserName value fills both the user name and the nick name.
							mUser.setUserName(xmlparser.getText().trim());
							mUser.setNickName(xmlparser.getText().trim());
							preTag = "";
						} else if (preTag.equals("Sex")) {
							mUser.setSex(xmlparser.getText().trim());
							preTag = "";
						} else if (preTag.equals("SessionKey")) {
							mUser.setSessionKey(xmlparser.getText().trim());
							preTag = "";
						} else if (preTag.equals("ASP.NET_SessionId")) {
							mUser.setSessionID(xmlparser.getText().trim());
							preTag = "";
						} else if (preTag.equals("GroupOrder")) {
							String group = xmlparser.getText().trim();
							if (!MyTools.isEmpty(group)) {
								// A blank GroupOrder leaves the stored value as it was instead of
								// making parseInt throw.
								mUser.setGroupOrder(Integer.parseInt(group));
							}
							preTag = "";
						} else if (preTag.equals("Signature")) {
							mUser.setSignature(xmlparser.getText().trim());
							preTag = "";
						}
					}
						break;
					default:
						break;
					}
					evtType = xmlparser.next();
				}

				result = true;
			} catch (Exception e) {
				LogFile.v(e);
				// -1000 marks a parse failure, and desc carries the exception text after a prefix
				// meaning data parsing failed.
				rstCode = -1000;
				mSuc = false;
				desc = "数据解析失败：" + e.toString();
			}
		}
		return result;
	}
}
