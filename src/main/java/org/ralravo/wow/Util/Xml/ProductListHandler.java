/*
 * Parses product XML in three ways that share one pattern: a pull parser records the latest
 * start-tag name, the next text event goes to a setter chosen by that name, and end tags clear it.
 * GetProductListForXml collects one ProductInfo per DataInfo element, GetProductInfoForXml runs
 * the same walk with a slightly different tag set and returns only the first item, and
 * GetProductVideoUrl pulls out a single Url value. The two product methods return null on any
 * exception, while the URL method returns whatever it had read.
 */
package org.ralravo.wow.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.ProductInfo;
import org.xmlpull.v1.XmlPullParser;

public class ProductListHandler {
	/**
	 * Returns products in document order, an empty list when no DataInfo occurs, or null if
	 * anything in the walk throws.
	 */
	public static ArrayList<ProductInfo> GetProductListForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			// 产生第一个事件
			int event = xmlparser.getEventType();

			ProductInfo product = null;
			ArrayList<ProductInfo> productinfoList = new ArrayList<ProductInfo>();
			String preTag = "";
			// 文档没有结束就一直循环
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// 标签开始
				case XmlPullParser.START_TAG:

					preTag = xmlparser.getName();
					if (preTag.equals("DataInfo")) {
						// Each DataInfo gets a new object so values never carry from one item into
						// the next; a field tag met before any DataInfo opens dereferences null
						// and aborts the whole parse.
						product = new ProductInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					// Cleared on every end tag, so an empty element such as <clipText/> sets
					// nothing rather than receiving the whitespace that follows it.
					preTag = "";
					if (xmlparser.getName().equals("DataInfo")) {
						// The product joins the list only at its end tag, after all of its fields
						// have been set.
						productinfoList.add(product);
					}
					break;

				// 文本开始
				case XmlPullParser.TEXT:
					if (preTag.equals("clipTitle")) {
						product.setClipTitle(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipFavoriteCount")) {
						// Text reaches parseInt untrimmed: "12" gives 12, but " 12" throws
						// NumberFormatException and the whole list is lost.
						product.setClipFavoriteCount(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipRemarkCount")) {
						product.setClipRemarkCount(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipTotalClicks")) {
						product.setClipTotalClicks(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipUpdateTime")) {
						product.setClipUpdateTime(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipPicUrl")) {
						product.setClipPicUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipVideoPicUrl")) {
						product.setClipVideoPicUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipText")) {
						product.setClipText(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userId")) {
						product.setUserId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("userName")) {
						product.setUserName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userHeadUrl")) {
						product.setUserHeadUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipType")) {
						product.setClipType(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("currentPage")) {
						// Paging values arrive inside each DataInfo and are kept per product; the
						// returned list itself holds no page data.
						product.setCurrentPage(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("pageCount")) {
						product.setPageCount(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("sndlvlId")) {
						product.setSndlvlId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("sndlvlDesc")) {
						product.setSndlvlDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipId")) {
						product.setClipId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("fileId")) {
						product.setFileId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipStatus")) {
						// clipStatus, isFavorite and clipPrice are stored as plain strings with no
						// conversion.
						product.setClipStatus(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("isFavorite")) {
						product.setIsFavorite(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipPrice")) {
						product.setClipPrice(xmlparser.getText());
						preTag = "";
					}
					break;
				}
				event = xmlparser.next();
			}
			return productinfoList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks like GetProductListForXml but reads userAddress, fstlvlId and userLevel instead of
	 * paging and click-count tags, and returns only the first DataInfo; with none, get(0) throws
	 * IndexOutOfBoundsException, which the catch turns into null.
	 */
	public static ProductInfo GetProductInfoForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			// 产生第一个事件
			int event = xmlparser.getEventType();

			ProductInfo product = null;
			// Later items are still built and collected, but only index 0 is returned.
			ArrayList<ProductInfo> productinfoList = new ArrayList<ProductInfo>();
			String preTag = "";
			// 文档没有结束就一直循环
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// 标签开始
				case XmlPullParser.START_TAG:
					preTag = xmlparser.getName();
					if (preTag.equals("DataInfo")) {
						product = new ProductInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					preTag = "";
					if (xmlparser.getName().equals("DataInfo")) {
						productinfoList.add(product);
					}
					break;

				// 文本开始
				case XmlPullParser.TEXT:
					if (preTag.equals("clipTitle")) {
						product.setClipTitle(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipFavoriteCount")) {
						product.setClipFavoriteCount(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipRemarkCount")) {
						product.setClipRemarkCount(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipTotalClicks")) {
						product.setClipTotalClicks(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("clipUpdateTime")) {
						product.setClipUpdateTime(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipPicUrl")) {
						product.setClipPicUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipVideoPicUrl")) {
						product.setClipVideoPicUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipText")) {
						product.setClipText(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userId")) {
						product.setUserId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("userName")) {
						product.setUserName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userHeadUrl")) {
						product.setUserHeadUrl(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipType")) {
						product.setClipType(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("sndlvlId")) {
						product.setSndlvlId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("sndlvlDesc")) {
						product.setSndlvlDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipId")) {
						product.setClipId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("fileId")) {
						product.setFileId(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					} else if (preTag.equals("userAddress")) {
						product.setUserAddress(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("fstlvlId")) {
						// Unlike sndlvlId, fstlvlId is passed on as text and not parsed to an int.
						product.setFstlvlId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("userLevel")) {
						product.setUserLevel(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("clipPrice")) {
						product.setClipPrice(xmlparser.getText());
						preTag = "";
					}
					break;
				}
				event = xmlparser.next();
			}
			return productinfoList.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the text of the last Url element, "" when there is none; on a parse error it returns
	 * what was read before the failure rather than null.
	 */
	public static String GetProductVideoUrl(String inString) {
		String productinfoVideoUrl = "";
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			// 产生第一个事件
			int evtType = xmlparser.getEventType();
			String m_preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG: {
					m_preTag = xmlparser.getName();
				}
					break;
				case XmlPullParser.END_TAG: {
					// Resetting here means only text directly inside a Url element counts, not
					// text after its end tag.
					m_preTag = "";
					xmlparser.getName();
				}
					break;
				case XmlPullParser.TEXT: {
					if (m_preTag.equals("Url")) {
						// A later Url overwrites an earlier one, so two Url elements give the
						// second value.
						productinfoVideoUrl = xmlparser.getText();
						m_preTag = "";
					}
				}
					break;
				}
				evtType = xmlparser.next();
			}
			return productinfoVideoUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productinfoVideoUrl;
	}
	
};
