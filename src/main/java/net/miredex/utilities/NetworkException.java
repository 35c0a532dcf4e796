package net.miredex.utilities;

/** A failed service request: the HTTP status (0 when no reply was received) and the reply body. */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 when built from a message and cause.
	 */
	private int statusCode;
	/**
	 * Null for the message form, and when an error reply had no readable body.
	 */
	private String data;

	public NetworkException(int statusCode, String data) {
		super("Request failed with status " + statusCode);
		this.statusCode = statusCode;
		this.data = data;
	}

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The body of the reply, or null. */
	public String getData() {
		return data;
	}
}
