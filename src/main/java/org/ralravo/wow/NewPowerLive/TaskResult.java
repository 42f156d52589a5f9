/*
 * Result values passed to TaskListener.onPostExecute when a task finishes.
 */
package org.ralravo.wow.NewPowerLive;

public enum TaskResult
{
	OK,FAILED,CANCELLED,NOT_FOLLOWED_ERROR,IO_ERROR,AUTH_ERROR,XML_ERROR; 
}
