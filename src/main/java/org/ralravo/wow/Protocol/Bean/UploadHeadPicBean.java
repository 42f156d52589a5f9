/*
 * After a successful shared parse, stores the text between headUrl:" and the next quote as the
 * global user's head URL, or an empty string when the key is absent.
 */
package org.ralravo.wow.Protocol.Bean;

import org.ralravo.wow.Lib.GlobalData;

public class UploadHeadPicBean extends BaseBean {
	@Override
	public boolean resolveRst(String rst) {
		boolean bSuc = false;
		parseResultInfo(rst);
		if (isSuc()) {
			String headUrl="";
			String keyStr = "headUrl:\"";
			int idx = rst.indexOf(keyStr);
			if (idx >= 0) {
				headUrl = rst.substring(idx + keyStr.length());
			}
			idx = headUrl.indexOf("\"");
			if (idx >= 0) {
				headUrl = headUrl.substring(0, idx);
			}
			GlobalData.getUserInfo().setHeadUrl(headUrl);
			bSuc=isSuc();
		}

		return bSuc;
	}
}
