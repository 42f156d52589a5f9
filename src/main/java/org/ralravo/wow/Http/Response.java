package org.ralravo.wow.Http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The reply of a request made by HttpClient.
 */
public class Response {
	private final HttpResponse mResponse;

	public Response(HttpResponse response) {
		mResponse = response;
	}

	public InputStream asStream() throws ResponseException {
		try {
			return mResponse.getEntity().getContent();
		} catch (IOException e) {
			throw new ResponseException(e);
		}
	}

	/** The body's length as the reply's Content-Length gives it, or -1 when it gives none. */
	public long getContentLength() {
		// Unlike asString, this and asStream assume the reply has a body.
		return mResponse.getEntity().getContentLength();
	}

	/** The body as UTF-8 text. */
	public String asString() throws ResponseException {
		try {
			// No entity gives "". UTF-8 is used only when the reply names no charset.
			return mResponse.getEntity() == null ? "" : EntityUtils.toString(mResponse.getEntity(), "UTF-8");
		} catch (IOException e) {
			throw new ResponseException(e);
		}
	}
}
