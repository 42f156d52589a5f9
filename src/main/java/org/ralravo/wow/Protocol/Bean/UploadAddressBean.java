/*
 * Also sets isSuc() for result code 1, while the return value stays the one from the shared parse.
 */
package org.ralravo.wow.Protocol.Bean;

public class UploadAddressBean extends BaseBean {
	@Override
	public boolean resolveRst(String rst) {
		boolean bSuc = super.resolveRst(rst);

		if (rstCode == 1) {
			mSuc = true;
		}

		return bSuc;
	}
}
