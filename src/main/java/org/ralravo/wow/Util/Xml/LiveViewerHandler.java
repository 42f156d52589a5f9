/*
 * Reads a viewer count out of an XML string with a pull parser and keeps it as text. resolveRst
 * walks every event, remembers the last start-tag name, and stores the trimmed text that follows a
 * ViewerCount tag; getViewerCount then returns it, or "0" if no such text was seen.
 */
package org.ralravo.wow.Util.Xml;

import java.io.StringReader;

import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LiveViewerHandler {
	/**
	 * Kept as the raw string; resolveRst never resets it, so a response without ViewerCount leaves
	 * the earlier value.
	 */
	String viewerCount = "0";
	
	public boolean mSuc = false;

	public String getViewerCount() {
		return viewerCount;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}
	
	/**
	 * Returns true only when the whole document parses; an exception is logged, mSuc is cleared
	 * and false is returned, though any count already read stays set.
	 */
	public boolean resolveRst(String rst) {
		boolean result = false;
		mSuc = true;
		if (mSuc) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(rst));
				int evtType = xmlparser.getEventType();
				String preTag = "";
				
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG:{
						preTag = xmlparser.getName();
						if(preTag.equals("DataInfo")){
							
						}
					}break ;
					case XmlPullParser.END_TAG:{
						if(xmlparser.getName().equals("DataInfo")){
							
						}
					}break;
					case XmlPullParser.TEXT:
					{
						if(preTag.equals("ViewerCount")) {
							String viewer = xmlparser.getText().trim();
							setViewerCount(viewer);
							// Clearing preTag means only the first text event after the tag is
							// taken.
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
				mSuc = false;
			}
		}

		return result;
	}
}
