/*
 * Holds a result code, a description and a clip id read from an XML server reply. The Response
 * constructor, or a direct call to LoadData, reads the response body as a string, walks it with a
 * pull parser and keeps the text that follows the ResultCode, ResultDesc and ClipId start tags.
 * All other elements are ignored. The fields start as empty strings and keep that value when the
 * reply is null or lacks the tag.
 */
package org.ralravo.wow.Upload;

import java.io.IOException;
import java.io.StringReader;

import org.ralravo.wow.Http.Response;
import org.ralravo.wow.Http.ResponseException;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResultInfo {
	private String resultCode="";
	private String resultDesc="";
	private String clipID = "";
	public ResultInfo(){}
	public ResultInfo(Response response) throws ResponseException, XmlPullParserException, IOException{
		LoadData(response);
	}
	public String getClipID() {
		return clipID;
	}
	public void setClipID(String clipID) {
		this.clipID = clipID;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultDesc() {
		return resultDesc;
	}
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
	public void LoadData(Response response) throws XmlPullParserException, IOException, ResponseException{
		if(response!=null){
			String xmlstr = response.asString().trim();
			LogFile.v(xmlstr);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlPullParser xmlparser = factory.newPullParser();
	        try {
				xmlparser.setInput(new StringReader(xmlstr));
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			int evtType = xmlparser.getEventType();

			// Remembers the most recent start tag so the next TEXT event can be matched to it.
			String m_preTag = "";
			String m_resultCode = "";
			String m_resultDesc = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {

				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					m_preTag = tag;
					break;
				case XmlPullParser.TEXT:
					if (m_preTag.equals("ResultCode")) {
						m_resultCode = xmlparser.getText();
						// Clearing the tag means only the first text after it counts, so
						// whitespace text after the closing tag cannot overwrite the value just
						// read.
						m_preTag = "";
						setResultCode(m_resultCode);
						
					} else if (m_preTag.equals("ResultDesc")) {
						m_resultDesc = xmlparser.getText();
						m_preTag = "";
						setResultDesc(m_resultDesc);										
					} else if (m_preTag.equals("ClipId")){
						clipID = xmlparser.getText();
						m_preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				evtType = xmlparser.next();
         }			
		}
	}
}
