/*
 * Succeeds only if the reply contains "<Result>0</Result>", which sets mSuc and rstCode 0;
 * otherwise rstCode stays -1.
 */
package org.ralravo.wow.Protocol.Bean;

public class LiveStopBean extends BaseBean {
	@Override
	public boolean resolveRst(String content) {
		boolean bRet = true;
		setRstCode(-1);
		
		if (content == null || content.equals("")) {
			return false;
		}
		
		if (content.indexOf("<Result>0</Result>") != -1) {
			mSuc = true;
			setRstCode(0);
		} else {
			bRet=false;
		}
		
		return bRet;
		
	}
}
