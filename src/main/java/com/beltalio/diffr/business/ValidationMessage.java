/*
 * Fields are set only by the constructor and have no setters, so a message does not change once it
 * is built. doSanityCheck of a DiffEventListener returns a list of these.
 */
package com.beltalio.diffr.business;

/**
 * One finding of a validation; type is "ERROR" or "WARNING".
 */
public class ValidationMessage {
	private String source;
	private String type;
	private String code;
	private String description;

	public ValidationMessage(String source, String type, String code, String description) {
		this.source = source;
		this.type = type;
		this.code = code;
		this.description = description;
	}

	public String getType() {
		return type;
	}
	public String getCode() {
		return code;
	}
	public String getDescription() {
		return description;
	}
}
