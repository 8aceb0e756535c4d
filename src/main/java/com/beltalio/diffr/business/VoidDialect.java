/*
 * A dialect whose literalEnclosure returns an empty string for every data type.
 */
package com.beltalio.diffr.business;

public class VoidDialect extends BaseDialect {
	@Override
	public String literalEnclosure(String dataType) {
		return "";
	}
}
