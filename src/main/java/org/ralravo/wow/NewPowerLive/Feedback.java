package org.ralravo.wow.NewPowerLive;

/**
 * An interface to provide media listeners with feedback on their ongoing asynchronous task or tasks.
 *
 */
public interface Feedback
{

	/**
	 * Starts asynchronous running operation
	 * 
	 * @param message
	 * @see #cancel(CharSequence)
	 */
	void start(CharSequence message);

	/**
	 * Updates running operation with a progress feedback
	 * 
	 * @param progress
	 */
	void update(Object progress);

	/**
	 * Determines whether the progress operation is determinate or indeterminate.
	 * 
	 * @param indeterminate
	 */
	void setIndeterminate(boolean indeterminate);

	/**
	 * Successful finished an asynchronous task with a feedback
	 * 
	 * @param message
	 */
	void success(CharSequence message);

	/**
	 * Canceled operation
	 * 
	 * @param message
	 */
	void cancel(CharSequence message);

	/**
	 * Failed operation
	 * 
	 * @param message
	 */
	void failed(CharSequence message);

	/**
	 * Determines if the feedback provider is available
	 * 
	 * @return true if available
	 */
	boolean isAvailable();
}
