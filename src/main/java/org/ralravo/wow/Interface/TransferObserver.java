package org.ralravo.wow.Interface;

/**
 * Told whenever the transfer manager's lists or a job's state change.
 */
public interface TransferObserver {
	/**
	 * Gets the manager itself, so the observer can reread its current lists.
	 */
	public void onTransferChanged(TransferManager manager);
}
