package org.ralravo.wow.Http;

/**
 * The reply body could not be read.
 */
public class ResponseException extends HttpException {
	private static final long serialVersionUID = -4734185127183585735L;

	/**
	 * The status stays -1, since Response exists only after a 200 reply.
	 */
	public ResponseException(Exception cause) {
		super(cause);
	}
}
