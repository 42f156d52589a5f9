/*
 * Downloads a URL to a file on an AsyncTask worker thread. doInBackground builds the query, sends
 * GET or POST, and streams the body into the file. It publishes cur/total every ten reads and
 * returns a "ret=...&statusCode=..." string. The Android main thread then sees the progress in
 * onProgressUpdate and the final string in onPostExecute, and both are forwarded to the
 * IHttpListener.
 */
package org.ralravo.wow.Http;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.ralravo.wow.Lib.LogFile;

public class TaskHttpDownFile extends AsyncTask<Object, Object, Object> {
	private Map<String, String> mParms = new HashMap<String, String>();
	private IHttpListener mCallback;
    public final static int GET = 1;
    public final static int POST = 2;
    private int requestType = GET;
    private String mUrl = null;
    private String mFileSavePath; 

	private HttpClient mHttp;
	private String mRst;

	private long totalSize = 0;
	private long curLen = 0;
	
	public TaskHttpDownFile(String url, String filePath, IHttpListener callback) {
		mUrl = url;
		mFileSavePath = filePath;
		mCallback = callback;
		mHttp = new HttpClient();
	}

	/**
	 * A null result stays null here rather than becoming the text "null", so listeners can tell
	 * that no response was read.
	 */
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		String s = "";
		if (result != null) {
			s = String.valueOf(result);
		}else{
			s = null;
		}

		if (mCallback != null) {
			mCallback.doOver(s);
		}
	}

	/**
	 * values[0] is the bytes written so far and values[1] is the Content-Length total. Both pass
	 * through their string form so the boxed Longs parse back.
	 */
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mCallback != null && values != null
				&& values.length >= 2) {
			mCallback.doProcess(Long.parseLong(String.valueOf(values[0])),
					Long.parseLong(String.valueOf(values[1])));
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

	@Override
	protected Object doInBackground(Object... arg0) {
		StringBuffer urlParams = new StringBuffer();
		ArrayList<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		// The keys action and sessionKey always go into the query string. Other keys go into the
		// POST body for POST, or into the query for GET. Entries with a null key or value are
		// skipped.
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
		// rand is appended last, so the query never ends in a trailing "&".
		urlParams.append("rand=" + nRand);

		if (mUrl != null) {
			// "?" is added unconditionally, so the URL given must not already carry a query.
			mUrl = mUrl + "?" + urlParams.toString();
		}
		LogFile.v("url:" + mUrl);
		// Counts read() calls, not bytes, so it drives the every-tenth-read progress rule.
		int i = 0 ;
		try {
			Response response = null;
			if (requestType == POST) {
				LogFile.v("postParam:" + printPostParm(postParam));
				response = mHttp.post(mUrl, postParam);
			} else {
				response = mHttp.get(mUrl);
			}

			//创建、打开文件
			File file = null;
			file = new File(mFileSavePath);
            // Missing parent directories are created first, because FileOutputStream cannot create
            // them.
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

			// Opening the stream truncates any existing file at the path, so a new download
			// replaces its contents.
			FileOutputStream fos = new FileOutputStream(file);
			
			// With no response, mRst keeps its initial null, and the listener gets null in doOver.
			if (response != null) {
				InputStream is = response.asStream();  
				
				// The whole length from the reply's Content-Length, or -1 when it gives none.
				totalSize = response.getContentLength();
				int len = 0;
				byte[] buffer = new byte[4096]; 
				// A read may return fewer than 4096 bytes, so curLen adds the real len rather than
				// the buffer size.
				while( (len = is.read(buffer, 0, buffer.length)) != -1 ){
					fos.write(buffer, 0, len);
					
					
					curLen += len ;
					i++;
					// 每写入10块通知一次进度
					if (i%10 == 0){
						ArrayList<Long> arrList = new ArrayList<Long>();
						arrList.add(curLen);
						arrList.add(totalSize);
						Object[] tmpObj = arrList.toArray();
						publishProgress(tmpObj);		
					}
				}  	
				fos.close();
				is.close();
				// On success the result carries the file's absolute path, which the caller can
				// parse out of savePath.
				mRst = "ret=0&statusCode=200&savePath="+file.getAbsolutePath();
			}
		} catch (HttpException e) {
			e.printStackTrace();
			// The HTTP status from the exception is passed on, so the caller can tell server
			// errors apart from local I/O failures (ret=-101).
			mRst = "ret=-100&statusCode=" + e.getStatusCode();
		}catch (IOException e) { 
			e.printStackTrace();
			mRst = "ret=-101";
		}  		
		LogFile.v("mRst:" + mRst);
		return mRst;
	}

}
