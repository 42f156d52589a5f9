package org.ralravo.wow.Interface;

/**
 * Events of one transfer job: started, progress in percent, ended.
 */
public interface TransferJobListener {
	public void transferStarted(TransferJob job);
	public void transProcess(TransferJob job, int process);
	public void transferEnded(TransferJob job);
}
