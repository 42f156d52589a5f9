package org.ralravo.wow.Interface;

import org.ralravo.wow.Upload.TransferListEntry;

/**
 * One queued transfer (an upload) with its progress in percent.
 */
public interface TransferJob {
	public TransferListEntry getTransferlistEntry();
	/**
	 * Percent, from 0 to 100.
	 */
	public int getProgress();
	public void start();
	public void cancel();
	/**
	 * true pauses, false resumes.
	 */
	public void setPaused(boolean pause);
	public void setListener(TransferJobListener listener);
	public int getStartId();
}
