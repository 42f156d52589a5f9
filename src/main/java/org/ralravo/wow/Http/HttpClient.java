/*
 * Runs blocking HTTP requests on an Apache DefaultHttpClient with 30-second connect and read
 * timeouts. get and the form post go through httpRequest, while the multipart post builds its own
 * entity. All of them end in execute, which adds the stored headers, optional Basic authentication
 * and the status check. The multipart entity is given this client, and setUploadedLenth forwards a
 * byte count with the total size to the TaskHttpRequest linked by setHttpTask, if one was set.
 */
package org.ralravo.wow.Http;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;

/**
 * Synchronous HTTP client: GET, form POST and multipart POST with upload progress published
 * through the linked TaskHttpRequest. A reply other than 200 throws HttpException with its status.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final int TIMEOUT = 30 * 1000;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private DefaultHttpClient mClient;
	/**
	 * Headers added by addHead are applied to every later request. A key added twice keeps its
	 * last value.
	 */
	private Map<String, String> mHeads = new HashMap<String, String>();
	private TaskHttpRequest mHttpTask;
	/**
	 * Set before each multipart send and kept until the next one, so progress reports use the
	 * latest upload's total.
	 */
	private long mUploadFileSize = 0;

	public HttpClient() {
		// The classic client, as android-async-http uses: HttpClientBuilder needs SSL classes that
		// Android's own org.apache.http copies lack.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		mClient = new DefaultHttpClient(params);
	}

	public Response get(String url) throws HttpException {
		// GET requests never send credentials, because authenticated is passed as false.
		return httpRequest(url, null, false, "GET");
	}

	public Response post(String url, ArrayList<BasicNameValuePair> postParams) throws HttpException {
		return httpRequest(url, postParams, false, "POST");
	}

	/** Multipart POST with the file under fileKey; without a file, a form POST. */
	public Response post(String url, String fileKey, File file, ArrayList<BasicNameValuePair> postParams) throws HttpException {
		if (file == null) {
			return post(url, postParams);
		}
		CustomMultipartEntity entity = new CustomMultipartEntity(this);
		entity.addPart(fileKey, new FileBody(file));
		if (postParams != null) {
			for (BasicNameValuePair p : postParams) {
				// A null value is sent as an empty text part. Every value goes as UTF-8
				// text/plain.
				entity.addPart(p.getName(), new StringBody(p.getValue() == null ? "" : p.getValue(), ContentType.create("text/plain", UTF8)));
			}
		}
		// Measured after all parts are added, so the size covers the file and every text part. It
		// must be set before execute so progress reports have a total.
		mUploadFileSize = entity.getContentLength();
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, false);
	}

	public Response httpRequest(String url, ArrayList<BasicNameValuePair> postParams, boolean authenticated, String httpMethod) throws HttpException {
		HttpRequestBase request;
		// Any method other than POST, in any letter case, becomes a GET, and postParams are
		// ignored in that case.
		if ("POST".equalsIgnoreCase(httpMethod)) {
			request = new HttpPost(url);
			if (postParams != null) {
				((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(postParams, UTF8));
			}
		} else {
			request = new HttpGet(url);
		}
		return execute(request, authenticated);
	}

	private Response execute(HttpRequestBase request, boolean authenticated) throws HttpException {
		for (Map.Entry<String, String> head : mHeads.entrySet()) {
			request.setHeader(head.getKey(), head.getValue());
		}
		// Credentials come from GlobalData's current user, and a null or empty user id sends no
		// header. For example, user "u" with password "p" sends "Basic dTpw", the Base64 of "u:p".
		if (authenticated && getUserId() != null && getUserId().length() > 0) {
			String auth = getUserId() + ":" + getPassword();
			// NO_WRAP keeps the Base64 on one line, since a line break inside it would end the
			// header value.
			request.setHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(UTF8), Base64.NO_WRAP));
		}
		HttpResponse response;
		try {
			response = mClient.execute(request);
		} catch (IOException e) {
			LogFile.v(TAG, request.getMethod() + " " + request.getURI() + " failed: " + e.getMessage());
			throw new HttpException(e);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			// Aborting frees the connection that the unread error body would otherwise keep tied
			// up for the next request.
			request.abort();
			throw new HttpException(request.getURI() + " returned " + statusCode, statusCode);
		}
		// On 200 the body is left unread here and stays on the connection until Response reads it.
		return new Response(response);
	}

	public void addHead(String key, String value) {
		mHeads.put(key, value);
	}

	public void setHttpTask(TaskHttpRequest httpTask) {
		mHttpTask = httpTask;
	}

	/** Bytes of the multipart body being sent. */
	public long getUploadFileSize() {
		return mUploadFileSize;
	}

	/**
	 * Does nothing when no task is linked.
	 */
	public void setUploadedLenth(long len) {
		if (mHttpTask != null) {
			mHttpTask.httpTaskPublishProgress(len, mUploadFileSize);
		}
	}

	public String getUserId() {
		// Reads the current user on each call, so a login change applies from the next request.
		return GlobalData.getUserInfo().getUserID();
	}

	public String getPassword() {
		return GlobalData.getUserInfo().getPassword();
	}
}
