/*
 * Front end for uploads. New uploads are handed to UploadService as an Intent. Listing, removing,
 * pausing and resuming go to an UploadProviderDbImpl that the constructor creates with this
 * manager. It also keeps a list of observers, which notifyObservers calls with this manager when a
 * transfer changes; register, deregister and notify all share the object lock.
 */
package org.ralravo.wow.Upload;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Iterator;

import org.ralravo.wow.Interface.TransferJob;
import org.ralravo.wow.Interface.TransferManager;
import org.ralravo.wow.Interface.TransferObserver;
import org.ralravo.wow.Interface.TransferProvider;

public class UploadManagerImpl implements TransferManager{
	
	private Context mContext;
	private TransferProvider mProvider;
	private ArrayList<TransferObserver> mObservers;
	
	public UploadManagerImpl(Context context) {
		mContext = context;
		mObservers = new ArrayList<TransferObserver>();
		mProvider = new UploadProviderDbImpl(this);
	}

	@Override
	public void transfer(TransferListEntry uploadlistEntry) {
		// The entry is sent as a serializable extra under "uploadlist_entry" with the action
		// "add_to_upload"; this method only sends the request and returns.
		Intent intent = new Intent(mContext, UploadService.class);
		intent.setAction("add_to_upload");
		intent.putExtra("uploadlist_entry", uploadlistEntry);
		mContext.startService(intent);
	}

	@Override
	public ArrayList<TransferJob> getAllTransfers() {
		
		return mProvider.getAllTransfers();
	}

	@Override
	public ArrayList<TransferJob> getCompletedTransfers() {
		
		return mProvider.getCompletedTransfers();
	}
	
	public ArrayList<TransferJob> getQueuedTransfers() {
		
		return mProvider.getQueuedTransfers();
	}
	@Override
	public TransferProvider getProvider() {

		return mProvider;
	}

	@Override
	public void deleteTransfer(TransferJob job) {

		mProvider.removeTransfer(job);
	}

	@Override
	public void pauseTransfer(TransferJob job) {
		mProvider.pauseTransfer(job);
	}

	@Override
	public void resumeTransfer(TransferJob job) {
		mProvider.resumeTransfer(job);
	}

	@Override
	public synchronized void deregisterTransferObserver(TransferObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public synchronized void registerTransferObserver(TransferObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public synchronized void notifyObservers() {
		// Iterates while holding the lock, so other threads cannot change the list meanwhile. An
		// observer must not register or deregister from inside onTransferChanged, because that
		// would change the list being iterated.
		Iterator<TransferObserver> iter = mObservers.iterator();
		
		while (iter.hasNext()) {
			iter.next().onTransferChanged(this);
		}
	}

	@Override
	public String getTransferFilePath(TransferListEntry transferListEntry) {
		
		String localPath = null;
		if(transferListEntry == null) return null;
		
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (mProvider.transferFileAvailable(transferListEntry) == true)
			{	

			}
		}
		return localPath;
	}
	


}
