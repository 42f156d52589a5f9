/*
 * Adapts AsyncTask to a listener. doInBackground hands the params to the subclass's
 * _doInBackground on the worker thread. Each main-thread callback is forwarded to the TaskListener
 * if one is set, so setListener must be called before execute for onPreExecute to reach it.
 */
package org.ralravo.wow.NewPowerLive;

import android.os.AsyncTask;

/**
 * Background task whose subclass does its work in _doInBackground and whose events go to a
 * TaskListener.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener = null;

	abstract protected TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only the first published value is passed on, and publishProgress with no values sends
		// nothing.
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
