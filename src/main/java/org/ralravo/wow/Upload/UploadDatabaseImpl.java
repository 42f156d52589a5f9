/*
 * Keeps the list of uploads in an SQLite table with one row per unique entry id, holding its
 * title, path, file name, private flag and an uploaded flag. The constructor opens or creates the
 * database file at the given path. When the stored version is below DB_VERSION, it runs the
 * updater chain built by UpdaterBuilder, which recreates the table. If opening fails, mDb stays
 * null and each TransferDatabase method returns its empty or false result without touching the
 * database. Rows are turned back into jobs through UploadJobBuilder.
 */
package org.ralravo.wow.Upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;

import org.ralravo.wow.Interface.TransferDatabase;
import org.ralravo.wow.Interface.TransferJob;
import org.ralravo.wow.Lib.LogFile;

public class UploadDatabaseImpl implements TransferDatabase{
	
	/**
	 * Target schema version; a database with a lower stored version is upgraded when this class is
	 * constructed.
	 */
	private static final int DB_VERSION = 2;
	private static final String TABLE_LIBRARY = "tbUploadLibrary";
	private SQLiteDatabase mDb;
	private String mPath;
	
	private class DatabaseUpdaterV1 extends DatabaseUpdater {

		private static final int VERSION = 2;

		public DatabaseUpdaterV1() {}
		
		public DatabaseUpdaterV1(DatabaseUpdater updater) {
			setUpdater(updater);
		}
		

		@Override
		public void update() {
			// Runs any chained step first, then drops and recreates the table, so existing rows
			// are lost, and finally records version 2.
			if (getUpdater() != null) {
				getUpdater().update();
			}
			try {
				// DROP throws when the table is missing; the exception is only logged and table
				// creation goes ahead.
				mDb.execSQL("DROP TABLE " + TABLE_LIBRARY + ";");
			} catch (SQLiteException e) {
				LogFile.v("Library table not existing");
			}
			createTables();
			mDb.setVersion(VERSION);
		}

		private void createTables() {
			mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARY + " (track_id VARCHAR UNIQUE, uploaded INTEGER,  title VARCHAR, local_path VARCHAR, file_name VARCHAR, file_private INTERGER);");
		}
		
	}
	
	private class UpdaterBuilder {
		/**
		 * Returns the step for a target version: 2 gives a DatabaseUpdaterV1, and 0 or any other
		 * value gives null.
		 */
		public DatabaseUpdater getUpdater(int version) {
			DatabaseUpdater updater = null;
			switch (version) {
			case 0:
				updater = null;
				break;
			case 2:
				updater = new DatabaseUpdaterV1();
				break;
			default:
				break;
			}
			// chain the updaters of the intermediate versions
			if (version > mDb.getVersion() + 1 && updater != null) {
				// For example, target 2 on a new database at version 0: 2 > 0 + 1, so
				// getUpdater(1) is chained, but it returns null, so only the V1 step runs.
				updater.setUpdater(getUpdater(version - 1));
			}
			
			return updater;
		}
	}
	
	public UploadDatabaseImpl(String path) {
		mPath = path;
		mDb = getDb();
		
		// The upgrade is skipped when the database is null or its stored version is already 2 or
		// higher.
		if (mDb != null && mDb.getVersion() < DB_VERSION) {
			DatabaseUpdater du = new UpdaterBuilder().getUpdater(DB_VERSION);
			if (du != null) {
				du.update();
			}
		}
	}

	private SQLiteDatabase getDb() {
		SQLiteDatabase database = null;
		
		// mkdirs returns false when the directory already exists, so false is only left unlogged
		// and is not treated as an error.
		boolean success = new File("/sdcard/wowstar").mkdirs();
		if (success) {
			LogFile.v("Directory: /sdcard/wowstar created");
		}
		
		try {
			// On SQLException, null is returned, which turns every later database call into a
			// no-op.
			database = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (SQLException e) {
			LogFile.v("Failed creating database");
			e.printStackTrace();
		}
		return database;
	}
	@Override
	public boolean addToLibrary(TransferListEntry entry) {
		boolean success = false;
		
		if (mDb != null) {
			ContentValues values = new ContentValues();
			// An entry that is added or re-added is always marked as not uploaded.
			values.put("uploaded", 0);
			values.put("track_id", entry.getUnique());
			values.put("title", entry.getTitle());
			values.put("local_path", entry.getLocalPath());
			values.put("file_name", entry.getFileName());
			values.put("file_private", entry.getPrivateFlag());
			
			String[] whereArgs = {"" + entry.getUnique() };
			// The update runs first and an insert happens only when no row matched, so re-adding
			// the same unique id overwrites its row instead of adding a second one.
			long row_count = mDb.update(TABLE_LIBRARY, values, "track_id=?", whereArgs);
			
			if (row_count == 0) {
				mDb.insert(TABLE_LIBRARY, null, values);
			}
			
			if (row_count != -1) {
				success = true;
			}
		}
		
		return success;
	}

	@Override
	public void setStatus(TransferListEntry entry, boolean transfered) {
		if (mDb != null) {
			ContentValues values = new ContentValues();
			// Only the uploaded column changes; an unknown unique id inserts nothing and is only
			// logged.
			values.put("uploaded", (transfered) ? 1 : 0);
			
			String[] whereArgs = {"" + entry.getUnique() };
			int row_count = mDb.update(TABLE_LIBRARY, values, "track_id=?", whereArgs);
			
			if (row_count == 0) {
				LogFile.v("Failed to update " + TABLE_LIBRARY);
			}
		}
	}

	@Override
	public boolean transferFileAvailable(TransferListEntry entry) {
		boolean available = false;
		if (mDb != null) {
			String[] selectionArgs = {"" + entry.getUnique()};
			
			// An entry counts as available only when its row exists and uploaded is above 0, which
			// is the case after setStatus(entry, true).
			Cursor query = mDb.query(TABLE_LIBRARY, null, 
					"track_id=? and uploaded>0", 
					selectionArgs, null, null, null);

			available = (query.getCount() > 0) ? true : false;
			query.close();
		}
		return available;
	}

	@Override
	public ArrayList<TransferJob> getAllTransferJobs() {
		ArrayList<TransferJob> jobs = new ArrayList<TransferJob>();
		
		if (mDb != null) {
			Cursor query = mDb.query(TABLE_LIBRARY, null, null, null, null, null, null);
			
			// moveToFirst returns false on an empty table, which leaves the list empty; the
			// builder only reads the current row, so the cursor is advanced here.
			if (query.moveToFirst()) {
				while (!query.isAfterLast()) {
					jobs.add(new UploadJobBuilder().build(query));
					query.moveToNext();
				}
			}
			
			query.close();
		}
		
		return jobs;
	}

	@Override
	public void remove(TransferJob job) {
		if (mDb != null) {
			String[] whereArgs = {"" + job.getTransferlistEntry().getUnique()};
			// Deletes by the unique id of the job's entry; an id with no matching row changes
			// nothing.
			mDb.delete(TABLE_LIBRARY, "track_id=?", whereArgs);
		}
	}

	@Override
	protected void finalize() {
		mDb.close();
	}

}
