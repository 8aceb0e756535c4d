package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;

/**
 * One choice of a variable: the text shown to the user and the value it stands for.
 */
public class Mov {
	private String text;
	private String value;

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Both the shown text and the value are substituted, so either may contain variables.
	 */
	public Mov substituteVariables(VariableSubstituter vSubstituter) {
		Mov movOut = new Mov();
		movOut.setText(vSubstituter.substituteVariables(text));
		movOut.setValue(vSubstituter.substituteVariables(value));
		return movOut;
	}
	/**
	 * The text is what a combo box shows.
	 */
	public String toString() {
		return text;
	}
}
