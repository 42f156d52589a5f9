package org.ralravo.wow.NewPowerLive;

/**
 * TaskListener that ignores every event; a subclass overrides the ones it needs.
 */
public abstract class TaskAdapter implements TaskListener {

	/**
	 * The only method a subclass must write. The event hooks default to doing nothing.
	 */
	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onCancelled(GenericTask task) {
	}
}
