/*
 * Parses an XML fans list into UserFansInfo objects, with no state kept between calls. Each
 * DataInfo element opens a new object, its child elements set the fields, and the closing DataInfo
 * tag adds it to the list. Text is assigned only to the last start tag, which is cleared after use
 * and at every end tag, so whitespace between elements is ignored. Any exception, including a bad
 * number, drops the whole result.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.UserFansInfo;
import org.xmlpull.v1.XmlPullParser;

public class UserFansInfoHandler {
	
	// 解析失败时返回null
	public static ArrayList<UserFansInfo> GetUserFansInfoForXml(String inString){
		ArrayList<UserFansInfo> userFansInfos=null;
		try{
			 XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
		        parser.setInput(new StringReader(inString)); //设置输入流  
		        int eventType = parser.getEventType();  
		        // Made before the loop, so a document without DataInfo elements gives an empty
		        // list, not null.
		        userFansInfos =new ArrayList<UserFansInfo>();
		        UserFansInfo userFansInfo = null;
		        String tag="";  
		         while (eventType != XmlPullParser.END_DOCUMENT) {  
		             switch (eventType) {  
		             case XmlPullParser.START_DOCUMENT:  
		                  
		                 break;  
		             case XmlPullParser.START_TAG: 
		            	 tag=parser.getName(); 
		                 // A child element seen before the first DataInfo leaves userFansInfo
		                 // null; its setter then throws and null is returned.
		                 if (parser.getName().equals("DataInfo")) {  
		                     userFansInfo = new UserFansInfo();  
		                 } 
		                 break;  
		             case XmlPullParser.END_TAG:  
		                 tag = "";
		                 if (parser.getName().equals("DataInfo")) {  
		                     // Objects keep document order, and each one carries the currentPage
		                     // and pageCount that its own element gives.
		                     userFansInfos.add(userFansInfo);  
		                 }  
		                 break;  
		             case XmlPullParser.TEXT:  
		                 if (tag.equals("userName")) {  
		                	 userFansInfo.setUserName(parser.getText());  
		                	 tag="";
		                 } else if (tag.equals("userId")) {  
		                	 // userId, subscribedUserId, currentPage, pageCount and userLevel go
		                	 // through Integer.parseInt untrimmed, so text like " 7" or "abc"
		                	 // throws and the method returns null.
		                	 userFansInfo.setUserId(Integer.parseInt(parser.getText()));  
		                	 tag="";
		                 } else if (tag.equals("subscribedUserName")) {  
		                	 userFansInfo.setSubscribedUserName(parser.getText());  
		                	 tag="";
		                 } else if (tag.equals("subscribedUserId")) {  
		                	 userFansInfo.setSubscribedUserId(Integer.parseInt(parser.getText()));  
		                	 tag="";
		                 } else if (tag.equals("userHeadUrl")) {  
		                	 userFansInfo.setUserHeadUrl(parser.getText());  
		                	 tag="";
		                 } else if (tag.equals("currentPage")) {  
		                	 userFansInfo.setCurrentPage(Integer.parseInt(parser.getText())); 
		                	 tag="";
		                 } else if (tag.equals("pageCount")) {  
		                	 userFansInfo.setPageCount(Integer.parseInt(parser.getText()));
		                	 tag="";
		                 } else if (tag.equals("userSignature")) {  
		                	 userFansInfo.setUserSignature(parser.getText());
		                	 tag="";
		                 } else if (tag.equals("userLevel")) {  
		                	 userFansInfo.setUserLevel(Integer.parseInt(parser.getText())); 
		                	 tag="";
		                 } else if (tag.equals("IsFocus")) {  
		                	 // IsFocus is stored as its raw text, not turned into a flag.
		                	 userFansInfo.setIsFocus(parser.getText()); 
		                	 tag="";
		                 }
		        
		                 break;  
		             } 
		             
		             eventType = parser.next();  
			      }  
		       
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return userFansInfos;
		
	}
}
