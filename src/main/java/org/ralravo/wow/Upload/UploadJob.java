/*
 * Tracks one upload: its entry, progress, byte counts, pause flag and listener, plus the
 * UploadTask that does the work. start creates and executes a new UploadTask for this job. cancel
 * and notifyTransferEnded use that task, so start must have run before either is called. Progress
 * changes are reported to the global upload manager's observers and to the listener, and setPaused
 * also notifies the manager.
 */
package org.ralravo.wow.Upload;

import android.widget.Toast;

import org.ralravo.wow.Interface.TransferJob;
import org.ralravo.wow.Interface.TransferJobListener;
import org.ralravo.wow.Interface.TransferManager;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;

public class UploadJob implements TransferJob{
	
	String TAG = "UploadJob";
	private UploadTask mUploadTask;
	private TransferListEntry mTransferlistEntry;
	private int mStartId;
	private TransferJobListener mListener;
	private int mProgress;
	private int mTransferedSize;
	private int mTotalSize;
	protected TransferManager mTransferManager;
	private boolean paused = false;

	
	public UploadJob(TransferListEntry transferlistEntry, int startId) {
		mTransferlistEntry = transferlistEntry;
		// Progress starts from the value saved on the entry; for example, it is 100 for an entry
		// rebuilt from a row marked uploaded.
		mProgress = mTransferlistEntry.getProgress();
		mStartId = startId;
		// The manager is taken from GlobalData at construction, so it must exist before any job is
		// created.
		mTransferManager = GlobalData.getUploadManager();
	}
	
	public TransferListEntry getTransferlistEntry() {
		return mTransferlistEntry;
	}
	
	public void setPlaylistEntry(TransferListEntry transferlistEntry) {
		mTransferlistEntry = transferlistEntry;
	}
	
	public TransferListEntry getPlaylistEntry() {
		return mTransferlistEntry;
	}

	public void start() {
		mUploadTask = new UploadTask(this);
		mUploadTask.execute();
	}
	
	public void setPaused(boolean pause) {
		paused = pause;
		mTransferManager.notifyObservers();
	}
	
	public boolean getPaused() {
		return paused;
	}

	public void cancel() {
		mUploadTask.cancel(true);
	}

	public int getProgress() {
		return mProgress;
	}
	public void setProgress(int progress) {
		mProgress = progress;
	}

	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}
	public int getTotalSize() {
		return mTotalSize;
	}
	
	public void setTransferedSize(int transferedSize) {
		mTransferedSize = transferedSize;
		
		int oldProgress = mProgress;
		
		// With a zero total, only the byte count is stored and nobody is notified. The long cast
		// below keeps transferred times 100 from overflowing an int for files over about 21 MB.
		// For example, 512 of 1024 bytes gives 50.
		if (mTotalSize != 0)
		{	
			// progress is capped at 99 until the upload has ended
			int nProgress = (int) ((long) mTransferedSize * 100 / mTotalSize);
			if (nProgress >= 99)
			{
				mProgress = 99;
			}
			else
				mProgress = nProgress;
			
			// Observers and the listener hear only about changed percentages, so many small chunks
			// within the same percent cause no callbacks.
			if (mProgress != oldProgress) {
				mTransferManager.notifyObservers();
				if (mListener != null) {
					mListener.transferProgress(this, mProgress);
				}
			}
		}
	}
	
	public int getTransferedSize() {
		return mTransferedSize;
	}
	
	public void notifyTransferStarted() {
		
		if (mListener != null) {
			mListener.transferStarted(this);
		}
	}
	
	public void notifyTransferEnded() {
		if (mListener != null) {
			mListener.transferEnded(this);
		}
		// Because setTransferedSize stops at 99, the completion message appears only if
		// setProgress(100) was called before this method.
		if(!(mUploadTask.isCancelled())) 
		{	
			LogFile.d(TAG, "上传结束");
			if (mProgress == 100)
				Toast.makeText(GlobalData.getContext(), mUploadTask.mJob.getTransferlistEntry().title + "上传完成。", Toast.LENGTH_LONG).show();
		}
		else
		{
			LogFile.d(TAG, "上传取消");
		}
	}

	public void setStartId(int startId) {
		mStartId = startId;
	}

	public int getStartId() {
		return mStartId;
	}

	@Override
	public void setListener(TransferJobListener listener) {
		mListener = listener;
	}

}
