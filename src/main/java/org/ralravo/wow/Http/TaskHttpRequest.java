/*
 * Runs a TaskHttpRequestSyn request on an AsyncTask worker thread and delivers its progress and
 * result to an IHttpListener on the main thread. Parameters, headers, request type and upload file
 * are forwarded to the wrapped object before execute(). doInProgress registers this task with the
 * wrapped object so that its HttpClient can report progress back through httpTaskPublishProgress.
 */
package org.ralravo.wow.Http;

import android.os.AsyncTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class TaskHttpRequest extends AsyncTask<Object, Object, Object> implements Serializable {
	private static final long serialVersionUID = 3181817024832823080L;
	private IHttpListener mCallback;
	public final static int GET = 1;
	public final static int POST = 2;
	private TaskHttpRequestSyn httpSyn = null;

	public TaskHttpRequest(String url, IHttpListener callback) {
		mCallback = callback;
		httpSyn = new TaskHttpRequestSyn(url);
	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// A null result becomes the text "null" here, unlike TaskHttpDownFile, which passes null
		// through.
		String s = String.valueOf(result);

		if (mCallback != null) {
			mCallback.doOver(s);
		}
	}

	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mCallback != null && values != null && values.length >= 2) {
			mCallback.doProcess(Long.parseLong(String.valueOf(values[0])), Long.parseLong(String.valueOf(values[1])));
		}

	}

	/**
	 * publishProgress is protected, so this public wrapper lets the HttpClient, which receives
	 * this task through setHttpTask, report progress.
	 */
	public void httpTaskPublishProgress(Object... values) {
		publishProgress(values);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return doInProgress(arg0);
	}

	/**
	 * Being public, this can also be called directly to run the request on the current thread.
	 * Progress calls then reach publishProgress outside a running task.
	 */
	public Object doInProgress(Object... arg0) {
		httpSyn.setHttpTask(this);
		//同步请求方式
		return httpSyn.doInProgress(arg0);
	}

	public void addHead(String key, String value) {
		if (httpSyn != null) {
			httpSyn.addHead(key, value);
		}
	}

	/** 先URL编码再写入
	 */
	public void addParm(String key, String value) {
		if (httpSyn != null) {
			httpSyn.addParm(key, value);
		}
	}
	/** 不编码，写什么就是什么
	 */
	public void addParmNoCode(String key, String value) {
		if (httpSyn != null) {
			httpSyn.addParmNoEnCode(key, value);
		}
	}

	/**
	 * An int becomes plain digits, which need no URL encoding, so it is stored unencoded.
	 */
	public void addParm(String key, int value) {
		String sValue = Integer.toString(value);
		addParmNoCode(key, sValue);
	}

	public String printMap(Map<String, String> map) {
		if (map != null) {
			StringBuilder str = new StringBuilder();
			str.append("[");
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				str.append(entry.getKey() + ":" + entry.getValue() + ",");
			}
			str.append("]");
			return str.toString();
		} else {
			return "";
		}

	}

	public String printPostParm(ArrayList<BasicNameValuePair> list) {
		if (list != null) {
			StringBuilder str = new StringBuilder();
			str.append("[");
			BasicNameValuePair bnvpTmp;
			for (int i = 0; i < list.size(); i++) {
				bnvpTmp = list.get(i);
				str.append(bnvpTmp.getName() + ":" + bnvpTmp.getValue() + ",");
			}
			str.append("]");
			return str.toString();
		} else {
			return "";
		}

	}

	/**
	 * GET=1 and POST=2. Any value other than POST is sent as GET by the wrapped object.
	 */
	public void setRequestType(int postType) {
		if (httpSyn != null) {
			httpSyn.setRequestType(postType);
		}
	}

	/**
	 * Used only when the request type is POST, where it is passed to the client with its key.
	 */
	public void setUploadFile(File uploadFile) {
		if (httpSyn != null) {
			httpSyn.setUploadFile(uploadFile);
		}
	}
	public void setUploadFileKey(String uploadFileKey) {
		if (httpSyn != null) {
			httpSyn.setUploadFileKey(uploadFileKey);
		}
	}
}
