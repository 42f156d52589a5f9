package org.ralravo.wow.NewPowerLive;

/**
 * This interface is used for getting events from GenericTask class.
 */
public interface TaskListener {
	/**
	 * This method is invoked right before task will be executed.
	 * @param task Task that is about to be executed.
	 */
	public void onPreExecute(GenericTask task);
	
	/**
	 * This method is invoked right after task is finished with some result value.
	 * @param task GenericTask that has just finished execution.
	 * @param result Result of the GenericTask.
	 */
	public void onPostExecute(GenericTask task, TaskResult result);
	
	/**
	 * This method is called while the task is reporting progress.
	 * @param task Task that is currently being executed.
	 * @param param Progress value.
	 */
	public void onProgressUpdate(GenericTask task, Object param);

	/**
	 * Called when the task is cancelled instead of completing.
	 */
	public void onCancelled(GenericTask task);

	/**
	 * Name that identifies this listener.
	 */
	public String getName();
}
