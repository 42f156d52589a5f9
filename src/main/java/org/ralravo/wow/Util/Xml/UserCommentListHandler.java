/*
 * Parses an XML comment list into UserCommentInfo objects, keeping no state between calls. Each
 * DataInfo element becomes one object, filled from its child elements and added to the list when
 * the element closes. Text is matched to the most recent start tag, which is cleared after use and
 * on every end tag, so whitespace between elements is skipped. Any exception throws away
 * everything parsed so far.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.UserCommentInfo;
import org.xmlpull.v1.XmlPullParser;

public class UserCommentListHandler {
	
	/**
	 * 获取UserComment集合 数据
	 * @param inString XML文本
	 * @return 解析失败时返回null
	 */
	public static ArrayList<UserCommentInfo> GetUserCommentListForXml(String inString){  
		ArrayList<UserCommentInfo> userCommentInfos=null;
		try
		  {
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
	        parser.setInput(new StringReader(inString)); //设置输入流 
	        int eventType = parser.getEventType();  
			// Created before the loop, so a document with no DataInfo element yields an empty list
			// rather than null.
			userCommentInfos = new ArrayList<UserCommentInfo>();
			UserCommentInfo userCommentInfo = null;
			String tag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {  
			         switch (eventType) {  
			         case XmlPullParser.START_DOCUMENT:  
			              
			             break;  
			         case XmlPullParser.START_TAG:  
			             tag=parser.getName();
			             // A child element met before any DataInfo leaves userCommentInfo null, so
			             // its setter throws and the caller gets null.
			             if (parser.getName().equals("DataInfo")) {  
			            	 userCommentInfo = new UserCommentInfo();
			             }
			             break;  
			         case XmlPullParser.END_TAG:  
			             tag = "";
			             if (parser.getName().equals("DataInfo")) {  
			            	 // An empty DataInfo still adds an object whose fields were never set.
			            	 userCommentInfos.add(userCommentInfo);
			             }  
			             break;  
			         case XmlPullParser.TEXT:  
			             if (tag.equals("remarkId")) {  
			            	 userCommentInfo.setRemarkId(parser.getText());
			            	 tag = "";
			             } else if (tag.equals("clipId")) {  
			            	 userCommentInfo.setClipId(parser.getText());
			            	 tag = "";
			             } else if (tag.equals("clipTitle")) {  
			            	 userCommentInfo.setClipTitle(parser.getText());
			            	 tag = "";
			             } else if (tag.equals("remarkType")) {  
			            	 userCommentInfo.setRemarkType(parser.getText());
			            	 tag = "";
			             } else if (tag.equals("commitTime")) {  
			            	 userCommentInfo.setCommitTime(parser.getText());
			            	 tag = "";
			             } else if (tag.equals("currentPage")) {  
			            	 // The page numbers are parsed without trimming: text such as " 2"
			            	 // makes Integer.parseInt throw, and the whole method then returns
			            	 // null.
			            	 userCommentInfo.setCurrentPage(Integer.parseInt(parser.getText()));
			            	 tag = "";
			             } else if (tag.equals("pageCount")) {  
			            	 userCommentInfo.setPageCount(Integer.parseInt(parser.getText()));
			            	 tag = "";
			             } else if (tag.equals("remarkDesc")) {  
			            	 userCommentInfo.setRemarkDesc(parser.getText());
			            	 tag = "";
			             }
			             break;  
			         }  
			         eventType = parser.next();  
            }  
		  }catch (Exception e) {
			  e.printStackTrace();
			  return null;
		} 
		
		 return userCommentInfos; 
	}

}
