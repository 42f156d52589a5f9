/*
 * Presets success, runs the shared parsing (which presets it again) and returns the flag.
 */
package org.ralravo.wow.Protocol.Bean;

public class SendAuthCodeBean extends BaseBean {
	@Override
	public boolean resolveRst(String rst) {
		mSuc=true;
		parseResultInfo(rst);
		return mSuc;
	}
}
