/*
 * Turns an XML comment list into ProductCommentInfo objects, one per DataInfo element. A DataInfo
 * start tag creates a fresh object, text events fill it according to the tag just opened, and the
 * DataInfo end tag appends it to the list; text is stored untrimmed.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.ProductCommentInfo;
import org.xmlpull.v1.XmlPullParser;

public class ProductCommentListHandler {
	public static ArrayList<ProductCommentInfo> GetProductCommentListForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int event = xmlparser.getEventType();
			ProductCommentInfo productCommentInfo = null;
			ArrayList<ProductCommentInfo> productCommentList = new ArrayList<ProductCommentInfo>();
			String preTag = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					preTag = xmlparser.getName();
					if (preTag.equals("DataInfo")) {
						productCommentInfo = new ProductCommentInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing on every end tag keeps whitespace between elements from being
					// stored under the previous tag's name.
					preTag = "";
					if (xmlparser.getName().equals("DataInfo")) {
						productCommentList.add(productCommentInfo);
					}
					break;
				case XmlPullParser.TEXT:
					// Assumes a DataInfo is open; a field tag outside one dereferences null and
					// the method returns null.
					if (preTag.equals("userId")) {
						productCommentInfo.setUserId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userName")) {
						productCommentInfo.setUserName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userHeadUrl")) {
						productCommentInfo.setUserHeadUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("commentDesc")) {
						productCommentInfo.setCommentDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("commentTime")) {
						productCommentInfo.setCommentTime(xmlparser.getText());
						preTag = "";
					}
					break;
				}
				event = xmlparser.next();
			}
			return productCommentList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
};
