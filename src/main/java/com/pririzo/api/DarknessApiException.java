/*
 * Carries the cause of a failed server call and, for a non-200 reply, its HTTP status code.
 * getStatusCode() returns 0 when no code was given, as with transport or parse failures.
 */
package com.pririzo.api;

public class DarknessApiException extends Exception {

	private static final long serialVersionUID = -3079961291297739378L;

	private int statusCode;

	public DarknessApiException() {
		super();
	}

	public DarknessApiException(final int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public DarknessApiException(final String message) {
		super(message);
	}

	public DarknessApiException(final Throwable cause) {
		super(cause);
	}

	public DarknessApiException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public DarknessApiException(final Throwable cause, final int statusCode) {
		super(cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
