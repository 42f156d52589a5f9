package org.ralravo.wow.Interface;

import java.util.ArrayList;

import org.ralravo.wow.Upload.TransferListEntry;

/**
 * Keeps the transfer list so that jobs outlive the process.
 */
public interface TransferDatabase {
	public boolean addToLibrary(TransferListEntry entry);
	public void setStatus(TransferListEntry entry, boolean transfered);
	public boolean transferFileAvailable(TransferListEntry entry);
	/**
	 * Returns jobs, not entries. Each job's entry comes from getTransferlistEntry.
	 */
	public ArrayList<TransferJob> getAllTransferJobs();
	public void remove(TransferJob job);
}
