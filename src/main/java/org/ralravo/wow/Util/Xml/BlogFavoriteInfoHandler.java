/*
 * Pull-parses a reply and returns a two-element array holding the text of the first IsFavorite and
 * FavoriteCout elements. A slot stays null when its element is missing or empty, and a parse error
 * keeps whatever was filled before it.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 *查看是否被收藏及收藏数
 */
public class BlogFavoriteInfoHandler {
	
	public static String[] GetFavorite(String inString) {
		String[] favString  = new String[2]; //[0]是否收藏，[1]收藏数
		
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
						m_preTag = "";
						xmlparser.getName();
						break;
					case XmlPullParser.TEXT:
						if(m_preTag.equals("IsFavorite")) {
							favString[0] = xmlparser.getText();
							// Clearing the remembered tag keeps only the first text event inside
							// the element, so later whitespace cannot overwrite it.
							m_preTag = "";
						}else if(m_preTag.equals("FavoriteCout")) {
							favString[1] = xmlparser.getText();
							m_preTag = "";
						}
						break;
				}
				evtType = xmlparser.next();
			}
		}catch(Exception e) {e.printStackTrace(); }
		
		return favString;
	}
}
