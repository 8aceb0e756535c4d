package com.beltalio.diffr.business;

/**
 * Default dialect: numbers and unquoted strings are written bare, every other type in single
 * quotes.
 */
public class BaseDialect implements Dialect {
	public String literalEnclosure(String dataType) {
		// A null or unknown type is not matched here, so it gets single quotes.
		if (Variable.TYPE_NUMBER.equals(dataType) || Variable.TYPE_UNQUOTED_STRING.equals(dataType)) {
			return "";
		}
		return "'";
	}
}
