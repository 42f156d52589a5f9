/*
 * Reads a version-check response: the result code and description plus a current version string
 * and a download link. parseResultInfo runs first, and the pull-parser pass happens only while
 * mSuc is true; each text event is matched against the most recent start-tag name, which is then
 * cleared so only the first text after a tag counts.
 */
package org.ralravo.wow.Util.Xml;

import java.io.StringReader;

import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewVerBean extends BaseBean {
	/**
	 * Both default to empty, which is what callers read when the tags are absent.
	 */
	String ver = "";
	String downUrl = "";

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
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
				// 产生第一个事件
				int evtType = xmlparser.getEventType();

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
						if(preTag.equals("ResultCode")) {
							rstCode = Integer.parseInt(xmlparser.getText().trim());
							// A nonzero code only flags failure; the loop still reads the version
							// and link.
							if (rstCode != 0) {
								mSuc = false;
							}
							preTag = "";
						} else if (preTag.equals("ResultDesc")) {
							rstStr = xmlparser.getText().trim();
							desc = rstStr;
							preTag = "";
						} else if (preTag.equals("CurrentVersion")) {
							ver = xmlparser.getText().trim();
							preTag = "";
						} else if (preTag.equals("DownloadLink")) {
							downUrl = xmlparser.getText().trim();
							preTag = "";
						}
					}break;
					default:
						break;
					}
					evtType = xmlparser.next();
				}
				result = true;
			} catch (Exception e) {
				LogFile.v(e);
				// On failure rstCode takes the BaseBean error constant and desc records the
				// exception.
				rstCode = BaseBean.XML_PARSER_ERROR;
				mSuc = false;
				desc = "数据解析失败：" + e.toString();
			}
		}
		return result;
	}
}
