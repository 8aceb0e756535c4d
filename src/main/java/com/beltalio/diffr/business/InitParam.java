package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;

/**
 * A named setting handed to a listener's init.
 */
public class InitParam {
	private String name;
	private String value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Returns a new param with the value substituted; the name is copied as is.
	 */
	public InitParam substituteVariables(VariableSubstituter vSubstituter) {
		InitParam ipOut = new InitParam();
		// The name stays literal so that lookups by name still match after substitution.
		ipOut.setName(name);
		ipOut.setValue(vSubstituter.substituteVariables(value));
		return ipOut;
	}
}
