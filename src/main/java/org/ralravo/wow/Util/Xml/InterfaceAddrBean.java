/*
 * Parses the interface address list. After the base checks pass, the Name, Key and Url texts of
 * each Addr element become an InterfaceAddr placed in GlobalData.mapInterfaceUrl, and the raw
 * reply is then saved on the current user.
 */
package org.ralravo.wow.Util.Xml;

import java.io.StringReader;

import org.ralravo.wow.Entity.InterfaceAddr;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class InterfaceAddrBean extends BaseBean {
	/* (non-Javadoc)
	 * @see org.ralravo.wow.Util.Xml.BaseBean#resolveRst(java.lang.String)
	 */
	@Override
	public boolean resolveRst(String rst) {
		// An empty reply fails without touching the global map or the saved user data.
		if(MyTools.isEmpty(rst))
		{
			mSuc=false;
			return false;
		}
		
		//过滤掉特殊的错误信息
		super.parseResultInfo(rst);
		// Error replies stop here, before the map or the user data change.
		if(!mSuc)
		{
			return false;
		}
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlparser = factory.newPullParser();
			xmlparser.setInput(new StringReader(rst));
			int evtType = xmlparser.getEventType();
			String m_preTag = "";
			String tag = null;

			String mkey = "";
			String mname = "";
			String murl = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					tag = xmlparser.getName();
					m_preTag = tag;
					
					break;
				case XmlPullParser.END_TAG:
					m_preTag = "";
					tag = xmlparser.getName();
					// Addr的结束标签
					if (tag.equals("Addr")) {
						InterfaceAddr addr = new InterfaceAddr();
						addr.setKey(unshell(mkey));
						addr.setName(unshell(mname));
						addr.setUrl(unshell(murl));
						// The map key is the raw Name text, while the stored name has its CDATA
						// markers removed. A tag missing from an Addr keeps the previous Addr's
						// value.
						GlobalData.mapInterfaceUrl.put(mname, addr);
					}
					break;
				case XmlPullParser.TEXT:
					if (m_preTag.equals("Name")) {
						mname = xmlparser.getText();
						m_preTag = "";
					} else if (m_preTag.equals("Key")) {
						mkey = xmlparser.getText();
						m_preTag = "";
					} else if (m_preTag.equals("Url")) {
						murl = xmlparser.getText();
						m_preTag = "";
					} else if (m_preTag.equals("Vresion")) {
						xmlparser.getText();
						m_preTag = "";
					} 
					break;
				default:
					break;
				}
				evtType = xmlparser.next();
			}
		} catch (Exception ex) {
			LogFile.v(ex);
			// Addr entries put into the map before the failure stay there.
			rstCode = BaseBean.XML_PARSER_ERROR;
			mSuc = false;
			desc = "数据解析失败：" + ex.toString();
		}
		
		// 更新到用户数据
		UserInfo user = GlobalData.getUserInfo();
		// Runs even after a parse failure, so the reply is saved while mSuc is false.
		user.setInterfaceAddr(rst);
		user.save();
		
		return mSuc;
	}

}
