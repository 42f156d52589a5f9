/*
 * Pull-parses a reply and reports whether the IsFocus element's text is exactly "True". "False"
 * gives false, any other text leaves the value unchanged, and a parse error returns the value
 * reached so far.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 *查看是否被关注
 */
public class BlogFocusInfoHandler {
	
	public static boolean GetFocus(String inString) {
		boolean focused = false;
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();
			String m_preTag = "";
			
			while(evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_TAG:
						String tag = xmlparser.getName();
						m_preTag = tag;
						break;
					case XmlPullParser.END_TAG:
						// End tags do not clear the remembered tag, so after an empty IsFocus the
						// next text event is read as its value.
						xmlparser.getName();
						break;
					case XmlPullParser.TEXT:
						if(m_preTag.equals("IsFocus")) {
							String isFocus = xmlparser.getText();
							if(isFocus!=null&&isFocus.length()>0){
								if (isFocus.equals("False"))
									focused = false;
								if (isFocus.equals("True"))
									focused = true;
							}
							m_preTag = "";
						}
						break;
				}
				evtType = xmlparser.next();
			}
		}catch(Exception e) {e.printStackTrace(); }
		
		return focused;
	}
}
