/*
 * Builds a list of PromotionInfo from item elements in a response once parseResultInfo has run.
 * Only when mSuc is true afterwards does a pull-parser pass run: an item start tag creates a
 * PromotionInfo, text under id and name fills it, and the item end tag appends it to alPromotions.
 */
package org.ralravo.wow.Util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.ralravo.wow.Entity.PromotionInfo;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PromotionBean extends BaseBean implements Serializable {
	/**
	 * A fixed version id lets serialized instances stay readable as long as it is unchanged.
	 */
	private static final long serialVersionUID = 10000108L;
	/**
	 * resolveRst never clears this list, so a second call appends its items after the first
	 * call's.
	 */
	ArrayList<PromotionInfo> alPromotions = new ArrayList<PromotionInfo>();

	public ArrayList<PromotionInfo> getPromotions() {
		return alPromotions;
	}

	@Override
	public boolean resolveRst(String rst) {
		// mSuc is not set here, so whether the pass runs depends on the value left by
		// parseResultInfo or by earlier use.
		boolean result = false;						
		parseResultInfo(rst);

		if (mSuc) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(rst));
				int evtType = xmlparser.getEventType();
				
				PromotionInfo mPromo = null;
				
				String preTag = "";
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG: {
						{
							preTag = xmlparser.getName();
							if (preTag.equals("item")) {
								mPromo = new PromotionInfo();
							}							
						}
					}
						break;
					case XmlPullParser.END_TAG:
					{
						preTag = "";
						if(xmlparser.getName().equals("item")) {
							alPromotions.add(mPromo);
						}
					}break;
					case XmlPullParser.TEXT: {
						if (preTag.equals("id")) {
							// Integer.valueOf gets untrimmed text: "7" gives 7, but " 7" throws
							// and ends in the catch.
							int id = Integer.valueOf(xmlparser.getText());
							mPromo.setId(id);
							preTag = "";
						} else if (preTag.equals("name")) {
							mPromo.setName(xmlparser.getText());
							preTag = "";
						} else if (preTag.equals("start_date")) {
							mPromo.setStartDate(null);
							preTag = "";
						} else if (preTag.equals("end_date")) {
							mPromo.setEndDate(null);
							preTag = "";
						} 

					}
						break;
					default:
						break;
					}
					evtType = xmlparser.next();
				}

				result = true;
			} catch (Exception e) {
				LogFile.v(e);
				// -1000 marks a parse failure, and desc records the exception after a prefix
				// meaning data parsing failed.
				rstCode = -1000;
				mSuc = false;
				desc = "数据解析失败：" + e.toString();
			}
		}

		return result;
	}
}
