package com.beltalio.diffr.business;

/**
 * How a database writes literals of each variable data type.
 */
public interface Dialect {
	/**
	 * The characters put before and after a literal of the given data type.
	 */
	public String literalEnclosure(String dataType);
}
