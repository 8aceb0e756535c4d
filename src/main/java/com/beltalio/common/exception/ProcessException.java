package com.beltalio.common.exception;

/**
 * A failure of a common utility, with a short code and a description for the user.
 */
public class ProcessException extends Exception {
	private String code;
	private String description;

	public ProcessException(String code, String description, Throwable cause) {
		// The description is also the exception message, so getMessage and getDescription agree.
		super(description, cause);
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}
	public String getDescription() {
		return description;
	}
}
