/*
 * Sends one HTTP request on the calling thread and returns the trimmed response body, or an error
 * string such as "ret=-100&statusCode=404". Parameters first go into a map through addParm or
 * addParmNoEnCode. doInProgress then splits them between query string and POST body, appends rand,
 * DEVICE_ID and VER_CODE, and calls HttpClient. mUrl is rewritten in place, so a second
 * doInProgress call appends the parameters again.
 */
package org.ralravo.wow.Http;

import android.content.pm.PackageManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.ralravo.wow.Lib.EnvInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;

public class TaskHttpRequestSyn {
	/**
	 * A HashMap, so a repeated key replaces the earlier value and query parameter order is
	 * unspecified.
	 */
	private Map<String, String> mParms = new HashMap<String, String>();
	public final static int GET = 1;
	public final static int POST = 2;
	private String mUrl = null;
	private int requestType = GET;
	private String mRst = "";
	private HttpClient mHttp;
	private File uploadFile;
	private String uploadFileKey;

	public TaskHttpRequestSyn(String url) {
		mUrl = url;
		mHttp = new HttpClient();
	}

	public Object doInProgress(Object... arg0) {
		StringBuffer urlParams = new StringBuffer();
		ArrayList<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		Iterator<Map.Entry<String, String>> it = mParms.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (entry.getKey().equals("action")) {
				urlParams.append(entry.getKey() + "=" + entry.getValue() + "&");
			} else if (entry.getKey().equals("sessionKey")) {
				urlParams.append(entry.getKey() + "=" + entry.getValue() + "&");
			} else {
				if (requestType == POST) {
					BasicNameValuePair bnvpTmp = new BasicNameValuePair(entry.getKey(), entry.getValue());
					postParam.add(bnvpTmp);
				} else {
					urlParams.append(entry.getKey() + "=" + entry.getValue()
							+ "&");
				}

			}
		}
		// 避免cache的问题，每次传一个随机数到后台。
		Random rand = new Random();
		int nRand = rand.nextInt();
		urlParams.append("rand=" + nRand);

		String sDid = "";
		sDid = MyTools.getDeviceID(GlobalData.getContext());
		// The device id is read from the global context on every request and appended without
		// encoding.
		urlParams.append("&DEVICE_ID="+sDid);
		
		int nVerCode = 0;
		try {
			// If the package lookup fails, VER_CODE is left out and the request still goes ahead.
			nVerCode = EnvInfo.getVersionCode(GlobalData.getContext());
			urlParams.append("&VER_CODE="+Integer.toString(nVerCode));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		if (mUrl != null) {
			//url 中可能已经带有 ? 参数
			if (mUrl.indexOf("?") == -1){
				mUrl = mUrl + "?" + urlParams.toString();
			}else{
				mUrl = mUrl + "&" + urlParams.toString();
			}
		}
		if (mUrl!= null){
			// Only spaces are escaped. Values added through addParm already have them as "+", so
			// this mainly affects the base URL and values added through addParmNoEnCode.
			mUrl = mUrl.replace(" ", "%20");
		}
		LogFile.v("url:" + mUrl);
		try {

			if (requestType == POST) {
				LogFile.v("postParam:" + printPostParm(postParam));
				// uploadFileKey and uploadFile may still be null if no upload was set. The
				// response text is trimmed, so callers see no leading or trailing whitespace.
				mRst = mHttp.post(mUrl, uploadFileKey, uploadFile, postParam).asString().trim();
			} else {
				mRst = mHttp.get(mUrl).asString().trim();
			}
		} catch (HttpException e) {
			e.printStackTrace();
			// Only HttpException is caught. The status code is passed on in the same format as
			// TaskHttpDownFile's error string.
			mRst = "ret=-100&statusCode=" + e.getStatusCode();
		}
		LogFile.v("mRst:" + mRst);
		return mRst;
	}

	public void addHead(String key, String value) {
		if (key == null) {
			return;
		}
		mHttp.addHead(key, value);
	}

	/** 先URL编码再写入
	 */
	public void addParm(String key, String value) {
		// Encoding happens before storage, so "a b&c" is kept as "a+b%26c". A null value is stored
		// as an empty string, and a null key is dropped.
		String s = value == null ? null : URLEncoder.encode(value);
		if (key == null) {
			return;
		}
		mParms.put(key, s == null ? "" : s);
	}
	/** 不编码，写什么就是什么
	 */
	public void addParmNoEnCode(String key, String value) {
		if (key == null) {
			return;
		}
		// Stored exactly as given, so the caller must supply a value that is already safe for a
		// query or form body.
		mParms.put(key, value == null ? "" : value);
	}

	/**
	 * Passes the task to the HttpClient, which gets no task reference otherwise.
	 */
	public void setHttpTask(TaskHttpRequest httpTask) {
		if (mHttp != null) {
			mHttp.setHttpTask(httpTask);
		}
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

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int postType) {
		// Any int is accepted. Only POST (2) makes doInProgress post, and every other value sends
		// GET.
		this.requestType = postType;;
	}

	public File getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getUploadFileKey() {
		return uploadFileKey;
	}
	public void setUploadFileKey(String uploadFileKey) {
		this.uploadFileKey = uploadFileKey;
	}
}
