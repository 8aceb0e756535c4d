package com.beltalio.diffr.business;

/**
 * A failure of the comparison job, with a short code and a description for the user.
 */
public class ProcessingException extends Exception {
	private String code;
	private String description;
	private Throwable rootCause;

	public ProcessingException(String code, String description, Throwable rootCause) {
		super(description, rootCause);
		this.code = code;
		this.description = description;
		// The root cause is also the standard cause, so getCause and getRootCause return the same
		// object.
		this.rootCause = rootCause;
	}

	public String getCode() {
		return code;
	}
	public String getDescription() {
		return description;
	}
	public Throwable getRootCause() {
		return rootCause;
	}
}
