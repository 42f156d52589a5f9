/*
 * Declares the store of transfer jobs. A job is queued and may be paused and resumed, then marked
 * completed or removed, while the three getters hand back all, completed or queued jobs.
 */
package org.ralravo.wow.Interface;

import java.util.ArrayList;

import org.ralravo.wow.Upload.TransferListEntry;

/**
 * Holds the queued and completed transfer jobs.
 */
public interface TransferProvider {
	public ArrayList<TransferJob> getAllTransfers();
	public ArrayList<TransferJob> getCompletedTransfers();
	public ArrayList<TransferJob> getQueuedTransfers();
	public boolean queueTransfer(TransferJob job);
	public void transferCompleted(TransferJob job);
	public void removeTransfer(TransferJob job);
	public void pauseTransfer(TransferJob job);
	public void resumeTransfer(TransferJob job);
	public boolean transferFileAvailable(TransferListEntry entry);
}
