/*
 * Three switches for the row comparison. Each stays false until its setter is called.
 * CompareConfig.substituteVariables shares one instance between the original config and its copy
 * rather than copying it.
 */
package com.beltalio.diffr.business;

/**
 * Options of the row comparison.
 */
public class DiffEngineConfig {
	private boolean trimStrings;
	private boolean ignoreCase;
	private boolean convertNumbersToDouble;

	public boolean isTrimStrings() {
		return trimStrings;
	}
	public void setTrimStrings(boolean trimStrings) {
		this.trimStrings = trimStrings;
	}
	public boolean isIgnoreCase() {
		return ignoreCase;
	}
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	public boolean isConvertNumbersToDouble() {
		return convertNumbersToDouble;
	}
	public void setConvertNumbersToDouble(boolean convertNumbersToDouble) {
		this.convertNumbersToDouble = convertNumbersToDouble;
	}
}
