/*
 * Pull-parses a blog space reply into a BlogSpaceInfo holding one UserSpaceInfo, a list of
 * PhotoInfo and a list of ProductInfo. A start tag of UserInfo, PhotoInfo or DataInfo creates the
 * matching object. TEXT events fill it according to the last start tag, and the closing tag
 * attaches it to the result or to a list. Any exception, such as a number field holding
 * non-numeric text or a field arriving before its enclosing element has opened, is caught and
 * makes the whole method return null.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.BlogSpaceInfo;
import org.ralravo.wow.Entity.PhotoInfo;
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserSpaceInfo;
import org.xmlpull.v1.XmlPullParser;

/**
 *获取博客空间信息
 */
public class BlogSpaceInfoHandler {
	
	/**
	 * Tag names are matched case-sensitively, and unknown tags are ignored.
	 */
	public static BlogSpaceInfo GetUserSpaceInfoForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser(); 
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();
			String m_preTag = "";
			String tag;
			
			// The lists collect objects in document order and are attached to the result only
			// after the loop finishes.
			BlogSpaceInfo spaceinfo = new BlogSpaceInfo();
			PhotoInfo photoInfo = null;
			ProductInfo productInfo = null;
			UserSpaceInfo spaceUserInfo = null;
			ArrayList<ProductInfo> infoList = new ArrayList<ProductInfo>();
			ArrayList<PhotoInfo> photoinfoList = new ArrayList<PhotoInfo>();
			
			while(evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_TAG:
						tag = xmlparser.getName();
						m_preTag = tag;
						// Each opening replaces the current object, so a field that appears after
						// the closing tag still goes to the object already added to the list.
						if(tag.equals("DataInfo")) {
							productInfo = new ProductInfo();
						}
						else if(tag.equals("PhotoInfo"))
						{
							photoInfo = new PhotoInfo();

						}
						else if(tag.equals("UserInfo")){
							spaceUserInfo = new UserSpaceInfo();
						}
						break;
					case XmlPullParser.END_TAG:
						// Clearing the remembered tag keeps text between elements, such as
						// indentation, out of the fields.
						m_preTag = "";
						tag = xmlparser.getName();
						if(tag.equals("DataInfo"))
						{		
							// The object added here is the same one the TEXT events filled, so
							// "<DataInfo><clipId>7</clipId></DataInfo>" adds a ProductInfo whose
							// clipId is 7.
							infoList.add(productInfo);
						}
						else if(tag.equals("PhotoInfo"))
						{	
							photoinfoList.add(photoInfo);
						}
						else if(tag.equals("UserInfo"))
						{
							// Only the last UserInfo element is kept, because each closing tag
							// replaces the previous one.
							spaceinfo.setUserSpaceInfo(spaceUserInfo);
						}
						break;
					case XmlPullParser.TEXT:
						// Each matched field clears the remembered tag, so only the first text
						// event inside the element is stored.
						if(m_preTag.equals("spaceId")) {
							spaceUserInfo.setSpaceId(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("spaceName")) {
							spaceUserInfo.setSpaceName(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("spaceHeadUrl")) {
							spaceUserInfo.setSpaceHeadUrl(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("spaceDesc")) {
							spaceUserInfo.setSpaceDesc(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("spaceSignature")) {
							spaceUserInfo.setSpaceSignature(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("spaceAddress")) {
							spaceUserInfo.setSpaceAddress(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("publishcount")) {
							spaceUserInfo.setPublishcount(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("fans")) {
							spaceUserInfo.setFans(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("focus")) {
							spaceUserInfo.setFocus(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("favorite")) {
							spaceUserInfo.setFavorite(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("userLevel")) {
							spaceUserInfo.setUserLevel(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("userStatus")) {
							spaceUserInfo.setUserStatus(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("groupId")) {
							spaceUserInfo.setGroupId(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("groupOrder")) {
							spaceUserInfo.setGroupOrder(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("spaceState")) {
							spaceUserInfo.setSpaceState(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("checkStatus")) {
							spaceUserInfo.setCheckStatus(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("checkDesc")) {
							spaceUserInfo.setCheckDesc(xmlparser.getText());
							m_preTag = "";
						}
						else if(m_preTag.equals("filePicUrl")) {
							// Photo URLs come only from filePicUrl. Writing to photoInfo before
							// any PhotoInfo element has opened throws, and the method returns
							// null.
							photoInfo.setPhotoUrl(xmlparser.getText());
							m_preTag = "";
						}
						else if(m_preTag.equals("filePicUrl")) {
							photoInfo.setPhotoUrl(xmlparser.getText());
							m_preTag = "";
						}
						else if(m_preTag.equals("clipTitle")) {
							productInfo.setClipTitle(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("clipFavoriteCount")) {
							// parseInt throws on empty or non-numeric text, which discards the
							// whole result.
							productInfo.setClipFavoriteCount(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("clipRemarkCount")) {
							productInfo.setClipRemarkCount(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("clipTotalClicks")) {
							productInfo.setClipTotalClicks(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("clipUpdateTime")) {
							productInfo.setClipUpdateTime(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("clipPicUrl")) {
							productInfo.setClipPicUrl(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("clipVideoPicUrl")) {
							productInfo.setClipVideoPicUrl(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("clipText")) {
							productInfo.setClipText(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("userId")) {
							productInfo.setUserId(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("userName")) {
							productInfo.setUserName(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("userHeadUrl")) {
							productInfo.setUserHeadUrl(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("clipType")) {
							productInfo.setClipType(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("currentPage")) {
							productInfo.setCurrentPage(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("pageCount")) {
							productInfo.setPageCount(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("sndlvlId")) {
							productInfo.setSndlvlId(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("sndlvlDesc")) {
							productInfo.setSndlvlDesc(xmlparser.getText());
							m_preTag = "";
						}else if(m_preTag.equals("clipId")) {
							productInfo.setClipId(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}else if(m_preTag.equals("fileId")) {
							productInfo.setFileId(Integer.parseInt(xmlparser.getText()));
							m_preTag = "";
						}
						break;
				}
				evtType = xmlparser.next();
			}
			spaceinfo.setPhotoInfos(photoinfoList);
			spaceinfo.setProductInfos(infoList);
			// Also returned when no UserInfo element was present; in that case setUserSpaceInfo is
			// never called.
			return spaceinfo;
		}catch(Exception e) {e.printStackTrace(); }
		// Reached only after an exception, so callers must handle null.
		return null;
	}
	
}
