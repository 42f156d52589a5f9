package org.ralravo.wow.Protocol;

import java.io.Serializable;

/**
 * Callback receiving progress counts and a final result object from protocol requests.
 */
public interface IProtocolUIUpdate extends Serializable {
	void doProcess(long cur, long total, Object obj);
	void doOver(Object obj);
}
