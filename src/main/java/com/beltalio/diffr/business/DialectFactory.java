package com.beltalio.diffr.business;

public class DialectFactory {
	/**
	 * Every name, null included, gives the default dialect.
	 */
	public static Dialect getDialect(String name) {
		// Returns a new instance on every call, whatever the name.
		return new BaseDialect();
	}
}
