package org.ralravo.wow.Http;

/**
 * A failed HTTP request: the status code of a reply other than 200, or -1 when no reply came.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = -2623309261327598087L;
	/**
	 * Stays -1 with the cause-only constructor, used when no reply came.
	 */
	private int statusCode = -1;

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public HttpException(Exception cause) {
		super(cause);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
