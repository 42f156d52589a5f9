/*
 * Resolves a delete-order reply through the shared parsing and returns success.
 */
package org.ralravo.wow.Protocol.Bean;

public class DelOrderBean extends BaseBean {
	@Override
	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		return isSuc();
	}
}
