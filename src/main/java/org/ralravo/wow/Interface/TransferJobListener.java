package org.ralravo.wow.Interface;

/**
 * Events of one transfer job: started, progress in percent, ended.
 */
public interface TransferJobListener {
	public void transferStarted(TransferJob job);
	/**
	 * progress is in percent, as in TransferJob.getProgress.
	 */
	public void transferProgress(TransferJob job, int progress);
	public void transferEnded(TransferJob job);
}
