/*
 * Converts between upload table rows and UploadJob instances. build reads the cursor's current row
 * into a new TransferListEntry, without moving the cursor, and wraps it in an UploadJob with start
 * id 0. deconstruct turns a job back into ContentValues under the same column names. The uploaded
 * flag maps to progress: 1 becomes 100 and 0 becomes 1, and only progress 100 maps back to 1.
 */
package org.ralravo.wow.Upload;

import android.content.ContentValues;
import android.database.Cursor;

import org.ralravo.wow.Interface.TransferJob;

public class UploadJobBuilder extends DatabaseBuilder<TransferJob> {
	
	private static final String UNIQUE = "track_id";
	private static final String UPLOAD_TITLE= "title";
	private static final String LOCAL_PATH = "local_path";
	private static final String UPLOAD_FILE_NAME = "file_name";
	private static final String PRIVATE_FLAG = "file_private";
	private static final String UPLOADED = "uploaded";

	
	public TransferJob build(Cursor query) {
		
		String unique = query.getString(query.getColumnIndex(UNIQUE));
		String title = query.getString(query.getColumnIndex(UPLOAD_TITLE));
		String localPath = query.getString(query.getColumnIndex(LOCAL_PATH));
		String fileName = query.getString(query.getColumnIndex(UPLOAD_FILE_NAME));
		int nPrivateFlag = query.getInt(query.getColumnIndex(PRIVATE_FLAG));

		TransferListEntry pEntry = new TransferListEntry();
		pEntry.setUnique(unique);
		pEntry.setTitle(title);
		pEntry.setFileName(fileName);
		pEntry.setLocalPath(localPath);
		pEntry.setPrivateFlag(nPrivateFlag);
		int progress = query.getInt(query.getColumnIndex(UPLOADED));
		// Any value other than 1 yields progress 1, whatever progress the job had reached before
		// it was stored.
		if(progress == 1)
		{
			pEntry.setProgress(100);
		}
		else
		{
			pEntry.setProgress(1);
		}
		
		return new UploadJob(pEntry, 0);
	}

	@Override
	public ContentValues deconstruct(TransferJob t) 
	{
		ContentValues values = new ContentValues();
		
		values.put(UNIQUE, t.getTransferlistEntry().getUnique());
		values.put(UPLOAD_TITLE, t.getTransferlistEntry().getTitle());
		values.put(LOCAL_PATH, t.getTransferlistEntry().getLocalPath());
		values.put(UPLOAD_FILE_NAME, t.getTransferlistEntry().getFileName());
		values.put(PRIVATE_FLAG, t.getTransferlistEntry().getPrivateFlag());
		// A job at 99 or any value below 100 is stored as not uploaded.
		values.put(UPLOADED, (t.getProgress() == 100) ? 1 : 0);
		
		return values;
	}

}
