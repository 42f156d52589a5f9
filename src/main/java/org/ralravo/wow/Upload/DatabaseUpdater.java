/*
 * Base for schema update steps; each step may hold another updater so that steps can be chained.
 */
package org.ralravo.wow.Upload;

abstract class DatabaseUpdater {
	private DatabaseUpdater mUpdater;
	abstract void update();
	public void setUpdater(DatabaseUpdater updater) {
		mUpdater = updater;
	}
	
	public DatabaseUpdater getUpdater() {
		return mUpdater;
	}
}
