/*
 * Keeps in-memory lists of queued and completed uploads in step with a persistent upload database,
 * and tells the shared transfer manager's observers after each change. The constructor opens the
 * database. loadOldUploads then restores saved jobs: finished ones go into the completed list and
 * unfinished ones go back to the manager. queueTransfer admits a job only if its unique key is
 * nonblank, not already in either list, and accepted by the database. transferCompleted,
 * removeTransfer, pauseTransfer and resumeTransfer then move or flag that job.
 */
package org.ralravo.wow.Upload;

import java.util.ArrayList;

import org.ralravo.wow.Interface.TransferDatabase;
import org.ralravo.wow.Interface.TransferJob;
import org.ralravo.wow.Interface.TransferManager;
import org.ralravo.wow.Interface.TransferProvider;
import org.ralravo.wow.Util.FileHelper;
import org.ralravo.wow.Util.StringUtilities;

public class UploadProviderDbImpl implements TransferProvider
{
    /**
     * Both lists are kept newest first, because queueTransfer and transferCompleted insert at
     * index 0.
     */
    private ArrayList<TransferJob> mQueuedJobs;
    private ArrayList<TransferJob> mCompletedJobs;
    private TransferDatabase mDb;

    private TransferManager mUploadManager;

    public UploadProviderDbImpl(TransferManager uploadManager)
    {
        mUploadManager = uploadManager;
        mQueuedJobs = new ArrayList<TransferJob>();
        mCompletedJobs = new ArrayList<TransferJob>();

        mDb = new UploadDatabaseImpl(FileHelper.getUploadListDBFile());
    }

    public void loadOldUploads()
    {
        ArrayList<TransferJob> oldUploads = mDb.getAllTransferJobs();
        for (TransferJob oldJob : oldUploads)
        {
            // Finished uploads go to the completed list, the rest are handed back to the manager.
            if (oldJob.getProgress() == 100)
            {
                mCompletedJobs.add(oldJob);
            }
            else
            {
                // Unfinished jobs are not put into mQueuedJobs here; only their entry is passed to
                // the manager.
                mUploadManager.transfer(oldJob.getTransferlistEntry());
            }
        }

        mUploadManager.notifyObservers();
    }

    public ArrayList<TransferJob> getAllTransfers()
    {
        // Builds a new list each call, queued jobs before completed ones, so changing it leaves
        // the provider's lists alone even though the job objects are shared.
        ArrayList<TransferJob> allUploads = new ArrayList<TransferJob>();
        allUploads.addAll(mQueuedJobs);
        allUploads.addAll(mCompletedJobs);
        return allUploads;
    }

    public ArrayList<TransferJob> getCompletedTransfers()
    {
        // Returns the live list rather than a copy, so callers see and can alter the provider's
        // own state.
        return mCompletedJobs;
    }

    public ArrayList<TransferJob> getQueuedTransfers()
    {
        return mQueuedJobs;
    }

    public void transferCompleted(TransferJob job)
    {
        mQueuedJobs.remove(job);
        mCompletedJobs.add(0, job);

        // The job's entry is marked with status true in the database after the job moves to the
        // front of the completed list.
        mDb.setStatus(job.getTransferlistEntry(), true);
        mUploadManager.notifyObservers();
    }

    public boolean queueTransfer(TransferJob uploadJob)
    {
        boolean queued = false;

        // An entry with a blank unique key is never queued and false is returned.
        if (!StringUtilities.isBlank(uploadJob.getTransferlistEntry().getUnique()))
        {
            // A key already present among completed or queued jobs rejects the job with false, so
            // one entry cannot be uploaded twice.
            for (TransferJob completedJob : mCompletedJobs)
            {
                if (completedJob.getTransferlistEntry().getUnique().
                        equals(uploadJob.getTransferlistEntry().getUnique()))
                {
                    return queued;
                }
            }

            for (TransferJob queuedJob : mQueuedJobs)
            {
                if (queuedJob.getTransferlistEntry().getUnique()
                        .equals(uploadJob.getTransferlistEntry().getUnique()))
                {
                    return queued;
                }
            }

            // The job joins the queue only after the database accepts its entry; if addToLibrary
            // returns false, nothing changes and false is returned.
            if (mDb.addToLibrary(uploadJob.getTransferlistEntry()))
            {
                mQueuedJobs.add(0, uploadJob);
                mUploadManager.notifyObservers();
                queued = true;
            }
        }

        return queued;
    }

    public void removeTransfer(TransferJob job)
    {
        // Progress below 100 means the job is still queued, so it is cancelled first; a job at 100
        // is removed from the completed list instead. The database record is removed in both
        // cases.
        if (job.getProgress() < 100)
        {
            job.cancel();
            mQueuedJobs.remove(job);
        }
        else
        {
            mCompletedJobs.remove(job);
        }

        mDb.remove(job);
        mUploadManager.notifyObservers();
    }

    public void pauseTransfer(TransferJob job)
    {
        // Completed jobs are left as they are, but observers are notified either way.
        if (job.getProgress() < 100)
        {
            job.setPaused(true);
        }
        mUploadManager.notifyObservers();
    }

    public void resumeTransfer(TransferJob job)
    {
        if (job.getProgress() < 100)
        {
            job.setPaused(false);
        }

        mUploadManager.notifyObservers();
    }

    /**
     * Checks only completed jobs. The comparison is null-tolerant, so a null key matches a
     * completed job whose key is also null.
     */
    public boolean transferFileAvailable(TransferListEntry entry)
    {
        for (TransferJob completedJob : mCompletedJobs)
        {
            String unique = entry.getUnique();
            String jobUnique = completedJob.getTransferlistEntry().getUnique();
            if (unique == null ? jobUnique == null : unique.equals(jobUnique))
            {
                return true;
            }
        }
        return false;
    }
}
