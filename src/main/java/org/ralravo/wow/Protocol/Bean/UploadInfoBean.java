/*
 * Runs the shared result parsing and, only on success, walks the whole reply with an XML pull
 * parser. The walk's lasting effect is on failure: any exception turns the result into a failure,
 * with rstCode set to XML_PARSER_ERROR and a description carrying the exception text.
 */
package org.ralravo.wow.Protocol.Bean;

import java.io.StringReader;

import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UploadInfoBean extends BaseBean {

	/**
	 * In this class it is read and written only through its getter and setter; resolveRst does not
	 * fill it.
	 */
	String uplodAddress = "";

	public String getUplodAddress() {
		return uplodAddress;
	}

	public void setUplodAddress(String uplodAddress) {
		this.uplodAddress = uplodAddress;
	}

	@Override
	public boolean resolveRst(String rst) {
		boolean bSuc = false;
		parseResultInfo(rst);
		if (isSuc()) {
			try {

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(rst));
				int evtType = xmlparser.getEventType();
				String sTmp = "";
				String preTag = "";
				for (; evtType != XmlPullParser.END_DOCUMENT; evtType = xmlparser
						.next()) {
					switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						sTmp = xmlparser.getName();
						preTag = sTmp;
						break;
					case XmlPullParser.TEXT:
						if (preTag.equals("PevrUrl")) {
							preTag = "";
						} else if (preTag.equals("NextUrl")) {
							preTag = "";
						}
						break;
					case XmlPullParser.END_TAG:
						String name = xmlparser.getName();
						break;
					}
				}
				// Reached only when the walk gets to END_DOCUMENT without throwing.
				bSuc = true;
			} catch (Exception e) {
				LogFile.v(e);
				bSuc = false;
				rstCode = XML_PARSER_ERROR;
				mSuc=false;
				desc = "数据解析失败：" + e.toString();
			}
		}
		return bSuc;
	}
}
