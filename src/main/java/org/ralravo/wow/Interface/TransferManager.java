/*
 * Contract for managing upload transfers. transfer starts a job for an entry, and jobs can be
 * listed, paused, resumed and deleted. Registered observers are told of changes through
 * notifyObservers, and each entry's file path is resolved here.
 */
package org.ralravo.wow.Interface;

import java.util.ArrayList;

import org.ralravo.wow.Upload.TransferListEntry;

/**
 * Starts transfers and keeps the observers of the transfer lists.
 */
public interface TransferManager {
	public void transfer(TransferListEntry entry);
	public ArrayList<TransferJob> getAllTransfers();
	public ArrayList<TransferJob> getCompletedTransfers();
	public TransferProvider getProvider();
	public void deleteTransfer(TransferJob job);
	public void pauseTransfer(TransferJob job);
	public void resumeTransfer(TransferJob job);
	public void registerTransferObserver(TransferObserver observer);
	public void deregisterTransferObserver(TransferObserver observer);
	public void notifyObservers();
	public String getTransferFilePath(TransferListEntry entry);
}
